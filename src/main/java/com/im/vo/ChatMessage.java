/*
 * getModel is the only code that sets the fields. It picks fuid so that both directions of a
 * person-to-person chat land in the same conversation.
 */
package com.im.vo;

import java.util.Map;

/**
 * One chat message in the local store, keyed by the chat server's id; fuid names its
 * conversation (the other person's id, or the room).
 */
public class ChatMessage {

	private int id;
	private String fuid;
	private String fromid;
	private String fromname;
	private String content;
	private String createTime;

	/** the server's row (id, fromid, fromname, toid, room, content, time) as userId stores it */
	public static ChatMessage getModel(Map<String, String> map, String userId) {
		ChatMessage msg = new ChatMessage();
		// Integer.parseInt throws NumberFormatException when id is missing or not numeric.
		msg.id = Integer.parseInt(map.get("id"));
		msg.fromid = map.get("fromid");
		msg.fromname = map.get("fromname");
		msg.content = map.get("content");
		msg.createTime = map.get("time");
		String room = map.get("room");
		// A non-empty room takes precedence over toid and fromid.
		if (room != null && !room.isEmpty()) {
			msg.fuid = room;
		} else {
			// For user u1, a row from u1 to u2 gets fuid u2, and a row from u2 to u1 gets fuid u2
			// as well.
			msg.fuid = userId.equals(msg.fromid) ? map.get("toid") : msg.fromid;
		}
		return msg;
	}

	public String getFuid() {
		return fuid;
	}

	public String getFromid() {
		return fromid;
	}

	public String getFromname() {
		return fromname;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
