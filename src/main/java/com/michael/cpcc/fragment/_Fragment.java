/*
 * Gives tab fragments shared access to the logged-in user, the user's chat store and cached
 * picture, and a per-view loaded flag. Every user-based helper reads AppContext's current user on
 * each call, so it follows a new login without a refresh.
 */
package com.michael.cpcc.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.im.FinalFactory;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.fragment.BaseFragment;
import com.michael.framework.AQuery;
import com.michael.soap.XmlParseUtils;

import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Base of the main screen's tab pages, with the members _Activity gives the screens.
 */
public abstract class _Fragment extends BaseFragment {

	public Map<String, Object> getMap(JSONObject jo) {
		return XmlParseUtils.getMap(jo);
	}

	/** 是否是委员 */
	public boolean isWeiYuan() {
		return getUserInfo().IsWeiyuan();
	}

	/** the logged-in user */
	public UserInfo getUserInfo() {
		return AppContext.getUser();
	}

	/** the logged-in user's local chat store */
	public FinalDb getFinalDb() {
		// Asks the factory for a store on every call, built from the activity and the current
		// user.
		return FinalFactory.createFinalDb(getActivity(), getUserInfo());
	}

	/** the user's picture when it has been loaded before, else null */
	public Bitmap getPhotoBitmap() {
		// Only looks in the image cache and starts no download.
		return new AQuery(getActivity()).getCachedImage(getUserInfo().getProfile());
	}

	/** whether the local store already holds the contact id */
	public boolean checkLocalFuidInfo(FinalDb finalDb, String id) {
		return finalDb.findById(id, ContactsInfo.class) != null;
	}

	/** the page's own action bar: its right button calls onRightButtonClicked */
	public void setActionBarListener() {
		// Only pages whose layout has the right button get the handler.
		View right = rootView.findViewById(R.id.actionbar_btnright);
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightButtonClicked();
				}
			});
		}
	}

	/** whether the view's data was loaded: its R.id.init tag is set and not false */
	public boolean hasInited(View view) {
		Object tag = view.getTag(R.id.init);
		// No tag, or a tag of false, means not loaded. Any other value, normally true, means
		// loaded.
		return tag != null && !Boolean.FALSE.equals(tag);
	}

	public void setInited(View view, boolean inited) {
		// Stored as a Boolean under the key R.id.init, so it never clashes with the view's plain
		// tag that pager pages use for their "item-" lookups.
		view.setTag(R.id.init, inited);
	}
}
