package com.nd.commplatform.util;

import java.util.HashMap;

/**
 * Request parameters; a null value is kept here and left out of the packet body.
 */
public class ParamMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public ParamMap<K, V> add(K key, V value) {
		put(key, value);
		return this;
	}

	public ParamMap<K, V> addParam(K key, V value) {
		return add(key, value);
	}

	public ParamMap<K, V> putParam(K key, V value) {
		return add(key, value);
	}
}
