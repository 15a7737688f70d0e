/*
 * Static helpers for views, toasts, the keyboard, text styling and resource lookups. They keep no
 * state, so each call acts only on the views and context passed in. checkMaxLength reads its
 * limits from view tags via StringUtils.toInt, and the text helpers fall back to "" or the
 * original text when the input is null or can't be parsed.
 */
package com.michael.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.michael.cpcc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UIHelper {

	public static View inflater(Context context, int resource) {
		// With no parent, the size and margins set on the layout's root in XML are dropped.
		return LayoutInflater.from(context).inflate(resource, null);
	}

	public static void showToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		// Nothing is focused means there is no keyboard to hide, so nothing happens.
		View view = activity.getCurrentFocus();
		if (view != null) {
			hideSoftInputFromWindow(view);
		}
	}

	public static void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window this view is attached to.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setUnderline(TextView view) {
		view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public static void clearUnderline(TextView view) {
		// Clears only the underline bit and keeps the other paint flags.
		view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
	}

	/** Checking the box shows the password in plain text. */
	public static void setTooglePwdVisible(CheckBox checkBox, final EditText pwdView) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// TYPE_CLASS_TEXT is needed with either variation, or the field stops acting as
				// text.
				pwdView.setInputType(InputType.TYPE_CLASS_TEXT
						| (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
				// Changing the input type moves the caret, so it is put back at the end of the
				// text.
				pwdView.setSelection(pwdView.length());
			}
		});
	}

	/**
	 * Each view's R.id.max tag is its longest allowed text and R.id.max_hint its name. Returns the
	 * first view's message that is too long, or "" when all fit.
	 */
	public static String checkMaxLength(EditText... views) {
		for (EditText view : views) {
			// A missing or non-numeric tag gives Integer.MAX_VALUE, so that view is never too
			// long; for example, a tag of "50" with 51 characters fails.
			int max = StringUtils.toInt(view.getTag(R.id.max), Integer.MAX_VALUE);
			if (view.length() > max) {
				// Stops at the first view that is too long, so later ones are not checked.
				return view.getTag(R.id.max_hint) + "不能超过" + max + "个字";
			}
		}
		return "";
	}

	/** "yyyy-MM-dd HH:mm:ss" shortened to "yyyy-MM-dd HH:mm"; other text as it is. */
	public static String formatDate(String date) {
		if (date == null) {
			return "";
		}
		try {
			// Reformatting drops only the seconds; for example, "… 10:30:45" becomes "… 10:30".
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** The text of html without its tags. */
	public static String clearHtml(String html) {
		if (html == null) {
			return "";
		}
		// fromHtml also decodes entities, and trim drops the line breaks that block tags leave.
		return Html.fromHtml(html).toString().trim();
	}

	/** Selects position when the spinner has it. */
	public static void setSelection(Spinner spinner, int position) {
		// Out-of-range positions, including -1 for nothing found, are ignored, so the current
		// selection stays.
		if (position >= 0 && position < spinner.getCount()) {
			spinner.setSelection(position);
		}
	}

	public static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds to nearest; for example, 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setCompoundDrawableTop(TextView view, int resId) {
		// 0 means no drawable, so any drawables on the other sides are removed.
		view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	public static void setCompoundDrawableLeft(TextView view, int resId) {
		view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public static void setFontColor(SpannableString text, int start, int end, int color) {
		// Exclusive on both ends, so text inserted at either edge is not coloured.
		text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
