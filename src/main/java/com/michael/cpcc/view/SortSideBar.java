/*
 * Draws the letters as equal rows over the view's height and maps a touch's height to the row
 * under it. onTouchEvent records the chosen row in choose, calls the listener and fills the text
 * view only when the row changes, and clears both when the touch ends. Each touch then calls
 * invalidate, so onDraw highlights the chosen row in the theme colour.
 */
package com.michael.cpcc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.michael.cpcc.R;

/**
 * The letters A to Z and # down the side of a list sorted by letter. Touching a letter tells the
 * listener and shows the letter large in the text view given by setTextView until the touch ends.
 */
public class SortSideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no letter is touched, so no row is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SortSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the height; for example, 540px over 27 letters gives
		// 20px per row and a text size of 14.
		float height = (float) getHeight() / LETTERS.length;
		paint.setTextSize(height * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.theme : R.color.gray));
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at 0.8 of its row, so with 20px rows "A" is drawn at y 16.
			canvas.drawText(LETTERS[i], x, height * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// For example, y 100 on a 540px bar gives 100/540*27 = 5, which is "F"; a touch above or
		// below the bar falls out of range and is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture (moves and the final up) coming to this
		// view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
