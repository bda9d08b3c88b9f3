/*
 * Confirms and pays an order from the balance. initView finds the order, fills in product, price,
 * count, total and balance, and shows the password field only when needsPayPassword holds. confirm
 * either pays at once or first checks the password and then calls pay. pay updates the stored
 * balance, reports the result through ProcessStatus and, on success, leaves through
 * FrameManager.resume. payButton is disabled while a request runs and enabled again on failure.
 */
package com.nd.commplatform.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.PayResultHolder;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The pay confirmation (1202) that ndUniPay opens when the balance covers the order: it shows the
 * order and the balance, asks for the pay password when the account needs one, and pays. A paid
 * order stores result 0 for the game's listener and closes the platform pages; leaving without
 * paying keeps the "cancelled" result.
 */
public class PaymentRecordContent extends NdFrameInnerContent {

	private NdBuyInfo buyInfo;
	private EditText passwordInput;
	private View payButton;

	public PaymentRecordContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.pay_confirm, null);
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_payment_record_content);
		mIsBottomBarEnable = false;
	}

	/**
	 * The order comes with the activity's intent, or from PayResultHolder when a frame page asked
	 * for the payment.
	 */
	static NdBuyInfo findBuyInfo() {
		// The intent's "productInfo" takes priority; PayResultHolder is used only when the intent
		// is missing or has no order.
		Intent intent = FrameManager.getIntent2();
		NdBuyInfo info = intent == null ? null : (NdBuyInfo) intent.getParcelableExtra("productInfo");
		return info != null ? info : PayResultHolder.getBuyInfo();
	}

	static boolean needsPayPassword() {
		// A password is asked for only if the account has one and needCheckPayPassword is exactly
		// "1".
		return SessionState.hasPassword && "1".equals(SessionState.needCheckPayPassword);
	}

	@Override
	protected void initView(View view) {
		buyInfo = findBuyInfo();
		Context context = getContext();
		passwordInput = (EditText) view.findViewById(AppResourceIds.Id.pay_password);
		payButton = view.findViewById(AppResourceIds.Id.pay_confirm);
		if (buyInfo != null) {
			setText(view, AppResourceIds.Id.pay_product, context.getString(
					AppResourceIds.StringIds.pay_product_format, buyInfo.getProductName()));
			setText(view, AppResourceIds.Id.pay_price, context.getString(
					AppResourceIds.StringIds.pay_price_format, buyInfo.getProductPrice()));
			setText(view, AppResourceIds.Id.pay_count, context.getString(
					AppResourceIds.StringIds.pay_count_format, buyInfo.getCount()));
			// The total is computed here as price times count; for example, a price of 6 and a
			// count of 3 show 18.
			setText(view, AppResourceIds.Id.pay_total, context.getString(
					AppResourceIds.StringIds.pay_total_format,
					buyInfo.getProductPrice() * buyInfo.getCount()));
		} else {
			// With no order the page shows only the balance, and paying cannot be started.
			payButton.setEnabled(false);
		}
		setText(view, AppResourceIds.Id.pay_balance, context.getString(
				AppResourceIds.StringIds.pay_balance_format, SessionState.balance));
		passwordInput.setVisibility(needsPayPassword() ? View.VISIBLE : View.GONE);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private static void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	@Override
	protected void _initContent(boolean force, int flags) {
	}

	private void confirm() {
		// This guard also covers clicks that arrive while buyInfo is null.
		if (buyInfo == null) {
			return;
		}
		if (!needsPayPassword()) {
			pay();
			return;
		}
		String password = passwordInput.getText().toString();
		// An empty password shows the hint and sends nothing.
		if (password.length() == 0) {
			NdErrorHandler.showMessage(getContext(), AppResourceIds.StringIds.pay_password_hint);
			return;
		}
		NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object data) {
				// On success the indicator stays on, because pay starts the next request right
				// away.
				if (status == 0) {
					pay();
				} else {
					// On failure the button comes back, so the user can correct the password and
					// try again.
					notifyLoadStatus(false);
					payButton.setEnabled(true);
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		payButton.setEnabled(false);
		PlatformFacade.getInstance().checkPayPassword(password, getContext(), callback);
	}

	private void pay() {
		NdCallbackListener<Double> callback = new NdCallbackListener<Double>() {
			@Override
			public void callback(int status, Double balance) {
				notifyLoadStatus(false);
				if (status == 0) {
					if (balance != null) {
						// A null balance from the server leaves the stored balance unchanged.
						SessionState.balance = String.valueOf(balance);
					}
					// Result 0 is reported under id 2, the same id that a failed payment reports
					// its status under.
					ProcessStatus.notifyResult(2, 0);
					Toast.makeText(getContext(), AppResourceIds.StringIds.pay_success,
							Toast.LENGTH_SHORT).show();
					FrameManager.resume();
				} else {
					payButton.setEnabled(true);
					// A failed payment reports the server's status and keeps the page open with
					// the button enabled, ready for another try.
					ProcessStatus.notifyResult(2, status);
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		payButton.setEnabled(false);
		PlatformFacade.getInstance().requestPayOrder(buyInfo, getContext(), callback);
	}
}
