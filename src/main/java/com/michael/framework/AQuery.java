package com.michael.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The app's AQuery: find(..) returns this class, so callers may cast the result back to it. Each
 * one starts reset: the library leaves its cache policy unset until then, and image(..) reads it.
 */
public class AQuery extends com.androidquery.AQuery {

	public AQuery(Activity act) {
		super(act);
		reset();
	}

	public AQuery(View view) {
		super(view);
		reset();
	}

	public AQuery(Context context) {
		super(context);
		reset();
	}
}
