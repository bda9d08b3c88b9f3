package com.nd.commplatform.uap.model;

import com.nd.commplatform.entry.DynamicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed entry about a user: its contact is that user (detail: the uin).
 */
public class AddresserGroupData extends AddresserData {

	private final List<AddresserContact> contacts = new ArrayList<AddresserContact>();

	public AddresserGroupData(DynamicInfo info) {
		super(info);
		contacts.add(new AddresserContact(info.getNickName(), info.getUin()));
	}

	public List<AddresserContact> getContacts() {
		return contacts;
	}
}
