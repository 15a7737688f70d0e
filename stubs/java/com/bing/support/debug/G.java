package com.bing.support.debug;

/**
 * Stand-in for the friend-circle module's globals (not served): the logged-in user's id.
 */
public class G {

	public static String uid;
}
