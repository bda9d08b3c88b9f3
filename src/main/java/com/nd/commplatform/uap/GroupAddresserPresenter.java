package com.nd.commplatform.uap;

import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;

/**
 * Description of an entry about an item: the text followed by the item's link.
 */
public class GroupAddresserPresenter extends AddresserPresenter {

	public GroupAddresserPresenter(NdActivityDescriptionPlusImageView view,
			AddresserDataCallback<?> callback) {
		super(view, callback);
	}

	@Override
	protected CharSequence getText() {
		String detail = callback.getContactDetail();
		String text = super.getText().toString();
		return detail == null || text.contains(detail) ? text : text + "\n" + detail;
	}
}
