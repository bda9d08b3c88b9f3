package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the Market app's billing service interface (in-app billing API 2): the one call
 * the app makes, and the answers the Market sends back later (response codes and purchase state
 * changes, which the real Market broadcasts).
 */
public interface IMarketBillingService {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	interface Callback {
		void onResponseCode(long requestId, int code);

		void onPurchaseStateChanged(String signedData, String signature);
	}
}
