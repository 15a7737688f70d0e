/*
 * Shows the splash layout for one second and then routes the user onward. If a gesture-lock
 * pattern is stored in preferences, the gesture unlock screen opens; otherwise the login screen
 * opens. The delay is message 0, posted to the handler in onCreate, and onDestroy removes it so a
 * splash that is left early does not switch screens.
 */
package com.michael.cpcc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.michael.cpcc.R;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.util.StringUtils;

public class SplashActivity extends Activity {
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String lock = PreferencesUtils.getPatternLock(SplashActivity.this);
			Intent intent;
			// A missing or empty stored pattern sends the user to password login instead of
			// gesture unlock.
			if(StringUtils.isEmpty(lock)){
				intent = new Intent(SplashActivity.this, UserLoginActivity_.class);
			}else{
				intent = new Intent(SplashActivity.this, UserPatternActivity_.class);
			}
			// The splash finishes before the next screen starts, so Back from that screen does not
			// return to it.
			SplashActivity.this.finish();
			SplashActivity.this.startActivity(intent);
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// Message code 0 is the code that onDestroy removes.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash (Back, or a rotation that starts it anew) drops the pending switch.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
