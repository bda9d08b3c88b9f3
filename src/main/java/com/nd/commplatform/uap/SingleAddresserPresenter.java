package com.nd.commplatform.uap;

import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;

/**
 * Description of an entry about one user: the text followed by the user's name.
 */
public class SingleAddresserPresenter extends AddresserPresenter {

	public SingleAddresserPresenter(NdActivityDescriptionPlusImageView view,
			AddresserDataCallback<?> callback) {
		super(view, callback);
	}

	@Override
	protected CharSequence getText() {
		String name = callback.getContactName();
		return name == null ? super.getText() : super.getText() + "\n" + name;
	}
}
