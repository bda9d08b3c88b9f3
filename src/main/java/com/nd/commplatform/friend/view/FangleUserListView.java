/*
 * Shows the paged activity list of one user, whose uin, nickname and checksum arrive as frame
 * parameters stored by sendFriendInfo before the page opens. On restore, loadArguments reads and
 * clears those parameters, and the paging helper is attached to the list with this class as its
 * delegate. The first load starts only when a uin arrived. Each loadPage call queries the platform
 * for one page, stamps every returned entry with the stored user details, converts the entries to
 * AddresserData and hands them to the paging helper.
 */
package com.nd.commplatform.friend.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.list.FangleUserHolder;
import com.nd.commplatform.list.ListDataDelegate;
import com.nd.commplatform.list.ListDataStore;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.list.ListPagingHelper;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.uap.DynamicListHelper;
import com.nd.commplatform.uap.model.AddresserData;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserFangleExtItem;

import java.util.List;

public class FangleUserListView extends NdFrameInnerContent implements ListDataDelegate<AddresserData> {
	
	/**
	 * Keys shared by sendFriendInfo when storing the parameters and by loadArguments when reading
	 * them back.
	 */
	private static final String UIN_KEY = "Uin";
	private static final String NAME_KEY = "Name";
	private static final String CHECK_KEY = "check";
	
	private ListView listView;
	private String uin;
	private String nickName;
	private String checksum;

	protected ListPagingHelper<NdPageList<AddresserData>, AddresserData> pageLoader = 
			new ListPagingHelper<NdPageList<AddresserData>, AddresserData>();
	
	private ListDataStore<AddresserData> 
		adapterHelper = new ListDataStore<AddresserData>();
	
	public FangleUserListView(Context context) {
		super(context);
	}

	/**
	 * Stores the details under the same parameter id that loadArguments reads, then opens the page
	 * that hosts this view.
	 */
	public static void sendFriendInfo(String uin, String name, String check) {
		ViewParams viewParams = new ViewParams(3015);
		viewParams.putParam(UIN_KEY, uin);
		viewParams.putParam(NAME_KEY, name);		
		viewParams.putParam(CHECK_KEY, check);
		
		FrameManager.showPage(121, viewParams);		
	}
	
	/**
	 * Overwrites the checksum, nickname and uin of each entry in place with those of the user
	 * being viewed; a null page or null list leaves nothing to do.
	 */
	private void fillDynamicInfo(NdPageList<DynamicInfo> dynamicInfoList) {
		if (dynamicInfoList != null) {
			List<DynamicInfo> infoList = dynamicInfoList.getList();
			if (infoList != null) {
				int size = infoList.size();
				for (int i = 0; i < size; i++) {
					DynamicInfo dynamicInfo = infoList.get(i);
					dynamicInfo.setChecksum(checksum);
					dynamicInfo.setNickName(nickName);
					dynamicInfo.setUin(uin);
				}
			}
		}
	}
	
	/**
	 * Parameters are removed even when none were found, so a second read finds nothing; missing
	 * parameters leave the fields null.
	 */
	private void loadArguments() {
		ViewParams viewParams = FrameManager.getParams(3015);
		if (viewParams != null) {
			uin = (String)viewParams.getParam(UIN_KEY);
			nickName = (String)viewParams.getParam(NAME_KEY);
			checksum= (String)viewParams.getParam(CHECK_KEY);
		}
		FrameManager.removeParams(3015);
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(AppResourceIds.layout.list_footer, null);
	}

	@Override
	public ListItemHolder createItemHolder(View itemView) {
		FangleUserHolder<AddresserData> itemHolder = new FangleUserHolder<AddresserData>((NdUserFangleExtItem) itemView, 
				DynamicListHelper.createListItemCallbacks());
		return itemHolder;
	}
	
	@Override
	public void onItemClick(AddresserData data, ListItemHolder holder) {
		DynamicListHelper.handleItemClick(data);
	}
	
	/**
	 * Every request from loadPage goes through this protected step, which a subclass can override
	 * to query differently while keeping paging and conversion.
	 */
	protected void queryDynamicList(String uin, NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<DynamicInfo>> listViewCallbackListener) {
		
		PlatformFacade platformFacade = PlatformFacade.getInstance();
		platformFacade.getUserDynamics(uin, pagination, context, listViewCallbackListener);
	}
	

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(AppResourceIds.layout.list_blank, null);
	}

	@Override
	public void initBlankView(View blankView) {
		((NdListBlankView) blankView).setLoadingDefaultHint(AppResourceIds.drawable.loading_hint);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdUserFangleExtItem) inflater.inflate(AppResourceIds.layout.user_fangle_item, null);
	}

	@Override
	public void bindFooterView(View footerView, int adapterOffset, int loadedCount,
			boolean isBusy) {
		((NdListViewFooter) footerView).setBusy(isBusy);
	}

	@Override
	public void bindBlankView(View blankView, int status) {
		((NdListBlankView) blankView).setNoDataHint(AppResourceIds.string.no_dynamics);
	}

	@Override
	public void bindItem(ListItemHolder holder, AddresserData data) {
		((FangleUserHolder<AddresserData>) holder).bindItem(data);
	}

	@Override
	public void recycleHolder(ListItemHolder holder) {
		((FangleUserHolder<?>) holder).clearItem();
	}

	@Override
	public void loadPage(final int page) {
		
		// Registered with add before the request is sent. The result is stamped with the viewed
		// user's details before conversion, so every row carries that user.
		NdCallbackListener<NdPageList<DynamicInfo>> listViewCallbackListener = new NdCallbackListener<NdPageList<DynamicInfo>>() {
			
			@Override
			public void callback(int status, NdPageList<DynamicInfo> t) {
				fillDynamicInfo(t);
				pageLoader.onPageResult(
						status, 
						DynamicListHelper.toAddresserList(t, listView.getContext()));
			}
		};
		add(listViewCallbackListener);
		
		NdPagination pagination = new NdPagination();
		// The helper's pages are zero-based but the request is one-based, so page 0 asks for index
		// 1.
		pagination.setPageIndex(page + 1);
		pagination.setPageSize(adapterHelper.getPageSize());
		queryDynamicList(uin, pagination, super.getContext(), listViewCallbackListener);
	}

	@Override
	protected void _initContent(boolean isRestore, int count) {
		// Only a restore reads arguments and attaches the pager; without a uin the list is
		// attached but never refreshed.
		if (isRestore) {
			loadArguments();
			
			pageLoader.attach(super.getContext(), listView, this, adapterHelper);
			
			if (uin != null) {
				pageLoader.refresh();
			}
		}
	}
	
	@Override
	protected View inflate(LayoutInflater layoutInflater) {
		// The inflated layout root is the ListView itself, so it serves as both the content view
		// and the list.
		listView = (ListView) layoutInflater.inflate(AppResourceIds.layout.fangle_list, null, false);
		return listView;
	}
	
	@Override
	protected void initView(View parentView) {
		
	}
	
	@Override
	protected void configureFrameView() {
		Context context = super.getContext();
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = context.getString(AppResourceIds.string.user_dynamics_title);
		mRightBtnEnable = false;
		mRightBtnTxt = null;
		mRightAction = null;
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}
}
