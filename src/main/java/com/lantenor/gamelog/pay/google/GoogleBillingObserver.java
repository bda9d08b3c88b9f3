/*
 * Abstract receiver with four result callbacks. It holds the Activity for subclasses and a
 * Handler; post only queues a Runnable with Handler.post, so that work runs later on the handler's
 * looper thread.
 */
package com.lantenor.gamelog.pay.google;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the Market's answers on the handler's thread. Register it with BillingService.register.
 */
public abstract class GoogleBillingObserver {
	protected final Activity activity;
	private final Handler handler;

	public GoogleBillingObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseData purchaseData);

	public abstract void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreRequest request, ResponseCode responseCode);

	/**
	 * Package-private, so only code in this package can schedule work on the observer's handler.
	 */
	final void post(Runnable r) {
		handler.post(r);
	}
}
