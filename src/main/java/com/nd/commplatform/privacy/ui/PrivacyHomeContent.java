/*
 * Shows the four fixed rows of ROWS in a plain ListView and maps a tap, by its position, to a page
 * code or to the phone input flow; it loads nothing from the server.
 */
package com.nd.commplatform.privacy.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.accountui.PhoneInputContent;
import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The "more" tab (5): the settings pages of the account.
 */
public class PrivacyHomeContent extends NdFrameInnerContent {

	/**
	 * Order matters: a row's index is the position the click switch tests, so reordering here
	 * changes which row opens what.
	 */
	private static final int[] ROWS = { AppResourceIds.StringIds.privacyTitle,
			AppResourceIds.StringIds.title_privacy_notify_content,
			AppResourceIds.StringIds.title_privacy_recovery_content,
			AppResourceIds.StringIds.bind_phone };

	private ListView listView;

	public PrivacyHomeContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// Kept so initView can set the adapter; the inflated root itself must be a ListView.
		listView = (ListView) inflater.inflate(AppResourceIds.Layout.LIST_VIEW, null);
		return listView;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = false;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.string.nd_strMore);
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
		String[] rows = new String[ROWS.length];
		for (int i = 0; i < ROWS.length; ++i) {
			rows[i] = getContext().getString(ROWS[i]);
		}
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					FrameManager.showPage(ContentCodes.CODE_1110, null);
					break;
				case 1:
					FrameManager.showPage(ContentCodes.CODE_1107, null);
					break;
				case 2:
					FrameManager.showPage(ContentCodes.CODE_1121, null);
					break;
				// Position 3, the bind_phone row, lands here; any further row added to ROWS
				// without a new case would also start the phone input.
				default:
					PhoneInputContent.startPhoneInput(false);
					break;
				}
			}
		});
	}

	/**
	 * Empty because the rows come from resources, so there is nothing to fetch on init.
	 */
	@Override
	protected void _initContent(boolean force, int flags) {
	}
}
