/*
 * Turns a reply JSON object into plain maps and lists and reads them back. getMap makes a map of
 * the head fields and a list of row maps; getBody, getHead, isSuccess and getMessage read that map
 * and never return null, even for a null map or missing keys.
 */
package com.michael.soap;

import com.michael.cpcc.protocol.API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the service's reply: {"head": {"code", "message"}, "body": [rows]}.
 */
public class XmlParseUtils {

	/** The reply as a map: "head" a Map&lt;String,String&gt;, "body" a List of rows. */
	public static Map<String, Object> getMap(JSONObject jo) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject head = jo.optJSONObject("head");
		// A missing head gives an empty map, so isSuccess is then false.
		map.put("head", head == null ? new HashMap<String, String>() : toRow(head));
		List<Map<String, String>> body = new ArrayList<Map<String, String>>();
		JSONArray rows = jo.optJSONArray("body");
		// A missing body leaves an empty list, so callers can always iterate it.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Entries that are not objects are skipped, not turned into empty rows.
			if (row != null) {
				body.add(toRow(row));
			}
		}
		map.put("body", body);
		return map;
	}

	private static Map<String, String> toRow(JSONObject jo) {
		Map<String, String> row = new HashMap<String, String>();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every value becomes text, so a number 5 becomes "5" and a nested object its JSON
			// text.
			row.put(key, jo.optString(key));
		}
		return row;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getBody(Map<String, Object> map) {
		Object body = map == null ? null : map.get("body");
		// The cast relies on the map having come from getMap.
		return body == null ? new ArrayList<Map<String, String>>() : (List<Map<String, String>>) body;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getHead(Map<String, Object> map) {
		Object head = map == null ? null : map.get("head");
		return head == null ? new HashMap<String, String>() : (Map<String, String>) head;
	}

	public static boolean isSuccess(Map<String, Object> map) {
		// Calling equals on the constant makes a missing code give false.
		return API.CODE_SUCCESS.equals(getHead(map).get("code"));
	}

	public static String getMessage(Map<String, Object> map) {
		String message = getHead(map).get("message");
		return message == null ? "" : message;
	}
}
