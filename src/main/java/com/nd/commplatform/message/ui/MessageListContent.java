/*
 * Lists the user's messages, then the system messages, and opens a message when its row is tapped.
 * Each init clears the list and requests the first page of user messages; their callback appends
 * rows and then starts the system message request. As a result, system rows always come after user
 * rows. messages and rows grow together, so a tapped position indexes straight into messages.
 */
package com.nd.commplatform.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab (3): the user's messages, then the system messages; a tap opens the message
 * (110).
 */
public class MessageListContent extends NdFrameInnerContent {

	/**
	 * Both requests ask only for page 1 with this size; later pages are never requested.
	 */
	private static final int PAGE_SIZE = 20;

	private ListView listView;
	/**
	 * Kept in step with rows: rows[i] is the text of messages[i], and onItemClick relies on that
	 * to find the tapped message.
	 */
	private final List<Object> messages = new ArrayList<Object>();
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public MessageListContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(AppResourceIds.Layout.LIST_VIEW, null);
		listView.setId(AppResourceIds.Id.message_list);
		return listView;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = false;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.string.nd_strMessage);
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
		// The adapter wraps rows itself, so adding to rows and then calling notifyDataSetChanged
		// is enough to update the list.
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageDetailContent.open(messages.get(position));
			}
		});
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// The list is cleared on every init, forced or not, so a reload never duplicates rows.
		messages.clear();
		rows.clear();
		adapter.notifyDataSetChanged();
		loadUserMessages();
	}

	private NdPagination firstPage() {
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(1);
		pagination.setPageSize(PAGE_SIZE);
		return pagination;
	}

	private void loadUserMessages() {
		NdCallbackListener<NdPageList<NdUserMsgInfo>> callback = new NdCallbackListener<NdPageList<NdUserMsgInfo>>() {
			@Override
			public void callback(int status, NdPageList<NdUserMsgInfo> page) {
				notifyLoadStatus(false);
				if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
				} else if (page != null && page.getList() != null) {
					for (NdUserMsgInfo msg : page.getList()) {
						messages.add(msg);
						rows.add(MessageDetailContent.describe(getContext(), msg));
					}
					adapter.notifyDataSetChanged();
				}
				// System messages are requested whatever the user list's status was, so a failed
				// user list still leaves the system messages shown.
				loadSystemMessages();
			}
		};
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getUserMsgList(firstPage(), getContext(), callback);
	}

	private void loadSystemMessages() {
		NdCallbackListener<NdPageList<NdSysMsgInfo>> callback = new NdCallbackListener<NdPageList<NdSysMsgInfo>>() {
			@Override
			public void callback(int status, NdPageList<NdSysMsgInfo> page) {
				notifyLoadStatus(false);
				if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
				} else if (page != null && page.getList() != null) {
					for (NdSysMsgInfo msg : page.getList()) {
						messages.add(msg);
						rows.add(MessageDetailContent.describe(getContext(), msg));
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getSysMsgList(firstPage(), getContext(), callback);
	}
}
