package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

/**
 * Stand-in for the Korean store's billing library (not the vendor's code): the listener through
 * which the store answers.
 */
public class IAPLib {

	public interface OnClientListener {
		void onItemAuthInfo(ItemAuthInfo item);

		void onWholeQuery(ItemAuth[] itemAuth);

		void onItemUseQuery(ItemUse item);

		void onError(int errorCode, int errorSubCode);

		void onDlgAutoPurchaseInfoCancel();

		void onDlgError();

		void onDlgPurchaseCancel();

		void onItemPurchaseComplete();

		void onJoinDialogCancel();

		void onJuminNumberDlgCancel();

		Boolean onItemQueryComplete();
	}
}
