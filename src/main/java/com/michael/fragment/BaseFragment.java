/*
 * Base for the pages FManager stacks per tab. A subclass names its layout, tag and container,
 * onCreateView inflates that layout into rootView, and onInit is the hook FManager calls when the
 * page is shown again. The inited flag is only stored here for callers, and the helpers open
 * screens and show toasts through the hosting activity.
 */
package com.michael.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.michael.util.AnimUtil;
import com.michael.util.UIHelper;

/**
 * A page of a tab: its layout is inflated into rootView, and onInit runs each time its tab is
 * shown (FManager keeps one stack of these per tab).
 */
public abstract class BaseFragment extends Fragment {

	protected View rootView;
	private boolean inited;

	public abstract int getLayoutResource();

	/** the tag it is added under */
	public abstract String getFragmentTag();

	/** the view of its tab that holds it */
	public abstract int getContainerViewId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false here matters because the fragment manager attaches the returned view to
		// the container itself.
		rootView = inflater.inflate(getLayoutResource(), container, false);
		return rootView;
	}

	/** its tab is shown */
	public void onInit() {
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	/** 标题栏右侧按钮 */
	protected void onRightButtonClicked() {
	}

	public void startRightIn(Intent intent) {
		startActivity(intent);
		// The transition must come right after startActivity to apply, and 1 picks the slide-in
		// from the right.
		setTransition(1);
	}

	public void setTransition(int type) {
		AnimUtil.setTransition(getActivity(), type);
	}

	public void showToast(CharSequence text) {
		UIHelper.showToast(getActivity(), text);
	}
}
