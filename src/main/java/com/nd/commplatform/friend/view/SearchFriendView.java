/*
 * Lets the user search for strangers by keyword and add one as a friend with a tap. setSearchType
 * stores the requested type as a frame parameter and opens the page. On restore, initSearchType
 * reads and clears that parameter, maps it to the request type and picks the title. The paging
 * helper calls loadPage, which sends the search box text with that type, passes the result through
 * resolveNickNames and hands it back. The title bar's search button resets the helper when a new
 * trimmed keyword is entered.
 */
package com.nd.commplatform.friend.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.list.ListDataDelegate;
import com.nd.commplatform.list.ListDataStore;
import com.nd.commplatform.list.ListItemCallbacks;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.list.ListPagingHelper;
import com.nd.commplatform.list.PurchaseDialog;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class SearchFriendView extends NdFrameInnerContent implements 
ListDataDelegate<NdStrangerUserInfo> {
	
	private static final String TAG = "NdNormalSearchFriendView";
	/**
	 * Parameter key for the public type, 0 or 1, that setSearchType stores and initSearchType
	 * reads.
	 */
	public static final String SEARCH_TYPE_KEY = "NormalSearchType";
	
	public static final int SEARCH_TYPE_ZERO = 0;
	public static final int SEARCH_TYPE_ONE = 1;
	
	private ListView listView;
	private EditText searchInput;
	/**
	 * The last keyword that reset the pager; it is compared against the trimmed box text, so
	 * pressing search again with the same keyword does nothing.
	 */
	private String lastKeyword = "";
	private int searchType;
	
	private ListPagingHelper<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo> pageLoader = 
			new ListPagingHelper<NdPageList<NdStrangerUserInfo>, NdStrangerUserInfo>();
	
	private ListDataStore<NdStrangerUserInfo> adapterHelper = new ListDataStore<NdStrangerUserInfo>();

	public SearchFriendView(Context context) {
		super(context);
	}

	/**
	 * Replaces each entry's nickname in place with DeviceInfo2.resolveNickName of its uin and
	 * nickname, and returns the same list; a null page or null list passes through unchanged.
	 */
	private NdPageList<NdStrangerUserInfo> resolveNickNames(NdPageList<NdStrangerUserInfo> pageList) {
		if (pageList != null) {
			List<NdStrangerUserInfo> data = pageList.getList();
			if (data != null) {
				int size = data.size();
				for (int i = 0; i < size; i++) {
					NdStrangerUserInfo userInfo = data.get(i);
					userInfo.getBaseUserInfo().setNickName(
							DeviceInfo2.resolveNickName(
									userInfo.getBaseUserInfo().getUin(), 
									userInfo.getBaseUserInfo().getNickName()));
				}
			}
		}
		return pageList;
	}
	
	/**
	 * Values other than the two public types are ignored, and no page is shown.
	 */
	public static void setSearchType(final int type) {
		if (type == SEARCH_TYPE_ZERO || type == SEARCH_TYPE_ONE) {
			ViewParams viewParams = new ViewParams(3001);
			viewParams.putParam(SEARCH_TYPE_KEY, type);
			FrameManager.showPage(3003, viewParams);
		}
	}
	
	private void initSearchType() {
		// Falls back to SEARCH_TYPE_ONE when no parameter or no stored type is found.
		int type = SEARCH_TYPE_ONE;
		
		ViewParams params = FrameManager.getParams(3001);
		if (params != null) {
			Integer intObj = (Integer) params.getParam(SEARCH_TYPE_KEY);
			if (intObj != null) {
				type = intObj;
			}
			// Cleared after reading, so a later setup uses the default unless setSearchType runs
			// again.
			FrameManager.removeParams(3001);
		}
		
		// Maps the public search type to the type sent with the search request
		if (SEARCH_TYPE_ZERO == type) {
			searchType = 1;
		} else if (SEARCH_TYPE_ONE == type) {
			searchType = 2;
		} else {
			searchType = 2;
		}

		// The title follows the mapped type: public type 0 gives request type 1 and title one,
		// while 1 or any other value gives 2 and title two.
		if (2 == searchType) {
			mTitle = super.getContext().getString(AppResourceIds.string.search_title_type_two);
		} else if (1 == searchType){
			mTitle = super.getContext().getString(AppResourceIds.string.search_title_type_one);
		}
		notifyTitleBarStatus();
	}
	
	@Override
	public View createItemView(LayoutInflater inflater) {
		NdUserListItem itemView = (NdUserListItem) inflater
				.inflate(AppResourceIds.layout.user_list_item, null);
		itemView.setBackgroundResource(AppResourceIds.color.user_list_item_bg);
		return itemView;
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(AppResourceIds.layout.list_blank, null);
	}

	@Override
	public ListItemHolder createItemHolder(View itemView) {
		
		// The row callbacks read everything from the wrapped stranger's base user info; the
		// content line comes from DeviceInfo2.getUserDescription.
		PurchaseDialog<NdStrangerUserInfo> itemHolder = new PurchaseDialog<NdStrangerUserInfo>(
				(NdUserListItem) itemView,
				new ListItemCallbacks<NdStrangerUserInfo>() {

					@Override
					public String getContent() {
						NdStrangerUserInfo userInfo = mWrapperData;
						return DeviceInfo2.getUserDescription(SearchFriendView.this.getContext(), userInfo);
					}

					@Override
					public String getChecksum() {
						return mWrapperData.getBaseUserInfo().getCheckSum();
					}

					@Override
					public String getName() {
						return mWrapperData.getBaseUserInfo().getNickName();
					}

					@Override
					public String getUin() {
						return mWrapperData.getBaseUserInfo().getUin();
					}

					@Override
					public void setChecksum(String checksum) {
						NdStrangerUserInfo sa = mWrapperData;
						sa.getBaseUserInfo().setCheckSum(checksum);
					}
				});

		return itemHolder;
	}
	
	@Override
	public void onItemClick(NdStrangerUserInfo data, ListItemHolder holder) {
		// A tap does not open details; it goes straight to an add-friend request for the row's
		// uin.
		FriendActionHelper.addFriend(data.getBaseUserInfo().getUin());
	}

	@Override
	public void initBlankView(View blankView) {
		((NdListBlankView) blankView).setLoadingDefaultHint(0);
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(AppResourceIds.layout.list_footer, null);
	}

	@Override
	public void bindFooterView(View footerView, int adapterOffset, int loadedCount,
			boolean isBusy) {
		((NdListViewFooter) footerView).setBusy(isBusy);
	}

	@Override
	public void bindBlankView(View blankView, int status) {
		((NdListBlankView) blankView).setNoDataHint(AppResourceIds.string.no_search_result);
	}

	@Override
	public void bindItem(ListItemHolder holder, NdStrangerUserInfo data) {
		((PurchaseDialog<NdStrangerUserInfo>) holder).setItem(data);
	}

	@Override
	public void recycleHolder(ListItemHolder holder) {
		((PurchaseDialog<?>) holder).clearItem();
	}

	@Override
	public void loadPage(final int page) {
		NdCallbackListener<NdPageList<NdStrangerUserInfo>> cb = new NdCallbackListener<NdPageList<NdStrangerUserInfo>>() {

			@Override
			public void callback(int status, NdPageList<NdStrangerUserInfo> t) {
				// Nicknames are resolved before the helper sees the page, so bound rows show the
				// resolved names.
				pageLoader.onPageResult(
						status, 
						resolveNickNames(t));
			}
		};
		add(cb);
		
		PlatformFacade platformFacade = PlatformFacade.getInstance();
		NdPagination pagination = new NdPagination();
		// The helper's pages are zero-based but the request is one-based, so page 2 asks for index
		// 3.
		pagination.setPageIndex(page + 1);
		pagination.setPageSize(adapterHelper.getPageSize());
		// The query uses the box's current text as typed, not lastKeyword.
		platformFacade.searchFriends(searchInput.getText().toString(), searchType, pagination, super.getContext(), cb);
	}

	@Override
	protected void _initContent(boolean isRestore, int count) {
		// Only a restore reads the type and attaches the pager; every setup clears focus from the
		// search box and hides the keyboard.
		if (isRestore) {
			initSearchType();
			pageLoader.attach(super.getContext(), listView, this, adapterHelper);
		}
		searchInput.clearFocus();
		FrameManager.hideKeyboard();
	}
	
	@Override
	protected View inflate(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(AppResourceIds.layout.search_friend, null, false);
	}
	
	@Override
	protected void initView(View parentView) {
		searchInput = (EditText) parentView
				.findViewById(AppResourceIds.id.search_input);
		// Seeds lastKeyword with any text the layout starts with.
		lastKeyword = searchInput.getText().toString();
		listView = (ListView) parentView
				.findViewById(AppResourceIds.id.search_list);
		
		
		parentView.setBackgroundResource(AppResourceIds.drawable.search_friend_bg);
	}
	
	@Override
	protected void configureFrameView() {
		Context context = super.getContext();
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = true;
		mRightBtnTxt = context.getString(AppResourceIds.string.search);
		mRightAction = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input only shows a toast. Otherwise the trimmed keyword
				// resets the pager only when it differs from lastKeyword. For example, with
				// lastKeyword "" and input " bob ", the pager resets and "bob" is stored; pressing
				// search again with "bob" changes nothing.
				String text = searchInput.getText().toString();
				if (text == null || "".equals(text
						.trim())) {
					Toast.makeText(SearchFriendView.this.getContext(),
							AppResourceIds.string.search_keyword_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					String keyword = text.trim();
					if (!"".equals(keyword) && !lastKeyword
							.equals(keyword)) {
						pageLoader.reset();
						lastKeyword = keyword;
					}
				}
			}
		};
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}
}
