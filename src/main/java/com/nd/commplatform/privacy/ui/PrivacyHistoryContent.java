/*
 * Builds its view from the nd_balance_short layout, reads the order in initView and at once shows
 * the total and the balance from SessionState.balance. A non-forced _initContent then asks the
 * server for the balance, stores it back in SessionState, and either redraws the text or swaps to
 * the pay confirmation. showBalance writes to messageText, so initView must have run before the
 * balance callback arrives.
 */
package com.nd.commplatform.privacy.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.PayResultHolder;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The balance-short page (1114) that ndUniPay opens when the balance does not cover the order. It
 * shows the total and the balance and offers the recharge page (1121). Back from recharging, the
 * balance is asked again; when the order was to be paid after recharging and the balance now
 * covers it, the pay confirmation (1202) takes this page's place.
 */
public class PrivacyHistoryContent extends NdFrameInnerContent {

	/**
	 * Taken from the intent extra "productInfo" first and PayResultHolder second; if both are null
	 * it stays null, the total reads 0 and the page never moves on to 1202.
	 */
	private NdBuyInfo buyInfo;
	private TextView messageText;

	public PrivacyHistoryContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.balance_short, null);
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_privacy_history_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
		Intent intent = FrameManager.getIntent2();
		buyInfo = intent == null ? null : (NdBuyInfo) intent.getParcelableExtra("productInfo");
		if (buyInfo == null) {
			buyInfo = PayResultHolder.getBuyInfo();
		}
		messageText = (TextView) view.findViewById(AppResourceIds.Id.balance_short_text);
		view.findViewById(AppResourceIds.Id.balance_recharge).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FrameManager.showPage(ContentCodes.CODE_1121, null);
					}
				});
		showBalance();
	}

	private double getTotal() {
		// Price times count as a double: price 2.5 and count 4 give 10.0.
		return buyInfo == null ? 0 : buyInfo.getProductPrice() * buyInfo.getCount();
	}

	private void showBalance() {
		messageText.setText(getContext().getString(AppResourceIds.StringIds.balance_short_format,
				getTotal(), SessionState.balance));
	}

	private boolean payAfterRecharge() {
		Intent intent = FrameManager.getIntent2();
		return intent != null
				&& intent.getBooleanExtra("SNSBalanceNoEnoughView_payAfterRecharge", false);
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// A forced init returns at once; only a non-forced init asks for the balance.
		if (force) {
			return;
		}
		NdCallbackListener<Double> callback = new NdCallbackListener<Double>() {
			@Override
			public void callback(int status, Double balance) {
				notifyLoadStatus(false);
				if (status != 0 || balance == null) {
					return;
				}
				// Stored as a String in shared session state, so showBalance and other pages read
				// the new value.
				SessionState.balance = String.valueOf(balance);
				// All three must hold: the intent flag is set, an order is known and the balance
				// covers it. With a total of 10.0, a balance of 12.0 switches to 1202, while 8.0
				// only redraws the text.
				if (payAfterRecharge() && buyInfo != null && balance >= getTotal()) {
					FrameManager.switchPageWith(ContentCodes.CODE_1202, null);
				} else {
					showBalance();
				}
			}
		};
		add(callback);
		// Every path of the callback clears the loading state again, including a failed or empty
		// answer.
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getBalance(getContext(), callback);
	}
}
