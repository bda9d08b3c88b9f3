/*
 * Holder for one payment's channel, order number, item id, item name and price.
 */
package com.lantenor.gamelog.pay;

class PayInfo {
	final LakoopayActivity pay;
	
	String channel;
	String orderNo;
	String itemId;
	String itemName;
	int price;
	
	PayInfo(LakoopayActivity p) {
		this.pay = p;
	}
	
}
