/*
 * Receives coin and item purchase results from PayLib and forwards them to the IapManager's
 * delegate. A result is rejected with false when its record index doesn't match the current slot
 * or when TitleView.recordsChanged is false; unlock items skip both checks.
 */
package com.lantenor.iap;

import android.content.Context;

import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.ui.TitleView;
import com.lantenor.util.AssetUtil;
import com.lantenor.gamelog.pay.PayNotifier;

/**
 * 支付回调
 */
class PayCallback implements PayNotifier {
	/**
	 * The manager whose delegate gets the gold or item.
	 */
	final IapManager iapManager;

	PayCallback(IapManager iapManager) {
		this.iapManager = iapManager;
	}

	@Override
	public boolean coinNotfiy(Context context, int coin, String order,
			String recordIndexStr) {
		int recordIndex = AssetUtil.parseIntOrNegOne(recordIndexStr);
		System.out.println("IAP coinNotfiy: record index is " + recordIndex);
		GameRecordMgr recordMgr = GameRecordMgr.getInstance();
		// The index string is what payItem or getFreeCoins sent, so a result for another slot is
		// refused.
		if (recordIndex != recordMgr.currentSlot) {
			return false;
		}
		if (TitleView.recordsChanged == false)
			return false;
		// A non-positive amount is reported as handled without adding gold.
		if (coin <= 0) {
			AssetUtil.log("coinNotfiy success, coin =" + coin);
			return true;
		}
		if (iapManager.delegate == null) {
			AssetUtil.log("coinNotfiy success, delegate is null");
			return true;
		}
		iapManager.delegate.addGold(coin);
		return true;
	}

	@Override
	public boolean itemNotfiy(Context context, String itemID, String order,
			String recordIndexStr) {
		int recordIndex = AssetUtil.parseIntOrNegOne(recordIndexStr);
		System.out.println("IAP itemNotfiy: record index is " + recordIndex);
		boolean bIsUnlockID = false;
		// The three unlock IDs are checked separately; any one of them sets the flag.
		if ("hw_unlock1_cn".equals(itemID)) {
			bIsUnlockID = true;
		}
		if ("hw_unlock2_cn".equals(itemID)) {
			bIsUnlockID = true;
		}
		if ("hw_unlock3_cn".equals(itemID)) {
			bIsUnlockID = true;
		}
		// 解锁道具不检查存档
		if (bIsUnlockID) {
			// Goes straight to the delegate, ignoring slot and recordsChanged.
			iapManager.delegate.onPurchaseOk(itemID);
			return true;
		}

		GameRecordMgr recordMgr = GameRecordMgr.getInstance();
		if (recordIndex != recordMgr.currentSlot) {
			return false;
		}
		if (TitleView.recordsChanged == false)
			return false;
		// A null ID is still reported as handled, so only a slot or recordsChanged mismatch
		// returns false.
		if (itemID == null) {
			AssetUtil.log("itemNotfiy success, itemID is null");
			return true;
		}
		if (iapManager.delegate == null) {
			AssetUtil.log("itemNotfiy success, delegate is null");
			return true;
		}
		AssetUtil.logVerbose("go to purchase Product  ID =" + itemID);
		iapManager.delegate.onPurchaseOk(itemID);
		return true;
	}

}
