/*
 * Abstract source of an entry's texts for the presenters. Subclasses must supply title and
 * subtitle, while the contact hooks default to doing nothing or returning null.
 */
package com.nd.commplatform.uap;

/**
 * Tells a presenter what an activity entry shows.
 */
public abstract class AddresserCallback<T> {

	protected T data;

	public AddresserCallback(T data) {
		this.data = data;
	}

	protected abstract String getTitle();

	protected abstract String getSubtitle();

	protected void setContact(String contact) {
	}

	protected String getContactName() {
		return null;
	}

	protected String getContactDetail() {
		return null;
	}
}
