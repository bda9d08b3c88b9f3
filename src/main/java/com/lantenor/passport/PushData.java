/*
 * Holds one pushed promotion (type, title, message, short message and notice text) and builds
 * lists of these from a JSON array string. findElectSet is the parsing entry point, and an element
 * is parsed only when it is a JSON object carrying all five keys, with the type read from
 * "promoType".
 */
package com.lantenor.passport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushData {
	private String promType;
	private String title;
	private String msg;
	private String shortMsg;
	private String noticeText;

	public PushData() {
		super();
	}

	public PushData(String promType, String title, String msg, String shortMsg, String noticeText) {
		super();
		this.promType = promType;
		this.title = title;
		this.msg = msg;
	}

	/**
	 * Returns the entries parsed before the first JSON failure. Text that is not a JSON array
	 * yields an empty list, and if the second of three objects lacks "shortMsg", getString throws
	 * and only the first entry is returned. A non-object element throws ClassCastException, which
	 * is not caught.
	 */
	public static List<PushData> findElectSet(final String text) {

		List<PushData> rows = new ArrayList<PushData>();
		JSONArray elects;
		try {
			elects = new JSONArray(text);
			PushData elect;
			JSONObject obj;
			for (int i = 0; i < elects.length(); i++) {
				elect = new PushData();
				obj = (JSONObject) elects.get(i);
				elect.setPromType(obj.getString("promoType"));
				elect.setTitle(obj.getString("title"));
				elect.setMsg(obj.getString("msg"));
				elect.setShortMsg(obj.getString("shortMsg"));
				elect.setNoticeText(obj.getString("noticeText"));
				rows.add(elect);
			}
			return rows;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rows;
	}

	public String getMsg() {
		return msg;
	}

	public String getNoticeText() {
		return noticeText;
	}

	public String getPromType() {
		return promType;
	}

	public String getShortMsg() {
		return shortMsg;
	}

	public String getTitle() {
		return title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNoticeText(String noticeText) {
		this.noticeText = noticeText;
	}

	public void setPromType(String promType) {
		this.promType = promType;
	}

	public void setShortMsg(String shortMsg) {
		this.shortMsg = shortMsg;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
