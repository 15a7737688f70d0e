/*
 * Pairs a contact with its SessionList for one list row. Equality and hash use only the
 * SessionList's fuid, so collections treat two rows of the same conversation as one.
 */
package com.im.vo;

import com.michael.cpcc.protocol.ContactsInfo;

/**
 * A conversation row: the person and the conversation. Two are equal when their conversations
 * are.
 */
public class SessionVo {

	private ContactsInfo customerVo;
	private SessionList sessionList;

	public ContactsInfo getCustomerVo() {
		return customerVo;
	}

	public void setCustomerVo(ContactsInfo customerVo) {
		this.customerVo = customerVo;
	}

	public SessionList getSessionList() {
		return sessionList;
	}

	public void setSessionList(SessionList sessionList) {
		this.sessionList = sessionList;
	}

	@Override
	public boolean equals(Object o) {
		// Both objects need a SessionList set, or this throws NullPointerException.
		return o instanceof SessionVo
				&& String.valueOf(sessionList.getFuid()).equals(((SessionVo) o).sessionList.getFuid());
	}

	@Override
	public int hashCode() {
		return String.valueOf(sessionList.getFuid()).hashCode();
	}
}
