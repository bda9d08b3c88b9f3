/*
 * Writes a callback's title into the view's description and its subtitle into the time field.
 * Subclasses override getText to append extra lines.
 */
package com.nd.commplatform.uap;

import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;

/**
 * Fills an entry's description block: the text, then its time.
 */
public class AddresserPresenter {

	protected final NdActivityDescriptionExtView view;

	protected final AddresserCallback<?> callback;

	public AddresserPresenter(NdActivityDescriptionExtView view, AddresserCallback<?> callback) {
		this.view = view;
		this.callback = callback;
	}

	protected CharSequence getText() {
		String title = callback.getTitle();
		// A null title becomes an empty string, so overrides can call toString on the result.
		return title == null ? "" : title;
	}

	public void show() {
		view.setDesc(getText());
		// The time field may be absent from the view, and is then left alone.
		if (view.mTime != null) {
			view.mTime.setText(callback.getSubtitle());
		}
	}
}
