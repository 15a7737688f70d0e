/*
 * Stores the logged-in user and a few per-user flags in the private "cfg" SharedPreferences file.
 * setUser writes each UserInfo field under a fixed key, and getUser reads them back with "" for
 * anything missing. The pattern-lock and ignore keys are built from the stored user id, so they
 * follow whichever user setUser saved last. Every write goes through putStringPreferences or
 * putBooleanPreferences, which commit one key at a time.
 */
package com.michael.cpcc.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.michael.cpcc.protocol.UserInfo;

public class PreferencesUtils {

	public static final String PREFERENCES_NAME = "cfg";

	/** 保存用户信息；密码须已是md5（服务器所收的形式），不存明文 */
	public static void setUser(Context context, UserInfo user) {
		putStringPreferences(context, "keyid", user.getKeyid());
		putStringPreferences(context, "id", user.getId());
		putStringPreferences(context, "loginname", user.getLoginname());
		putStringPreferences(context, "user_name", user.getUsername());
		putStringPreferences(context, "user_pwd", user.getPassword());
		putStringPreferences(context, "mobile", user.getMobile());
		putStringPreferences(context, "profile", user.getProfile());
		putStringPreferences(context, "dept", user.getDeptcategory());
		putStringPreferences(context, "org", user.getCppccunitorg());
		putStringPreferences(context, "orgid", user.getOrgid());
	}
	
	/** pwd 为新密码的md5 */
	public static void setPwd(Context context, String pwd) {
		// Only the password key changes; the other user fields stay as setUser left them.
		putStringPreferences(context, "user_pwd", pwd);
	}

	/** 获取用户信息 */
	public static UserInfo getUser(Context context) {
		// Each missing key reads back as "" rather than null.
		UserInfo user = new UserInfo();
		SharedPreferences settings = getShared(context);
		user.setKeyid(settings.getString("keyid", ""));
		user.setId(settings.getString("id", ""));
		user.setLoginname(settings.getString("loginname", ""));
		user.setUsername(settings.getString("user_name", ""));
		user.setPassword(settings.getString("user_pwd", ""));
		user.setMobile(settings.getString("mobile", ""));
		user.setProfile(settings.getString("profile", ""));
		user.setDeptcategory(settings.getString("dept", ""));
		user.setCppccunitorg(settings.getString("org", ""));
		user.setOrgid(settings.getString("orgid", ""));
		return user;
	}
	
	public static void setPatternIgnore(Context context, boolean value) {
		// With no saved user the id is "", giving the key "ignore_"; after a user switch, the
		// value set under the previous id is no longer read.
		String key = "ignore_" + getUser(context).getId();
		putBooleanPreferences(context, key, value);
	}
	
	public static boolean isPatternIgnore(Context context) {
		String key = "ignore_" + getUser(context).getId();
		// Returns false when the key was never set.
		return getBoolean(context, key);
	}
	
	public static void setPatternLock(Context context, String value) {
		String key = "lock_" + getUser(context).getId();
		putStringPreferences(context, key, value);
	}
	
	public static String getPatternLock(Context context) {
		String key = "lock_" + getUser(context).getId();
		// Returns "" when no lock is stored for this id.
		return getString(context, key);
	}

	public static void setRememberMe(Context context, boolean remember) {
		putBooleanPreferences(context, "remember", remember);
	}

	public static boolean getRememberMe(Context context) {
		return getBoolean(context, "remember");
	}

	public static void clear(Context context) {
		// Removes every key in the file, including each user's lock and ignore entries and the
		// remember flag.
		getEditor(context).clear().commit();
	}

	public static String getString(Context context, String key) {
		return getShared(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key) {
		return getShared(context).getBoolean(key, false);
	}

	public static void putStringPreferences(Context context, String key,
			String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		// commit writes synchronously before returning, so setUser performs ten writes in
		// sequence.
		editor.commit();
	}

	public static void putBooleanPreferences(Context context, String key,
			boolean value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static SharedPreferences getShared(Context context) {
		return context
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences settings = getShared(context);
		return settings.edit();
	}

}
