package com.nd.commplatform.uap.model;

/**
 * An item of an activity entry; its action may be off.
 */
public class AddresserItem extends AddresserContact {

	private final boolean actionEnabled;

	public AddresserItem(String name, String detail, boolean actionEnabled) {
		super(name, detail);
		this.actionEnabled = actionEnabled;
	}

	public boolean isActionEnabled() {
		return actionEnabled;
	}
}
