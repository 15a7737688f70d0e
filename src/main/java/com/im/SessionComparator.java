/*
 * Orders conversations by createTime compared as text in reverse, so "10:05" comes before "09:30";
 * a null time compares as the text "null".
 */
package com.im;

import com.im.vo.SessionVo;

import java.util.Comparator;

/**
 * Newest conversation first.
 */
public class SessionComparator implements Comparator<SessionVo> {

	@Override
	public int compare(SessionVo o1, SessionVo o2) {
		return String.valueOf(o2.getSessionList().getCreateTime())
				.compareTo(String.valueOf(o1.getSessionList().getCreateTime()));
	}
}
