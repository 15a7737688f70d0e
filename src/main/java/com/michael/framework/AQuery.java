/*
 * Narrows the library's chaining so find returns this subclass and the added textColorId stays
 * chainable, and each constructor calls reset to set the fields the library reads later.
 */
package com.michael.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The app's AQuery: find(..) returns this class, so callers may chain this class's own members. Each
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

	@Override
	public AQuery find(int id) {
		// The library's find returns the same object, whose type is this subclass, so the cast
		// holds.
		return (AQuery) super.find(id);
	}

	/** the text colour from the colour resource id */
	public AQuery textColorId(int id) {
		// Resolves the resource id to a colour value before the library applies it.
		return (AQuery) textColor(getContext().getResources().getColor(id));
	}
}
