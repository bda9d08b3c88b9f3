/*
 * Shows a paged list of friends to pick for an invitation, then passes the picked friends to the
 * invite message page. On activation it reads the invite text and app id from frame params 117,
 * attaches the paging helper to the list view with this class as its data delegate, and loads the
 * first page. Each page comes from the platform's friend list request and is wrapped into
 * selectable entries. Picks are kept in a sparse array keyed by uin hash, and that array decides
 * whether the title bar's right button is shown. On deactivation the picks are dropped if any of
 * them has become disabled, and the pager is reset.
 */
package com.nd.commplatform.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.list.ListDataDelegate;
import com.nd.commplatform.list.ListDataStore;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.list.ListPagingHelper;
import com.nd.commplatform.list.SelectableItemCallbacks;
import com.nd.commplatform.list.SelectableItemHolder;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdInviteFriendListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendContent extends NdFrameInnerContent implements
		ListDataDelegate<SelectableFriend> {

	private ListView listView;
	private TextView hintView;

	/**
	 * Drives paging for the list view; loadPage hands each fetched page back to it through
	 * onPageLoaded.
	 */
	private ListPagingHelper<NdPageList<SelectableFriend>, SelectableFriend> pageLoader = new ListPagingHelper<NdPageList<SelectableFriend>, SelectableFriend>();
	/**
	 * Supplies the page size that loadPage puts in each request.
	 */
	private ListDataStore<SelectableFriend> pageConfig = new ListDataStore<SelectableFriend>();

	/**
	 * Keyed by the uin's hashCode, so checking the same friend again replaces the entry instead of
	 * adding a second one.
	 */
	private SparseArray<SelectableFriend> selectedItems = new SparseArray<SelectableFriend>();

	private String inviteDesc;

	/**
	 * Default from the facade; replaced when loadInviteArgs finds an "app" param.
	 */
	private int appId = PlatformFacade.getInstance().getAppId();

	public InviteFriendContent(Context context) {
		super(context);
	}

	public InviteFriendContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Opens the control center on page 3008 and stores the text and app id under key 117, where
	 * loadInviteArgs reads them back.
	 */
	public static void startInviteWithContext(Context context,
			String inviteDesc, int appId) {
		ViewParams vp = new ViewParams(117);
		vp.putParam("inviteDesc", inviteDesc);
		vp.putParam("app", Integer.valueOf(appId));
		FrameManager.openControlCenter(context, -1, 3008, vp);
	}

	/**
	 * Same params as startInviteWithContext, but shows the page through FrameManager.showPage
	 * instead of opening the control center.
	 */
	public static void startInvite(String inviteDesc, int appId) {
		ViewParams vp = new ViewParams(117);
		vp.putParam("inviteDesc", inviteDesc);
		vp.putParam("app", Integer.valueOf(appId));
		FrameManager.showPage(3008, vp);
	}

	/**
	 * Acts only when the state changes, so the listener is not rebuilt and the title bar is not
	 * notified again. Disabling only clears the flag, and the old text and action stay in place.
	 * The click handler builds its list from the picks at click time, not when the button is
	 * enabled.
	 */
	private void updateRightButton(boolean enable) {
		if (mRightBtnEnable != enable) {
			mRightBtnEnable = enable;
			if (mRightBtnEnable) {
				mRightBtnTxt = getContext().getString(
						AppResourceIds.Strings.inviteNextButton);
				mRightAction = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InviteMessageContent.startSendInvite(
								getSelectedList(), inviteDesc);
					}
				};
			}
			notifyTitleBarStatus();
		}
	}

	private static NdPageList<SelectableFriend> toFriendPage(
			NdPageList<NdFriendUserInfo> source) {
		return SelectableFriend.wrap(source);
	}

	// at most 10 friends can be selected at once
	private boolean isSelectionFull() {
		return selectedItems.size() >= 10;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(
				AppResourceIds.Layouts.inviteFriendList,
				null);
	}

	@Override
	protected void initView(View view) {
		listView = (ListView) view
				.findViewById(AppResourceIds.Ids.inviteFriendListView);
		hintView = (TextView) view
				.findViewById(AppResourceIds.Ids.inviteHintText);
	}

	@Override
	protected void configureFrameView() {
		final Context context = getContext();

		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = context.getString(
				AppResourceIds.Strings.inviteFriendTitle);
		// Starts hidden; onItemChecked shows it once the first friend is picked.
		mRightBtnEnable = false;

		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	/**
	 * The params are removed even when none were found, so each hand-off is read only once.
	 * Without an "app" param, appId keeps the facade default.
	 */
	private void loadInviteArgs() {
		ViewParams vp = FrameManager
				.getParams(117);
		if (vp != null) {
			inviteDesc = (String) vp.getParam("inviteDesc");
			Integer appIdField = (Integer) vp.getParam("app");
			if (appIdField != null) {
				appId = appIdField.intValue();
			}
		}
		FrameManager.removeParams(117);
	}

	/**
	 * Called only after a successful page reports a total above zero; nothing here hides the hint
	 * again.
	 */
	private void showHintView() {
		if (hintView.getVisibility() == View.GONE) {
			hintView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The message page marks sent friends disabled on the same entry objects, so finding any
	 * disabled pick means an invite went out. In that case the whole selection is dropped and the
	 * button is hidden.
	 */
	private void clearSelectionIfDisabled() {
		boolean checked = false;
		for (int i = 0, l = selectedItems.size(); i < l; ++i) {
			if (selectedItems.valueAt(i).isDisabled()) {
				checked = true;
				break;
			}
		}
		if (checked) {
			selectedItems.clear();
			updateRightButton(false);
		}
	}

	/**
	 * SparseArray.valueAt walks keys in ascending order, so the list follows uin hash order, not
	 * the order the friends were picked.
	 */
	private List<SelectableFriend> getSelectedList() {
		List<SelectableFriend> ret = new ArrayList<SelectableFriend>();
		for (int i = 0, l = selectedItems.size(); i < l; ++i) {
			SelectableFriend e = selectedItems.valueAt(i);
			ret.add(e);
		}
		return ret;
	}

	/************************** ListDataDelegate ****************************/

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(
				AppResourceIds.Layouts.listFooter,
				null);
	}

	@Override
	public ListItemHolder createItemHolder(View itemView) {
		// Each callback works on the entry in mWrapperData and reads or writes that friend's
		// fields directly.
		return new SelectableItemHolder<SelectableFriend>(
				(NdInviteFriendListItem) itemView,
				new SelectableItemCallbacks<SelectableFriend>() {

					@Override
					public boolean isChecked() {
						return mWrapperData.isChecked();
					}

					@Override
					public boolean isSelectable() {
						// Friends marked disabled, such as those already sent an invite, cannot be
						// picked.
						return !mWrapperData.isDisabled();
					}

					@Override
					public void toggle() {
						// Only flips the flag; selectedItems is brought in line separately in
						// onItemChecked.
						mWrapperData.checked = !mWrapperData.checked;
					}

					@Override
					public String getContent() {
						return mWrapperData.friendInfo.getEmotion();
					}

					@Override
					public String getChecksum() {
						return mWrapperData.friendInfo.getBaseUserInfo()
								.getCheckSum();
					}

					@Override
					public String getName() {
						return mWrapperData.friendInfo.getBaseUserInfo()
								.getNickName();
					}

					@Override
					public String getUin() {
						return mWrapperData.friendInfo.getBaseUserInfo()
								.getUin();
					}

					@Override
					public void setChecksum(String checksum) {
						mWrapperData.friendInfo.getBaseUserInfo().setCheckSum(
								checksum);
					}
				});
	}

	@Override
	public void bindBlankView(View view, int visible) {
		((NdListBlankView) view)
				.setNoDataHint(AppResourceIds.Strings.noFriendHint);
	}

	@Override
	public void bindFooterView(View view, int pageIndex, int total,
			boolean isFetching) {
		((NdListViewFooter) view).setBusy(isFetching);
	}

	@Override
	public void resetItemHolder(ListItemHolder itemHolder) {
		((SelectableItemHolder<?>) itemHolder).reset();
	}

	@Override
	public void bindItem(ListItemHolder itemHolder, SelectableFriend dataItem) {
		((SelectableItemHolder<SelectableFriend>) itemHolder).bind(dataItem);
	}

	@Override
	public void onItemChecked(SelectableFriend data, ListItemHolder itemHolder) {
		// Turns down an enabled, unchecked friend once 10 are held, and returns before the
		// selection changes. For example, with 10 picked, tapping an eleventh unchecked friend
		// shows the limit toast.
		if (!data.isDisabled() && !data.isChecked() && isSelectionFull()) {
			Toast.makeText(
					getContext(),
					AppResourceIds.Strings.inviteLimitReached,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!((SelectableItemHolder<?>) itemHolder).isCheckable()) {
			return;
		}

		// selection is keyed by the hash of the friend's uin
		int uinHash = data.friendInfo.getBaseUserInfo().getUin().hashCode();
		// Mirrors the entry's checked flag into the map: checked adds or replaces the entry,
		// unchecked removes it.
		if (data.isChecked()) {
			selectedItems.put(uinHash, data);
		} else {
			selectedItems.remove(uinHash);
		}

		// The button stays visible while at least one friend is picked and is hidden when the map
		// becomes empty.
		updateRightButton(selectedItems.size() > 0);
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(
				AppResourceIds.Layouts.listBlankView,
				null);
	}

	@Override
	public void bindLoadingView(View view) {
		((NdListBlankView) view).setLoadingDefaultHint(0);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return (NdInviteFriendListItem) inflater.inflate(
				AppResourceIds.Layouts.inviteFriendItem,
				null);
	}

	@Override
	public void loadPage(int page) {
		PlatformFacade platform = PlatformFacade.getInstance();
		NdCallbackListener<NdPageList<NdFriendUserInfo>> cb = new NdCallbackListener<
				NdPageList<NdFriendUserInfo>>() {

			@Override
			public void callback(int code, NdPageList<NdFriendUserInfo> ret) {
				// Forwarded whatever the code is, so the helper receives failures as well as
				// pages.
				pageLoader.onPageLoaded(code, toFriendPage(ret));
				if (code == 0) {
					if (ret != null && ret.getTotalCount() > 0) {
						showHintView();
					}
				}
			}
		};
		add(cb);
		NdPagination pagination = new NdPagination();
		// The helper counts pages from 0, while the request counts from 1, so page 0 asks for
		// index 1.
		pagination.setPageIndex(page + 1);
		pagination.setPageSize(pageConfig.getPageSize());
		platform.fetchFriendList(pagination, appId, super.getContext(), cb);
	}

	/****************************** Override ******************************/

	@Override
	protected void _initContent(boolean activate, final int tabIndex) {
		// The args must be loaded before the first page, because loadPage sends appId with its
		// request.
		if (activate) {
			loadInviteArgs();
			pageLoader.attach(super.getContext(), listView, this, pageConfig);
			pageLoader.loadFirstPage();
		} else {
			clearSelectionIfDisabled();
			pageLoader.reset();
		}
	}
}
