/*
 * Purchase callbacks: add gold, or report a finished product ID. MainController implements both.
 */
package com.lantenor.callback;

public interface PurchaseListener {
	public void addGold(int gold);
	public void onPurchaseOk(String productID);
}
