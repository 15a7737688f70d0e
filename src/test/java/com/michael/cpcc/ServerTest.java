/*
 * Base for Robolectric screen tests that talk to a StubServer over the network. One server is
 * started per test class, and before each test API.HOST is pointed at it; after each test every
 * screen tracked by ActivityManager is finished. Subclasses call login to store a seed user, start
 * or startNext to open screens, then type, click, draw or pick. waitFor runs the main looper until
 * replies from background threads have landed. Other helpers read toasts, alerts and started
 * intents through Robolectric shadows and hand results back with receiveResult.
 */
package com.michael.cpcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.cpcc.util.MD5;
import com.michael.framework.ActivityManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServer;

/**
 * The shared test helper: a fresh stand-in server for each test class, a logged-in seed user, and
 * screens driven the way a user drives them, waiting for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ServerTest.RealTabHost.class, ServerTest.RealTabSpec.class })
public abstract class ServerTest {

	/** the real TabHost, which shows only the current tab's content (Robolectric's own shows all) */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Named in @Config next to RealTabHost, so TabSpec also gets this empty shadow in place of
	// Robolectric's own.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Shared by all tests of a class; tests seed and read its tables directly through insert,
	// first and where.
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed to the constructor, and the address actually in use is read back
		// through getBaseUrl.
		server = new StubServer(0).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		// Set before every test because HOST is static and each test class has its own server.
		API.HOST = server.getBaseUrl();
	}

	@After
	public void closeScreens() {
		// Without this, screens left open by one test would stay in the app's activity list for
		// the next.
		ActivityManager.getAppManager().finishAllActivity();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** stores the seed user as UserLoginActivity does after a login with remember-me */
	protected UserInfo login(String loginname) {
		// The seed row must exist: for an unknown loginname first returns null and the next line
		// throws.
		Map<String, String> u = server.first("users", "loginname", loginname);
		UserInfo user = new UserInfo();
		user.setId(u.get("id"));
		user.setKeyid(u.get("keyid"));
		user.setLoginname(loginname);
		user.setUsername(u.get("name"));
		// The stored password is the MD5 of 123456, the same old password AccountTest types when
		// changing it.
		user.setPassword(MD5.getInstance().getMD5("123456"));
		user.setMobile(u.get("mobile"));
		user.setDeptcategory(u.get("deptcategory"));
		user.setCppccunitorg(u.get("cppccunitorg"));
		user.setOrgid(u.get("orgid"));
		// Both settings are written as after a remembered login; the returned user is what
		// ChatTest also caches for the chat engine.
		PreferencesUtils.setUser(context(), user);
		PreferencesUtils.setRememberMe(context(), true);
		return user;
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(context(), screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup drives the activity through create, start and resume, so its views exist and its
		// startup code has run when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** starts the screen that from last started, as the system would */
	protected Activity startNext(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is
		// followed only once; from must have started one, or next is null and this throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			return start(screen, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until done holds (replies come on other threads), 10 s at most */
	protected void waitFor(BooleanSupplier done) {
		// Deadline 10000 ms from now; once it passes, the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		// Idling first lets a condition met by work already posted return without any sleep.
		idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The pause lets background threads deliver replies, whose callbacks the next idle
				// runs on the main looper; 20 ms allows about 500 checks before the deadline.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** waits until the screen shows this toast */
	protected void waitForToast(String text) {
		// String.valueOf turns a missing toast into "null", which compares false instead of
		// throwing.
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** waits for an alert with this message and presses its first button */
	protected void confirmAlert(String message) {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Requiring isShowing and the exact message keeps an older or dismissed alert from
			// matching.
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		// Presses the positive button, then idles so its click handler and anything it posts run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// Sets the text directly: watchers on the text see the change, but no key events are sent.
	protected void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		// performClick returns false when the view has no click listener, so such a click fails
		// the test.
		assertTrue(view.performClick());
		idle();
	}

	/** adds count rows like this to a server table, e.g. to fill a second page */
	protected void addRows(String table, int count, String... keyValues) {
		for (int i = 0; i < count; i++) {
			// Every row is built from the same key-value pairs.
			server.insert(table, StubServer.row(keyValues));
		}
	}

	/** the rows a pull list shows, without its header; -1 before its first page */
	protected int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Example: an adapter of 11 items with one header and no footer gives 10 rows.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** taps row (from 0) of a pull list */
	protected void pick(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// The header offset is added to the position, while the id gets the bare row.
		lv.performItemClick(null, row + lv.getHeaderViewsCount(), row);
		idle();
	}

	/** the text of view id in row (from 0) of a pull list */
	protected String cell(PullToRefreshListView list, int row, int id) {
		ListView lv = list.getRefreshableView();
		// getView with a null convertView builds a fresh row view, so reading it does not depend
		// on what the list has laid out.
		return ((TextView) lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).findViewById(id)).getText().toString();
	}

	/** the search screen that list opened: its spinners set to positions, text typed, sent back to list */
	protected void sendSearch(Activity list, String text, int... positions) {
		Activity search = startNext(list);
		// Positions map to these spinners in order, so at most three may be given.
		int[] spinners = { R.id.spinner1View, R.id.spinner2View, R.id.spinner3View };
		for (int i = 0; i < positions.length; i++) {
			((Spinner) search.findViewById(spinners[i])).setSelection(positions[i]);
		}
		type(search, R.id.search1View, text);
		click(search, R.id.btnSubmit);
		// Hands the search screen's result code and intent to list for the request it started, as
		// the system would when the search screen returns.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
	}

	/** draws the gesture through cells ("0125": row * 3 + column) on the screen's lockPatternView */
	protected void draw(Activity screen, String cells) {
		View pad = screen.findViewById(R.id.lockPatternView);
		// Touches are placed against the full view size, ignoring padding.
		float w = pad.getWidth() / 3f, h = pad.getHeight() / 3f;
		for (int i = 0; i < cells.length(); i++) {
			// Example: in "0125" the '5' gives c = 5, so column 5 % 3 = 2 and row 5 / 3 = 1, and
			// the touch lands at (2.5w, 1.5h).
			int c = cells.charAt(i) - '0';
			// The first char is ACTION_DOWN and the rest are ACTION_MOVE, each jumping straight to
			// the next centre, so only the listed cells are hit.
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0));
		}
		// The up point does not matter because ACTION_UP adds no cell; it ends the gesture and
		// reports the pattern.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	protected void assertScreen(Class<?> expected, Intent intent) {
		// Only the class names are compared, so the intent's extras and data go unchecked.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}
}
