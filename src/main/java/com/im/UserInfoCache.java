/*
 * Stores the user's id, loginname and username as three strings in the private preferences file
 * im_user. Each read builds a new UserInfo from them.
 */
package com.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.michael.cpcc.protocol.UserInfo;

/**
 * Keeps the logged-in user for the chat engine (SnsService and the local store) in its own
 * settings file.
 */
public class UserInfoCache {

	private SharedPreferences settings;

	public UserInfoCache(Context context) {
		settings = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
	}

	public void cacheUserInfo(UserInfo user) {
		// commit() writes synchronously, so a reader created right after sees the new values.
		settings.edit().putString("id", user.getId()).putString("loginname", user.getLoginname())
				.putString("username", user.getUsername()).commit();
	}

	/** the cached user; its fields are "" when none was cached */
	public UserInfo getCacheUserInfo() {
		UserInfo user = new UserInfo();
		user.setId(settings.getString("id", ""));
		user.setLoginname(settings.getString("loginname", ""));
		user.setUsername(settings.getString("username", ""));
		return user;
	}
}
