/*
 * Sets a gesture lock by having the user draw the same pattern twice. onPatternDetected keeps the
 * first drawing in firstPattern, and a drawing that is too short or does not match clears it
 * through again, so the user always starts over from the first drawing. A matching second drawing
 * is saved as a string. done, which the skip button also reaches, opens the main screen when the
 * login flag is set and then finishes.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.widget.LockPatternView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置手势密码: the gesture is drawn twice. Right after login (extra "login") it may be skipped, and
 * either way the main screen opens next; from the settings it just closes.
 */
@EActivity(R.layout.activity_user_pattern_set)
public class UserPatternSetActivity extends _Activity implements LockPatternView.OnPatternListener {

	@ViewById
	LockPatternView lockPatternView;
	@ViewById
	TextView messageView;

	private boolean login;
	private List<LockPatternView.Cell> firstPattern;

	@AfterViews
	void onAfterViews() {
		login = getIntent().getBooleanExtra("login", false);
		// The skip button shows only in the login flow; elsewhere it is invisible.
		setBtnInvisible(login);
		lockPatternView.setOnPatternListener(this);
	}

	/** 跳过 */
	@Override
	protected void onRightButtonClicked() {
		PreferencesUtils.setPatternIgnore(this, true);
		done();
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// A drawing of fewer than 4 cells is rejected before any comparison, so it never becomes
		// firstPattern.
		if (pattern.size() < 4) {
			again("至少连接4个点，请重新绘制");
		} else if (firstPattern == null) {
			firstPattern = pattern;
			messageView.setText("请再次绘制手势密码");
			// Clearing the view lets the second drawing start on an empty grid.
			lockPatternView.clearPattern();
		} else if (!firstPattern.equals(pattern)) {
			again("两次绘制的手势不一致，请重新绘制");
		} else {
			PreferencesUtils.setPatternLock(this, LockPatternView.patternToString(pattern));
			showToast("手势密码设置成功");
			done();
		}
	}

	private void again(String message) {
		firstPattern = null;
		messageView.setText(message);
		// Returns to the first-drawing step and marks the current drawing as wrong.
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
	}

	private void done() {
		if (login) {
			startRightIn(new Intent(this, MainActivity_.class));
		}
		finish();
	}
}
