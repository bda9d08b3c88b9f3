package com.boku.mobile.android.ui;

import java.util.Map;

import model.UpdateItem;

/**
 * Stand-in for the carrier-billing vendor's type (not the vendor's code): the texts that replace
 * the dialog the payment panel shows.
 */
public class ReplaceDialog {

	private final Map<String, UpdateItem> updates;

	public ReplaceDialog(Map<String, UpdateItem> updates) {
		this.updates = updates;
	}

	public Map<String, UpdateItem> getUpdates() {
		return updates;
	}
}
