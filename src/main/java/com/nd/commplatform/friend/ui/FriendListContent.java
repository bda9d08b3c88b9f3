/*
 * On a forced init it clears the collected friends and requests pages of PAGE_SIZE from
 * getAllFriends, starting at page 1. Each reply turns its friends into FriendInfo entries appended
 * to one list. The callback asks for the next page until the list reaches the reported total or a
 * page comes back empty. Only then, or after an error, is the whole array handed to the panel,
 * which sorts and sections it. A tap on a row opens that friend's user page.
 */
package com.nd.commplatform.friend.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.friend.NdFriendSectionPanel;
import com.nd.commplatform.friend.view.SearchFriendView;
import com.nd.commplatform.model.FriendInfo;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend tab (2): all friends, sectioned by initial; a tap shows the friend, the right button
 * finds new friends.
 */
public class FriendListContent extends NdFrameInnerContent {

	/**
	 * Page size of each request; the stop test means 120 friends take 3 requests, since after
	 * pages of 50, 100 and 120 only 120 is no longer below the total.
	 */
	private static final int PAGE_SIZE = 50;

	private NdFriendSectionPanel panel;

	/**
	 * Collects every page of one load; cleared only at the start of a forced init.
	 */
	private final List<FriendInfo> friends = new ArrayList<FriendInfo>();

	public FriendListContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		panel = (NdFriendSectionPanel) inflater.inflate(AppResourceIds.Layout.friend_panel, null);
		return panel;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.string.nd_strFriend);
		mRightBtnEnable = true;
		mRightBtnTxt = getContext().getString(AppResourceIds.string.search);
		mRightAction = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFriendView.setSearchType(SearchFriendView.SEARCH_TYPE_ONE);
			}
		};
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
		panel.init();
		panel.setOnChoiceListItem(new NdFriendSectionPanel.OnChoiceListItem() {
			@Override
			public void onChoiceListItem(FriendInfo friend) {
				FriendActions.lookup(friend.getUin());
			}
		});
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// Only forced inits reload; coming back to the tab keeps what the panel already has.
		if (force) {
			friends.clear();
			loadPage(1);
		}
	}

	/**
	 * Loads every page of friends, then hands them to the panel.
	 */
	private void loadPage(final int page) {
		NdCallbackListener<NdPageList<NdFriendUserInfo>> callback = new NdCallbackListener<NdPageList<NdFriendUserInfo>>() {
			@Override
			public void callback(int status, NdPageList<NdFriendUserInfo> result) {
				notifyLoadStatus(false);
				// An error shows a message but still falls through, so the panel gets whatever
				// pages arrived before it.
				if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
				}
				if (status == 0 && result != null && result.getList() != null) {
					for (NdFriendUserInfo info : result.getList()) {
						FriendInfo friend = new FriendInfo(info.getBaseUserInfo().getUin(),
								info.getBaseUserInfo().getNickName(), null);
						friend.setEmotion(info.getEmotion());
						friend.setCheckSum(info.getBaseUserInfo().getCheckSum());
						friends.add(friend);
					}
					// The empty-page test ends the chain when the total exceeds what the server
					// returns; for example, a total of 60 with an empty page 2 stops at 50
					// friends.
					if (!result.getList().isEmpty() && friends.size() < result.getTotalCount()) {
						loadPage(page + 1);
						// Returns without touching the panel, so the panel is updated once, after
						// the last page.
						return;
					}
				}
				panel.updateFriendList(friends.toArray(new FriendInfo[friends.size()]));
			}
		};
		add(callback);
		notifyLoadStatus(true);
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(page);
		pagination.setPageSize(PAGE_SIZE);
		PlatformFacade.getInstance().getAllFriends(pagination, getContext(), callback);
	}
}
