/*
 * A plain bean stored by FinalDb. It is Serializable so SessionManager can put it into broadcast
 * Intents as an extra and receivers can read it back.
 */
package com.im.vo;

import java.io.Serializable;

/**
 * One conversation in the local store: with a person (fuid is the person's id) or in a group's
 * room (fuid is the room), its unread count and its last message.
 */
public class SessionList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String fuid;
	/**
	 * Starts at 0 for a new row; SessionManager adds 1 per incoming message and resets it to 0
	 * when the conversation is read.
	 */
	private int notReadNum;
	/**
	 * Kept as the server's text, so SessionComparator sorts it as a string.
	 */
	private String createTime;
	private String content;

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public int getNotReadNum() {
		return notReadNum;
	}

	public void setNotReadNum(int notReadNum) {
		this.notReadNum = notReadNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
