package com.nd.commplatform.protocol;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nd.common.crypto.ByteUtil;

/**
 * A platform response: [int32 result code][int32 body length N][N bytes of a UTF-8 JSON object],
 * numbers big-endian, body plain. The result code is the server's session-level answer (0 ok,
 * 2 session unknown, ...); the body's own fields ("ResultCode", "ErrorCode") are read by the callers.
 */
public class ResponseParser {

	public static final int HEADER_LENGTH = 8;

	private boolean valid;
	private int resultCode = -1;
	private JSONObject json;

	public ResponseParser(byte[] data) {
		if (data == null || data.length < HEADER_LENGTH) {
			return;
		}
		int length = ByteUtil.bytesToInt(data, 4);
		if (length < 0 || data.length != HEADER_LENGTH + length) {
			return;
		}
		resultCode = ByteUtil.bytesToInt(data, 0);
		if (length == 0) {
			json = new JSONObject();
			valid = true;
			return;
		}
		try {
			json = new JSONObject(new String(data, HEADER_LENGTH, length, "UTF-8"));
			valid = true;
		} catch (JSONException e) {
			json = null;
		} catch (UnsupportedEncodingException e) {
			json = null;
		}
	}

	public boolean isValid() {
		return valid;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getCode() {
		return getResultCode();
	}

	/** The field as text (numbers, objects and arrays in their JSON form); null when absent or null. */
	public String getString(String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		return value == null ? null : value.toString();
	}

	public String getValue(String key) {
		return getString(key);
	}

	/** The field as an array, also when it is sent as a string holding one; null otherwise. */
	public JSONArray getArray(String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			try {
				return new JSONArray((String) value);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public JSONArray getJsonArray(String key) {
		return getArray(key);
	}

	public JSONArray getJSONArray(String key) {
		return getArray(key);
	}

	/** The body; an empty object when the response is not valid. */
	public JSONObject getJson() {
		return json != null ? json : new JSONObject();
	}

	public JSONObject getJsonData() {
		return getJson();
	}

	public JSONObject getContent() {
		return getJson();
	}

	public JSONObject toJsonObject() throws JSONException {
		return getJson();
	}
}
