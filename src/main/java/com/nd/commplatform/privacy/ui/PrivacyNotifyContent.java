/*
 * Asks for one page of pay records on a forced init and lists each record as a formatted text line
 * in a plain ListView. The adapter is replaced on every answer; on an error status NdErrorHandler
 * reports it and the list keeps what it showed.
 */
package com.nd.commplatform.privacy.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The consumption records (1107), which the web pages' "QueryConsumeRecord" action opens.
 */
public class PrivacyNotifyContent extends NdFrameInnerContent {

	private static final int PAGE_SIZE = 50;

	private ListView listView;

	public PrivacyNotifyContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(AppResourceIds.Layout.LIST_VIEW, null);
		return listView;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_privacy_notify_content);
		mIsBottomBarEnable = false;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// Only a forced init fetches; a non-forced one leaves the list as it is.
		if (!force) {
			return;
		}
		NdCallbackListener<NdPageList<NdPayRecord>> callback = new NdCallbackListener<NdPageList<NdPayRecord>>() {
			@Override
			public void callback(int status, NdPageList<NdPayRecord> page) {
				// Cleared before the status check, so a failed request does not leave the loading
				// state on.
				notifyLoadStatus(false);
				if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
					return;
				}
				List<String> rows = new ArrayList<String>();
				// A null page or a null list yields an empty adapter rather than an error.
				if (page != null && page.getList() != null) {
					for (NdPayRecord record : page.getList()) {
						rows.add(getContext().getString(AppResourceIds.StringIds.pay_record_format,
								record.getProductName(), record.getCount(), record.getPay91Bean(),
								record.getTime()));
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(getContext(),
						android.R.layout.simple_list_item_1, rows));
			}
		};
		add(callback);
		notifyLoadStatus(true);
		NdPagination pagination = new NdPagination();
		// Only page index 1 with PAGE_SIZE entries is requested, and nothing here asks for a
		// further page.
		pagination.setPageIndex(1);
		pagination.setPageSize(PAGE_SIZE);
		PlatformFacade.getInstance().getPayRecords(pagination, getContext(), callback);
	}
}
