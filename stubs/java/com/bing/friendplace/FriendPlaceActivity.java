package com.bing.friendplace;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bing.app.FriendApp;
import com.bing.support.debug.G;

/**
 * Stand-in for the friend-circle module's screen (not served): a plain screen titled 好友圈 that
 * shows the user id (G.uid) and the located address (FriendApp.Address) the app hands it.
 */
public class FriendPlaceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("好友圈");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(line("好友圈"));
		layout.addView(line("用户：" + G.uid));
		layout.addView(line("位置：" + (FriendApp.Address == null ? "未定位" : FriendApp.Address)));
		setContentView(layout);
	}

	private TextView line(String text) {
		TextView view = new TextView(this);
		view.setPadding(20, 20, 20, 20);
		view.setText(text);
		return view;
	}
}
