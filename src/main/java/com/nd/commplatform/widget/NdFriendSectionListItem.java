/*
 * Friend list row that pairs a section header with a user row; both child views are found after
 * inflation and kept in public fields for the code that fills the row.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nd.commplatform.res.AppResourceIds;

public class NdFriendSectionListItem extends RelativeLayout {
	
	public NdFriendSectionHeader mHeader;
	public NdUserListItem mItem;

	public NdFriendSectionListItem(Context context) {
		super(context);
	}
	
	public NdFriendSectionListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdFriendSectionListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init() {
		// The casts require the layout to use NdFriendSectionHeader and NdUserListItem under these
		// ids; any other view type throws ClassCastException here.
		mHeader = (NdFriendSectionHeader) findViewById(AppResourceIds.id.nd_include_friend_section_list_item_layout_header);
		mItem = (NdUserListItem) findViewById(AppResourceIds.id.nd_include_friend_section_list_item_layout_item);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
}
