/*
 * Android service that sends Market billing requests and relays the Market's callbacks to one
 * static observer. send connects on first use, and for each accepted request stores the returned
 * REQUEST_ID with a PurchaseRequest or RestoreRequest tag. onResponseCode takes that tag back out
 * and posts the matching observer call. onPurchaseStateChanged posts one PurchaseData for each
 * order in the signed data. register should be called before requests are made, because
 * makeRequest takes the package name from the observer.
 */
package com.lantenor.gamelog.pay.google;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * App side of the Market billing (API 2): sends the requests to the Market and hands its
 * answers to the registered observer.
 */
public class BillingService extends Service implements IMarketBillingService.Callback {
	/**
	 * Set by the constructor and cleared by shutdown.
	 */
	private static BillingService instance;
	private static GoogleBillingObserver observer;

	/**
	 * Holds requests waiting for their response code; each entry is removed when that code
	 * arrives.
	 */
	private final Map<Long, Object> requests = new HashMap<Long, Object>();
	private IMarketBillingService market;

	public BillingService() {
		instance = this;
	}

	public static BillingService getInstance() {
		return instance;
	}

	public static void register(GoogleBillingObserver o) {
		observer = o;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Without a registered observer, PACKAGE_NAME is sent as null.
	 */
	private Bundle makeRequest(String method, long nonce) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 2);
		request.putString("PACKAGE_NAME", observer != null ? observer.activity.getPackageName() : null);
		request.putLong("NONCE", nonce);
		return request;
	}

	/**
	 * Synchronized with shutdown and the map access in onResponseCode. The connection is made on
	 * first use and then reused. Any exception, or an answer other than RESULT_OK, gives false and
	 * records no tag.
	 */
	private synchronized boolean send(Bundle request, Object tag) {
		try {
			if (market == null) {
				market = MarketBillingService.connect(this);
			}
			Bundle response = market.sendBillingRequest(request);
			if (ResponseCode.valueOf(response.getInt("RESPONSE_CODE", 6)) != ResponseCode.RESULT_OK) {
				return false;
			}
			requests.put(response.getLong("REQUEST_ID"), tag);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean requestPurchase(long nonce, String productId, String developerPayload) {
		Bundle request = makeRequest("REQUEST_PURCHASE", nonce);
		request.putString("ITEM_ID", productId);
		request.putString("DEVELOPER_PAYLOAD", developerPayload);
		return send(request, new PurchaseRequest(productId));
	}

	public boolean restoreTransactions(long nonce) {
		return send(makeRequest("RESTORE_TRANSACTIONS", nonce), new RestoreRequest(nonce));
	}

	/**
	 * Responses that arrive after this find no tag and are dropped.
	 */
	public synchronized void shutdown() {
		requests.clear();
		market = null;
		instance = null;
	}

	@Override
	public void onResponseCode(long requestId, int code) {
		// Removing the entry means each request is answered at most once; unknown ids are ignored.
		final Object request;
		synchronized (this) {
			request = requests.remove(requestId);
		}
		// Reads the observer once, so a concurrent register call cannot change it between the
		// check and the posted call.
		final GoogleBillingObserver o = observer;
		if (o == null || request == null) {
			return;
		}
		final ResponseCode responseCode = ResponseCode.valueOf(code);
		o.post(new Runnable() {
			public void run() {
				if (request instanceof PurchaseRequest) {
					o.onRequestPurchaseResponse((PurchaseRequest) request, responseCode);
				} else {
					o.onRestoreTransactionsResponse((RestoreRequest) request, responseCode);
				}
			}
		});
	}

	/**
	 * signedData: {"nonce":N,"orders":[{"orderId",...}]}; the pay server reads the rest.
	 */
	@Override
	public void onPurchaseStateChanged(String signedData, String signature) {
		final GoogleBillingObserver o = observer;
		if (o == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			// A missing nonce reads as 0. A missing orders array posts nothing, and each order's
			// event carries the whole signedData.
			long nonce = json.optLong("nonce");
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				final PurchaseData data = new PurchaseData(nonce, order.optString("orderId"), signedData);
				o.post(new Runnable() {
					public void run() {
						o.onPurchaseStateChange(data);
					}
				});
			}
		} catch (Exception e) {
			// a change that does not parse is dropped
		}
	}
}
