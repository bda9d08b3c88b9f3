/*
 * Holds a payment result: item id, coin amount, pay way and a status code. UmpResultTask treats a
 * status above zero as a payment the server has confirmed, and only then grants the item.
 */
package com.lantenor.gamelog.pay;

class PayResponseData {
	private String itemId;
	private int coin;
	private String payWay;
	private int status;


	public String getItemId() {
		return itemId;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getCoin() {
		return coin;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getPayWay() {
		return payWay;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "PayResponeData [itemId=" + itemId + ", coin=" + coin
                + ", payWay=" + payWay + ", status=" + status + "]";
	}
}
