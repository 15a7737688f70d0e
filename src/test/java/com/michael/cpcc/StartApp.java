/*
 * Runs the app against a StubServer on the port named by the server_host resource, so the app's
 * own configured address reaches it. Starting at SplashActivity, it advances the main looper two
 * seconds at a time and opens each screen the current one starts, until a screen starts nothing.
 * It then prints that screen's class and visible texts and renders its decor view to
 * target/start.png.
 */
package com.michael.cpcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.michael.cpcc.activity.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): serves the stand-in on the port of the server setting, launches the
 * launcher screen with Robolectric as the app's host, follows the screens it opens, and shows the
 * one it reaches: its name and visible texts here, its picture in target/start.png. Not a test:
 * surefire's name patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String host = RuntimeEnvironment.getApplication().getString(R.string.server_host);
		StubServer server = new StubServer(Uri.parse(host).getPort()).start();
		try {
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			for (Intent next;;) {
				// Advancing the looper clock also runs work posted with a delay of up to two
				// seconds.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				// getNextStartedActivity consumes the intent, so a screen that started nothing
				// yields null and ends the loop.
				if ((next = shadowOf(screen).getNextStartedActivity()) == null) {
					break;
				}
				screen = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("screen: " + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			print(root);
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: target/start.png");
		} finally {
			// The server is stopped even when a screen fails to open or the picture cannot be
			// written.
			server.stop();
		}
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Empty text falls back to the hint in brackets; a view with neither prints nothing.
			if (text.length() > 0 || hint != null) {
				System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
