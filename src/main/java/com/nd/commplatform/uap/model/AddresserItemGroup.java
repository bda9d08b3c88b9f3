package com.nd.commplatform.uap.model;

import com.nd.commplatform.entry.DynamicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed entry about an item of an app: the item's action opens the entry's web link, when it
 * has one.
 */
public class AddresserItemGroup extends AddresserData {

	private final List<AddresserItem> items = new ArrayList<AddresserItem>();

	public AddresserItemGroup(DynamicInfo info) {
		super(info);
		String link = getLink();
		items.add(new AddresserItem(getTitle(), link, link != null));
	}

	public List<AddresserItem> getItems() {
		return items;
	}
}
