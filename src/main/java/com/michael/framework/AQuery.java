package com.michael.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The app's AQuery: find(..) returns this class, so callers may cast the result back to it.
 */
public class AQuery extends com.androidquery.AQuery {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View view) {
		super(view);
	}

	public AQuery(Context context) {
		super(context);
	}
}
