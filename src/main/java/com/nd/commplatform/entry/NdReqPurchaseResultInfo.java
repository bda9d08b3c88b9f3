package com.nd.commplatform.entry;

/**
 * Answer to a purchase request: whether the product may be bought, the order serial, or why not.
 */
public class NdReqPurchaseResultInfo {

	private boolean canBuy;
	private int errCode;
	private String errDesc;
	private String orderSerial;

	public boolean isCanBuy() {
		return canBuy;
	}

	public void setCanBuy(boolean canBuy) {
		this.canBuy = canBuy;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	public String getOrderSerial() {
		return orderSerial;
	}

	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
	}
}
