package com.nd.commplatform.list;

import android.view.View;

import com.nd.commplatform.model.FriendInfo;
import com.nd.commplatform.widget.NdFriendSectionListItem;

/**
 * Row holder of the sectioned friend list: the section letter above the first friend of a
 * section, then the friend's row.
 */
public class FriendItemHolder extends PurchaseDialog<FriendInfo> {

	private final NdFriendSectionListItem sectionItem;

	public FriendItemHolder(NdFriendSectionListItem item, ListItemCallbacks<FriendInfo> callbacks) {
		super(item.mItem, callbacks);
		this.sectionItem = item;
	}

	public void bind(FriendInfo info, boolean isSectionStart, String section) {
		if (sectionItem.mHeader != null) {
			sectionItem.mHeader.setVisibility(isSectionStart ? View.VISIBLE : View.GONE);
			if (sectionItem.mHeader.mHeaderTxt != null) {
				sectionItem.mHeader.mHeaderTxt.setText(section);
			}
		}
		reset();
		bind(info);
	}
}
