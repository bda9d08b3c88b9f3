/*
 * Shows a paged list of achievements for one user and app. A caller stores the user id and app id
 * in ViewParams under key 3007 and opens page 106, either from a Context through the control
 * center or by switching the current frame. When the content first initialises, restoreRequestArgs
 * reads those values and then removes them. It then attaches a ListPagingHelper with this class as
 * the ListDataDelegate and starts it. The class supplies the list's views, item holders and
 * binding, and its loadPage fetches each page through PlatformFacade and hands the result back to
 * the helper.
 */
package com.nd.commplatform.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.list.AchievementItemHolder;
import com.nd.commplatform.list.ItemInfoProvider;
import com.nd.commplatform.list.ListDataDelegate;
import com.nd.commplatform.list.ListDataStore;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.list.ListPagingHelper;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

public class AchievementListContent extends NdFrameInnerContent implements
		ListDataDelegate<NdAppAchieveInfo> {

	/**
	 * Keys for the uin and appId entries in the ViewParams. Both sendAchievementRequest variants
	 * write them and restoreRequestArgs reads them, so all three must use the same keys.
	 */
	private static final String uinKey = "Uin";
	private static final String appKey = "App";
	
	private ListView listView;
	/**
	 * pageLoader drives the paging. pageSizeHolder goes to attach, and loadPage also reads its
	 * page size for each request.
	 */
	private ListPagingHelper<NdPageList<NdAppAchieveInfo>, NdAppAchieveInfo> pageLoader = new ListPagingHelper<NdPageList<NdAppAchieveInfo>, NdAppAchieveInfo>();
	private ListDataStore<NdAppAchieveInfo> pageSizeHolder = new ListDataStore<NdAppAchieveInfo>();

	private String uin;
	/**
	 * Defaults to the running app's id. restoreRequestArgs overwrites it whenever params were
	 * sent, and falls back to the same default if the App entry is absent.
	 */
	private int appId = PlatformFacade.instance().getAppId();

	/**
	 * The params are stored under 3007 before page 106 is opened, because the new content reads
	 * them in _initContent. This variant needs a Context because it goes through the control
	 * center.
	 */
	public static void sendAchievementRequest(Context context, String uin,
			int appId) {
		ViewParams viewParams = new ViewParams(
				3007);
		viewParams.putParam(uinKey, uin);
		viewParams.putParam(appKey,
				Integer.valueOf(appId));
		FrameManager.openControlCenter(context,
				-1, 106,
				viewParams);
	}

	/**
	 * This is the same handoff as the Context variant, but it switches the frame already on screen
	 * with showPage, so no Context is needed.
	 */
	public static void sendAchievementRequest(String uin, int appId) {
		ViewParams viewParams = new ViewParams(
				3007);
		viewParams.putParam(uinKey, uin);
		viewParams.putParam(appKey,
				Integer.valueOf(appId));
		FrameManager.showPage(106, viewParams);
	}

	/**
	 * Reads uin and appId from the params stored under 3007. If no params exist, both fields keep
	 * their current values. uin stays null if the sender passed null.
	 */
	private void restoreRequestArgs() {
		ViewParams viewParams = FrameManager
				.getParams(3007);
		if (viewParams != null) {
			uin = (String) viewParams.getParam(uinKey);
			Integer tempAppId = (Integer) viewParams.getParam(appKey);
			if (tempAppId != null) {
				appId = tempAppId.intValue();
			} else {
				appId = PlatformFacade.instance().getAppId();
			}
		}
		// Removal happens whether or not params were found, so a later open that sends none does
		// not reread old values.
		FrameManager.removeParams(3007);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(AppResourceIds.Layout.LIST_VIEW,
				null, false);
		return listView;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean bChanged, int layoutState) {
		// Runs only when bChanged is set. The arguments are restored before attach and start
		// because loadPage reads uin and appId.
		if (bChanged) {
			restoreRequestArgs();
			pageLoader.attach(super.getContext(), listView, this, pageSizeHolder);
			pageLoader.start();
		}
	}

	@Override
	protected void configureFrameView() {
		final Context context = super.getContext();
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = context
				.getString(AppResourceIds.StringIds.ACHIEVEMENT_LIST_TITLE);

		mRightBtnEnable = false;
		mRightBtnTxt = null;
		mRightAction = null;
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	public AchievementListContent(Context context) {
		super(context);
	}

	public AchievementListContent(Context context, AttributeSet attrs) {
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
		final AchievementItemHolder holder = new AchievementItemHolder(
				item,
				new ItemInfoProvider<NdAppAchieveInfo>() {

					@Override
					public String getName() {
						// Maps the achievement onto the holder's generic name, uin, content and
						// checksum slots. getUin returns the achievement id, not a user uin.
						return mWrapperData.getAchievementName();
					}

					@Override
					public String getUin() {
						return mWrapperData.getAchievementId();
					}

					@Override
					public String getContent() {
						return mWrapperData.getDescription();
					}

					@Override
					public String getChecksum() {
						return mWrapperData.getCheckSum();
					}

					@Override
					public void setChecksum(String checksum) {
						// Writes the checksum back onto the achievement object, so the updated
						// value stays with that item's data.
						mWrapperData.setCheckSum(checksum);
					}

				});
		return holder;
	}

	@Override
	public void bindBlankView(View view, int position) {
		((NdListBlankView) view)
				.setNoDataHint(AppResourceIds.StringIds.ACHIEVEMENT_NO_DATA_HINT);
	}

	@Override
	public void setFooterBusy(View view, int bMore, int pageNum, boolean bBusy) {
		((NdListViewFooter) view).setBusy(bBusy);
	}

	@Override
	public void resetItemHolder(ListItemHolder holder) {
		// A recycled holder is reset, then refreshed.
		AchievementItemHolder holderImpl = (AchievementItemHolder) holder;
		holderImpl.reset();
		holderImpl.refresh();
	}

	@Override
	public void loadPage(int pageIndex) {
		PlatformFacade facade = PlatformFacade.instance();

		NdCallbackListener<NdPageList<NdAppAchieveInfo>> callback = new NdCallbackListener<NdPageList<NdAppAchieveInfo>>() {

			@Override
			public void callback(int status,
					NdPageList<NdAppAchieveInfo> value) {
				// Passes status and page straight to the helper. There is no status check here, so
				// failures are the helper's to handle.
				pageLoader.onPageLoaded(status, value);
			}
		};
		// The callback is registered through add before the request is issued.
		add(callback);
		NdPagination pagination = new NdPagination();
		// The helper's index is shifted by one for the request, so pageIndex 0 is requested as
		// page 1 and pageIndex 2 as page 3.
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(pageSizeHolder.getPageSize());
		facade.loadAchievements(pagination, appId,
				uin, super.getContext(), callback);
	}

	@Override
	public void bindItem(ListItemHolder holder, NdAppAchieveInfo itemData) {
		AchievementItemHolder holderImpl = (AchievementItemHolder) holder;
		holderImpl.reset();
		// Clears old state before binding the new achievement. The false flag is passed as bind's
		// second argument.
		holderImpl.bind(itemData, false);
	}

	@Override
	public void onItemClick(NdAppAchieveInfo itemData,
			ListItemHolder viewHolder) {
		// Passes the uin of the user whose list is shown, not any value from the clicked item.
		AchievementLauncher.openAchievement(itemData, uin);
	}


}
