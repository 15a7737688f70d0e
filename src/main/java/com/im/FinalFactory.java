/*
 * Opens a FinalDb whose file is named from the user's id: id 42 gives im_42.db, so different ids
 * get different files.
 */
package com.im;

import android.content.Context;

import com.michael.cpcc.protocol.UserInfo;

import net.tsz.afinal.FinalDb;

/**
 * The local chat store: one database per user.
 */
public class FinalFactory {

	public static FinalDb createFinalDb(Context context, UserInfo user) {
		return FinalDb.create(context, "im_" + user.getId() + ".db");
	}
}
