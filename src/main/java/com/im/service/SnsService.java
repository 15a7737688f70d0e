/*
 * onCreate reads the cached user once, opens that user's store, registers the receiver and starts
 * the polling loop; onDestroy stops the loop and unregisters the receiver. All requests go through
 * one BaseModel, whose replies arrive in OnMessageResponse. There, replies to both send and
 * receive are turned into ChatMessages and recorded. The user is fixed for the service's lifetime,
 * so a different login only takes effect when the service is created again.
 */
package com.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.androidquery.callback.AjaxStatus;
import com.im.FinalFactory;
import com.im.SessionManager;
import com.im.UserInfoCache;
import com.im.vo.ChatMessage;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.framework.BaseModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat connection of the cached user (UserInfoCache): every few seconds it fetches the user's
 * new messages from the chat server, and it takes two broadcasts: ACTION_DD_GROUP joins a group's
 * room (extras group_roomname, group_myusername), so the room's messages come too; ACTION_SEND
 * sends "content" to the person "toid" or the room "room". What it fetches or sends is recorded by
 * SessionManager.
 */
public class SnsService extends Service implements BusinessResponse {

	public static final String ACTION_DD_GROUP = "com.sns.push.yixun.ACTION_DD_GROUP_群";
	public static final String ACTION_SEND = "com.sns.push.yixun.ACTION_SEND_MESSAGE";
	/** between two fetches, in ms */
	public static final long POLL_DELAY = 3000;

	private UserInfo user;
	private BaseModel model;
	private SessionManager sessionManager;
	/**
	 * Built while the service is being constructed on the main thread, so poll runs on the main
	 * looper.
	 */
	private Handler handler = new Handler();

	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", user.getId());
			model.sendRequest(API.CHAT_RECEIVE, params, false);
			// Reposting after each request keeps a fetch every POLL_DELAY ms, whether or not the
			// last reply has arrived.
			handler.postDelayed(this, POLL_DELAY);
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Map<String, Object> params = new HashMap<String, Object>();
			if (ACTION_DD_GROUP.equals(intent.getAction())) {
				// The join uses the id passed in the extra, not the cached user's id.
				params.put("userid", intent.getStringExtra("group_myusername"));
				params.put("room", intent.getStringExtra("group_roomname"));
				model.sendRequest(API.CHAT_JOIN, params, false);
			} else {
				params.put("fromid", user.getId());
				// Only extras that are present are sent, so a message to a person carries toid and
				// a message to a room carries room.
				for (String key : new String[] { "toid", "room", "content" }) {
					if (intent.hasExtra(key)) {
						params.put(key, intent.getStringExtra(key));
					}
				}
				model.sendRequest(API.CHAT_SEND, params, false);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		user = new UserInfoCache(this).getCacheUserInfo();
		sessionManager = new SessionManager(FinalFactory.createFinalDb(this, user), null, this);
		model = new BaseModel(this);
		model.addResponseListener(this);
		IntentFilter filter = new IntentFilter(ACTION_DD_GROUP);
		filter.addAction(ACTION_SEND);
		registerReceiver(receiver, filter);
		// post rather than postDelayed, so the first fetch happens at once.
		handler.post(poll);
	}

	@Override
	public void onDestroy() {
		// Both must be undone, or the loop and the receiver would keep running after the service
		// is gone.
		handler.removeCallbacks(poll);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** a sent message comes back as the server stored it, fetched ones as a list */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (API.CHAT_SEND.equals(url) || API.CHAT_RECEIVE.equals(url)) {
			for (Map<String, String> row : XmlParseUtils.getBody(XmlParseUtils.getMap(jo))) {
				ChatMessage msg = ChatMessage.getModel(row, user.getId());
				// A message is unread only when someone else sent it. The user's own message,
				// returned by CHAT_SEND, updates the conversation without raising its count.
				sessionManager.addMessage(msg, !user.getId().equals(msg.getFromid()));
			}
		}
	}
}
