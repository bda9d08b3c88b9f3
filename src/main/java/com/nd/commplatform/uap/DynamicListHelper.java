/*
 * Static glue between feed data and the activity pages. toAddresserList converts a page of
 * DynamicInfo into a page of AddresserData, keeping its paging data. createListItemCallbacks lets
 * list rows read the wrapped entry. handleItemClick decides which page a tapped entry opens.
 */
package com.nd.commplatform.uap;

import android.content.Context;

import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.list.FangleUserHolder;
import com.nd.commplatform.uap.addresser.NdActivityAddresserDetail;
import com.nd.commplatform.uap.addresser.NdActivityAddresserInfo;
import com.nd.commplatform.uap.addresser.NdActivityAddresserList;
import com.nd.commplatform.uap.model.AddresserData;
import com.nd.commplatform.uap.model.AddresserGroupData;
import com.nd.commplatform.uap.model.AddresserItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a user's activity feed into entries for the activity pages and opens the page an entry
 * needs.
 */
public class DynamicListHelper {

	public static FangleUserHolder.TimedItemCallbacks<AddresserData> createListItemCallbacks() {
		// Every getter reads through mWrapperData, the entry this callback wraps. setChecksum
		// writes back into that entry's DynamicInfo, so the new checksum stays with the entry.
		return new FangleUserHolder.TimedItemCallbacks<AddresserData>() {
			@Override
			public String getName() {
				return mWrapperData.getUserInfo().getNickName();
			}

			@Override
			public String getUin() {
				return mWrapperData.getUserInfo().getUin();
			}

			@Override
			public CharSequence getContent() {
				return mWrapperData.getTitle();
			}

			@Override
			public String getChecksum() {
				return mWrapperData.getUserInfo().getChecksum();
			}

			@Override
			public void setChecksum(String checksum) {
				mWrapperData.getUserInfo().setChecksum(checksum);
			}

			@Override
			public String getTime() {
				// The row's time is the entry's subtitle, which AddresserData takes from the send
				// time.
				return mWrapperData.getSubtitle();
			}
		};
	}

	/**
	 * An entry with one contact or item opens the detail page, one with several contacts the list
	 * page, any other entry the info page.
	 */
	public static void handleItemClick(AddresserData data) {
		// AddresserGroupData is tested first. Its constructor adds exactly one contact, so the
		// list page is reached only if more contacts are added to getContacts later. Zero or one
		// contact goes to the detail page.
		if (data instanceof AddresserGroupData) {
			if (((AddresserGroupData) data).getContacts().size() > 1) {
				NdActivityAddresserList.openAddresserList(data);
			} else {
				NdActivityAddresserDetail.openAddresserDetail(data);
			}
		} else if (data instanceof AddresserItemGroup) {
			NdActivityAddresserDetail.openAddresserDetail(data);
		} else {
			NdActivityAddresserInfo.openAddresser(data);
		}
	}

	public static NdPageList<AddresserData> toAddresserList(NdPageList<DynamicInfo> source,
			Context context) {
		// A null page gives null. A page with a null list gives an empty list, with total count
		// and pagination still copied.
		if (source == null) {
			return null;
		}
		NdPageList<AddresserData> page = new NdPageList<AddresserData>();
		List<AddresserData> list = new ArrayList<AddresserData>();
		if (source.getList() != null) {
			for (DynamicInfo info : source.getList()) {
				// from picks the subclass by type; for example, type 1 becomes AddresserGroupData.
				// The context parameter is not used.
				list.add(AddresserData.from(info));
			}
		}
		page.setList(list);
		page.setTotalCount(source.getTotalCount());
		page.setPagination(source.getPagination());
		return page;
	}
}
