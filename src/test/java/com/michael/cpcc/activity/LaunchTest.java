/*
 * Drives the app's entry flow: the splash screen's timed hand-off, the login form's checks, the
 * first-login password reset dialog, and the gesture lock's set, unlock, retry and skip paths. The
 * helpers cover the common steps. launch runs the splash clock, loginAs fills in and submits the
 * form, next waits for whatever screen an activity starts, and resetDialog picks out a fresh
 * password dialog. Tests share state through PreferencesUtils and AppContext, so each test sets
 * the login, pattern lock or ignore flag it needs before it starts a screen.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.util.MD5;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, login and the gesture lock. */
public class LaunchTest extends ServerTest {

	/**
	 * Runs the main looper to 900 ms and asserts nothing has started, then to 1000 ms and asserts
	 * the splash is finishing, so the hand-off must fall inside that 100 ms window; returns the
	 * intent it started.
	 */
	private Intent launch() {
		SplashActivity splash = start(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Clears the message view before submitting so the wait matches this attempt's message, not an
	 * equal one left by the previous attempt; with a null message it returns right after the
	 * click.
	 */
	private void loginAs(UserLoginActivity_ screen, String name, String password, String message) {
		type(screen, R.id.accountView, name);
		type(screen, R.id.passwordView, password);
		type(screen, R.id.messageView, "");
		click(screen, R.id.btnLogin);
		if (message != null) {
			waitFor(() -> text(screen, R.id.messageView).equals(message));
		}
	}

	/**
	 * Peeks while polling so the intent is taken only once one exists.
	 */
	private Intent next(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** the new-password dialog shown after before */
	private AlertDialog resetDialog(AlertDialog before) {
		// A dialog counts only if it differs from before and holds the newpwd field, so a dialog
		// still reported as latest from an earlier login cannot satisfy the wait.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.findViewById(R.id.newpwd) != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launchOpensLoginOrTheGestureScreen() {
		// With no saved login the splash opens the login screen; once logged in with a pattern
		// stored, the same launch opens the unlock screen.
		assertScreen(UserLoginActivity_.class, launch());
		login("zhangming");
		PreferencesUtils.setPatternLock(context(), "0125");
		assertScreen(UserPatternActivity_.class, launch());
	}

	@Test
	public void loginChecksFieldsAndAccountsAndRemembersTheUser() {
		UserLoginActivity_ screen = start(UserLoginActivity_.class);
		// Each attempt checks one rule in turn: empty name, empty password, wrong password,
		// unknown account, and a display name shared by two accounts; only the last credentials
		// succeed.
		loginAs(screen, "", "", "请输入用户名");
		loginAs(screen, "zhangming", "", "请输入密码");
		loginAs(screen, "zhangming", "000000", "用户名或密码错误");
		loginAs(screen, "nobody", "123456", "用户名或密码错误");
		loginAs(screen, "王芳", "123456", "存在重名，请更改登录方式");
		loginAs(screen, "zhangming", "123456", null);
		Intent next = next(screen);
		assertScreen(UserPatternSetActivity_.class, next);
		assertTrue(next.getBooleanExtra("login", false));
		assertTrue(screen.isFinishing());
		assertEquals("张明", AppContext.getUser().getUsername());

		// A fresh login screen is prefilled with the saved account, and the stored password is the
		// MD5 hash of the typed one, so pressing login alone gets through again.
		UserLoginActivity_ again = start(UserLoginActivity_.class);
		assertEquals("zhangming", text(again, R.id.accountView));
		assertEquals(MD5.getInstance().getMD5("123456"), PreferencesUtils.getUser(context()).getPassword());
		click(again, R.id.btnLogin);
		assertScreen(UserPatternSetActivity_.class, next(again));
	}

	@Test
	public void firstLoginAsksForANewPassword() {
		UserLoginActivity_ screen = start(UserLoginActivity_.class);
		loginAs(screen, "zhaoqiang", "123456", null);
		// OK with an empty field only shows a prompt, and cancelling leaves the password
		// unchanged, so the second login below shows the dialog again.
		AlertDialog dialog = resetDialog(null);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("请输入新密码", ((TextView) dialog.findViewById(R.id.messageView)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();
		assertScreen(UserPatternSetActivity_.class, next(screen));

		// With the ignore flag set, a successful reset goes straight to the main screen, and the
		// new hash is checked on both the server row and the cached user.
		PreferencesUtils.setPatternIgnore(context(), true);
		UserLoginActivity_ again = start(UserLoginActivity_.class);
		click(again, R.id.btnLogin);
		AlertDialog reset = resetDialog(dialog);
		((TextView) reset.findViewById(R.id.newpwd)).setText("654321");
		reset.findViewById(R.id.ok).performClick();
		waitForToast("操作成功");
		assertScreen(MainActivity_.class, next(again));
		assertEquals(MD5.getInstance().getMD5("654321"), server.first("users", "id", "5").get("password"));
		assertEquals(MD5.getInstance().getMD5("654321"), AppContext.getUser().getPassword());
	}

	@Test
	public void gestureIsSetAfterLoginAndUnlocksTheNextLaunch() {
		login("zhangming");
		Intent afterLogin = new Intent(context(), UserPatternSetActivity_.class).putExtra("login", true);
		UserPatternSetActivity_ set = start(UserPatternSetActivity_.class, afterLogin);
		// Three points are rejected because at least four are needed; a second drawing that
		// differs restarts the pair; two matching drawings store the pattern and open the main
		// screen.
		draw(set, "012");
		assertEquals("至少连接4个点，请重新绘制", text(set, R.id.messageView));
		draw(set, "0125");
		draw(set, "0124");
		assertEquals("两次绘制的手势不一致，请重新绘制", text(set, R.id.messageView));
		draw(set, "0125");
		draw(set, "0125");
		assertEquals("0125", PreferencesUtils.getPatternLock(context()));
		assertScreen(MainActivity_.class, shadowOf(set).getNextStartedActivity());

		UserPatternActivity_ unlock = start(UserPatternActivity_.class);
		assertEquals("张明", text(unlock, R.id.nameView));
		// One wrong drawing leaves four tries, so the fifth wrong drawing below returns to login
		// and clears the stored pattern.
		draw(unlock, "0124");
		assertEquals("密码错误，还可输入4次", text(unlock, R.id.messageView));
		draw(unlock, "0125");
		assertScreen(MainActivity_.class, next(unlock));

		UserPatternActivity_ wrong = start(UserPatternActivity_.class);
		for (int i = 0; i < 5; i++) {
			draw(wrong, "0124");
		}
		assertScreen(UserLoginActivity_.class, next(wrong));
		assertEquals("", PreferencesUtils.getPatternLock(context()));

		PreferencesUtils.setPatternLock(context(), "0125");
		UserPatternActivity_ other = start(UserPatternActivity_.class);
		// Switching account keeps the stored pattern, while forgetting it clears the pattern; both
		// lead back to login.
		click(other, R.id.otherView);
		assertScreen(UserLoginActivity_.class, next(other));
		assertEquals("0125", PreferencesUtils.getPatternLock(context()));
		UserPatternActivity_ forgot = start(UserPatternActivity_.class);
		click(forgot, R.id.forgetView);
		assertScreen(UserLoginActivity_.class, next(forgot));
		assertEquals("", PreferencesUtils.getPatternLock(context()));

		// The skip button records the ignore flag, opens the main screen and finishes the setup
		// screen.
		UserPatternSetActivity_ skip = start(UserPatternSetActivity_.class, afterLogin);
		click(skip, R.id.actionbar_btnright);
		assertTrue(PreferencesUtils.isPatternIgnore(context()));
		assertScreen(MainActivity_.class, next(skip));
		assertTrue(skip.isFinishing());
	}
}
