package com.nd.commplatform.uap.model;

/**
 * A name with the detail its action uses; the name shown can be replaced (setContact).
 */
public class AddresserContact {

	private final String name;
	private final String detail;
	private String contact;

	public AddresserContact(String name, String detail) {
		this.name = name;
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDisplayName() {
		return contact != null ? contact : name;
	}
}
