/*
 * Carries a type code, two ints that default to -1, and a string-keyed map of values for one page;
 * FrameManager stores instances by type. After release the map is null, so every map method then
 * throws NullPointerException.
 */
package com.nd.commplatform.frame;

import java.util.HashMap;

public class ViewParams {

	protected int type;

	protected int subState;

	protected int extra;

	protected HashMap<String, Object> params;

	public ViewParams(int type) {
		this(type, -1, -1);
	}

	public ViewParams(int type, int subState, int extra) {
		this.type = type;
		this.subState = subState;
		this.extra = extra;
		params = new HashMap<String, Object>();
	}

	public int getExtra() {
		return extra;
	}

	public Object removeParam(String key) {
		return params.remove(key);
	}

	public Object putParam(String key, Object value) {
		// Removing first leaves no previous value, so putParam and put always return null.
		params.remove(key);
		return params.put(key, value);
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	public void release() {
		params = null;
	}

	public void clearParams() {
		params.clear();
	}

	public int getSubState() {
		return subState;
	}

	public int getType() {
		return type;
	}

	public Object put(String key, Object value) {
		return putParam(key, value);
	}

	public Object get(String key) {
		return getParam(key);
	}

}
