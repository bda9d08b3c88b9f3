/*
 * Request ids, the paid flag and the purchase list are static, so they carry over between
 * connect() calls and between tests in one JVM.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android Market app's billing service, in-process. It answers UNPAID: a
 * purchase request ends with RESULT_USER_CANCELED, unless a test has called setPaid(true); then
 * the purchase is reported PURCHASED and remembered for RESTORE_TRANSACTIONS. Answers come on
 * the main looper, as the Market's broadcasts would.
 */
public class MarketBillingService implements IMarketBillingService {
	private static boolean paid = false;
	private static long nextRequestId = 1;
	private static final List<JSONObject> purchased = new ArrayList<JSONObject>();

	private final IMarketBillingService.Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MarketBillingService(IMarketBillingService.Callback callback) {
		this.callback = callback;
	}

	public static IMarketBillingService connect(IMarketBillingService.Callback callback) {
		return new MarketBillingService(callback);
	}

	/** For tests only: whether the next purchases are paid. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	private void answer(final long requestId, final int code, final String signedData) {
		handler.post(new Runnable() {
			public void run() {
				callback.onResponseCode(requestId, code);
				if (signedData != null) {
					// The signature is always empty here, whereas the real Market signs the
					// purchase-state data with the developer's key.
					callback.onPurchaseStateChanged(signedData, "");
				}
			}
		});
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		long requestId;
		synchronized (MarketBillingService.class) {
			requestId = nextRequestId++;
		}
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", requestId);
		try {
			if ("REQUEST_PURCHASE".equals(method)) {
				synchronized (MarketBillingService.class) {
					if (!paid) {
						answer(requestId, 1, null);
						return response;
					}
					JSONObject order = new JSONObject();
					order.put("orderId", "market-" + requestId);
					order.put("packageName", request.getString("PACKAGE_NAME"));
					order.put("productId", request.getString("ITEM_ID"));
					order.put("purchaseState", 0);
					order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
					purchased.add(order);
					answer(requestId, 0, changeOf(request.getLong("NONCE"), new JSONArray().put(order)));
				}
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				JSONArray orders = new JSONArray();
				synchronized (MarketBillingService.class) {
					for (JSONObject order : purchased) {
						if (order.optString("packageName").equals(request.getString("PACKAGE_NAME"))) {
							orders.put(order);
						}
					}
				}
				answer(requestId, 0, orders.length() > 0 ? changeOf(request.getLong("NONCE"), orders) : null);
			} else {
				response.putInt("RESPONSE_CODE", 5);
			}
		} catch (Exception e) {
			response.putInt("RESPONSE_CODE", 6);
		}
		return response;
	}

	private static String changeOf(long nonce, JSONArray orders) throws Exception {
		JSONObject change = new JSONObject();
		change.put("nonce", nonce);
		change.put("orders", orders);
		return change.toString();
	}
}
