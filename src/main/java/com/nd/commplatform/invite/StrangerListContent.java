/*
 * Shows a paged list of strangers for an app and lets the user send a friend request from an item.
 * sendAppId stores the app id in ViewParams under key 118 and shows page 105. configureFrameView
 * restores that id, and _initContent attaches and starts a ListPagingHelper with this class as its
 * delegate. loadPage fetches a page through PlatformFacade only when the app id is nonzero,
 * rewrites each nickname with DeviceInfo2.formatNickname, and hands the page to the helper.
 */
package com.nd.commplatform.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.list.ItemInfoProvider;
import com.nd.commplatform.list.ListDataDelegate;
import com.nd.commplatform.list.ListDataStore;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.list.ListPagingHelper;
import com.nd.commplatform.list.PurchaseDialog;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class StrangerListContent extends NdFrameInnerContent implements
		ListDataDelegate<NdStrangerUserInfo> {

	/**
	 * pageSizeHolder is shared with the helper through attach, and loadPage reads its page size
	 * for each request.
	 */
	private ListView listView;
	private ListPagingHelper<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo> pageLoader = new ListPagingHelper<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo>();
	private ListDataStore<NdStrangerUserInfo> pageSizeHolder = new ListDataStore<NdStrangerUserInfo>();

	/**
	 * Stays 0 until restoreAppId finds params. loadPage does nothing while it is 0.
	 */
	private int appId;

	/**
	 * The "appId" key and the 118 params id must match what restoreAppId reads.
	 */
	public static void sendAppId(int appId) {
		ViewParams viewParams = new ViewParams(118);
		viewParams.putParam("appId", Integer.valueOf(appId));
		FrameManager.showPage(105, viewParams);
	}

	// Replaces each user's nickname with its formatted form
	private NdPageList<NdStrangerUserInfo> decorateNicknames(
			NdPageList<NdStrangerUserInfo> pageList) {
		// A null page or a null list is returned as is, so the helper still receives the callback
		// status.
		if (pageList == null) {
			return pageList;
		}
		List<NdStrangerUserInfo> users = pageList.getList();
		if (users == null) {
			return pageList;
		}

		// Each user's base info is changed in place, and the same page object is returned.
		for (int i = 0, len = users.size(); i < len; i++) {
			NdStrangerUserInfo user = users.get(i);
			user.getBaseUserInfo()
					.setNickName(
							DeviceInfo2.formatNickname(user.getBaseUserInfo()
									.getUin(), user.getBaseUserInfo()
									.getNickName()));
		}
		return pageList;
	}

	/**
	 * Reads and removes the params stored under 118. The removal is unconditional, so a later open
	 * without params keeps the previous appId field value.
	 */
	private void restoreAppId() {
		ViewParams viewParams = FrameManager
				.getParams(118);
		if (viewParams != null) {
			appId = (Integer) viewParams.getParam("appId");
		}
		FrameManager.removeParams(118);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(AppResourceIds.Layout.LIST_VIEW, null,
				false);
		return listView;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean bChanged, int layoutState) {
		// Attaches and starts the helper only when bChanged is set. Unlike the achievement list,
		// the arguments are not restored here.
		if (bChanged) {
			pageLoader.attach(super.getContext(), listView, this, pageSizeHolder);
			pageLoader.start();
		}
	}

	@Override
	protected void configureFrameView() {
		final Context context = super.getContext();
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = context.getString(AppResourceIds.StringIds.STRANGER_LIST_TITLE);

		mRightBtnEnable = false;
		mRightBtnTxt = null;
		mRightAction = null;
		mIsBottomBarEnable = true;
		mIsContentScroll = false;

		// The app id is restored here, and it must be set before the helper's first loadPage, or
		// that page is skipped.
		restoreAppId();
	}

	public StrangerListContent(Context context) {
		super(context);
	}

	public StrangerListContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindLoadingView(View view) {
		((NdListBlankView) view)
				.setLoadingDefaultHint(AppResourceIds.BackgroundRes.LOADING_HINT);
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		NdListBlankView view = (NdListBlankView) inflater.inflate(
				AppResourceIds.Layout.LIST_BLANK, null);
		return view;
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		NdListViewFooter footer = (NdListViewFooter) inflater.inflate(
				AppResourceIds.Layout.LIST_FOOTER, null);
		return footer;
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		NdUserListItem item = (NdUserListItem) inflater.inflate(
				AppResourceIds.Layout.USER_LIST_ITEM, null);
		return item;
	}

	@Override
	public ListItemHolder createViewHolder(View view) {
		NdUserListItem item = (NdUserListItem) view;
		final PurchaseDialog<NdStrangerUserInfo> holder = new PurchaseDialog<NdStrangerUserInfo>(
				item, new ItemInfoProvider<NdStrangerUserInfo>() {

					@Override
					public String getName() {
						// Name, uin and checksum come from the stranger's base user info. The
						// content line is built by DeviceInfo2.formatContent from the whole item.
						return mWrapperData.getBaseUserInfo().getNickName();
					}

					@Override
					public String getUin() {
						return mWrapperData.getBaseUserInfo().getUin();
					}

					@Override
					public String getContent() {
						return DeviceInfo2.formatContent(getContext(),
								mWrapperData);
					}

					@Override
					public String getChecksum() {
						return mWrapperData.getBaseUserInfo().getCheckSum();
					}

					@Override
					public void setChecksum(String checksum) {
						// Writes the checksum back onto the base user info, so the updated value
						// stays with that item.
						mWrapperData.getBaseUserInfo().setCheckSum(checksum);
					}
				});
		return holder;
	}

	@Override
	public void bindBlankView(View view, int position) {
		((NdListBlankView) view)
				.setNoDataHint(AppResourceIds.StringIds.NO_DATA_HINT);
	}

	@Override
	public void setFooterBusy(View view, int bMore, int pageNum, boolean bBusy) {
		((NdListViewFooter) view).setBusy(bBusy);
	}

	@Override
	public void resetItemHolder(ListItemHolder holder) {
		// A recycled holder is reset, then refreshed.
		PurchaseDialog<NdStrangerUserInfo> holderImpl = (PurchaseDialog<NdStrangerUserInfo>) holder;
		holderImpl.reset();
		holderImpl.refresh();
	}

	@Override
	public void loadPage(int pageIndex) {
		// With appId 0 no request is made and onPageLoaded is never called for this page.
		if (appId != 0) {
			PlatformFacade facade = PlatformFacade.instance();

			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callBackFriendList = new NdCallbackListener<NdPageList<NdStrangerUserInfo>>() {

				@Override
				public void callback(int status,
						NdPageList<NdStrangerUserInfo> value) {
					// Nicknames are rewritten before the helper sees the page, so bound items show
					// the formatted names.
					pageLoader.onPageLoaded(status, decorateNicknames(value));
				}
			};

			NdPagination pagination = new NdPagination();
			// The helper's index is shifted by one for the request, so pageIndex 0 is requested as
			// page 1.
			pagination.setPageIndex(pageIndex + 1);
			pagination.setPageSize(pageSizeHolder.getPageSize());

			// The callback is registered through add before the request is issued.
			add(callBackFriendList);
			facade.loadStrangers(appId, pagination,
					super.getContext(), callBackFriendList);
		}
	}

	@Override
	public void bindItem(ListItemHolder holder, NdStrangerUserInfo itemData) {
		PurchaseDialog<NdStrangerUserInfo> holderImpl = (PurchaseDialog<NdStrangerUserInfo>) holder;
		holderImpl.reset();
		// Clears old state before binding the new stranger.
		holderImpl.bind(itemData);
	}

	@Override
	public void onItemClick(NdStrangerUserInfo itemData,
			ListItemHolder viewHolder) {
		// Sends a friend request for the clicked user's uin only when logged in. Otherwise the
		// click does nothing.
		if (PlatformFacade.instance().isLoggedIn())
			FriendActions.FriendActionHelper.requestFriend(itemData
					.getBaseUserInfo().getUin());
	}

}
