package com.nd.commplatform.uap;

/**
 * The detail page's name for AddresserCallback.
 */
public abstract class AddresserDataCallback<T> extends AddresserCallback<T> {

	public AddresserDataCallback(T data) {
		super(data);
	}
}
