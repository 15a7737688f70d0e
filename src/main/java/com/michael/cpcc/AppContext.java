/*
 * Holds process-wide statics: the Application set in App.onCreate, the device IP, and caches used
 * by the screens. instance stays null until App.onCreate runs, so getInstance and getUser depend
 * on it. App.onCreate also fills API.HOST from the server_host string and sets API.PATH_APK under
 * the app's files directory.
 */
package com.michael.cpcc;

import android.app.Application;

import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state. The Application is AppContext.App: an Application subclass cannot hold
 * the static getUser() below, as Android's own ContextWrapper has an instance getUser().
 */
public class AppContext {

	private static Application instance;

	/** 本机IP */
	public static String IP = "127.0.0.1";
	/** 当前委员的提案人id */
	public static String PROPOSER_ID = "";
	/** 提案人列表缓存 */
	public static List<Map<String, String>> AllPeoples;

	public static class App extends Application {

		@Override
		public void onCreate() {
			super.onCreate();
			instance = this;
			AppConfig.init();
			API.HOST = getString(R.string.server_host);
			API.PATH_APK = getFilesDir() + "/apk";
			IP = getLocalIp();
		}
	}

	public static Application getInstance() {
		return instance;
	}

	/** 当前登录用户 */
	public static UserInfo getUser() {
		return PreferencesUtils.getUser(instance);
	}

	private static String getLocalIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return IP;
	}
}
