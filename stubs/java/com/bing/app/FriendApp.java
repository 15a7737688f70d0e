package com.bing.app;

/**
 * Stand-in for the friend-circle module's application state (not served): the address the app
 * located, which the friend circle shows.
 */
public class FriendApp {

	public static String Address;
}
