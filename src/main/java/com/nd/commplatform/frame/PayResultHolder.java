package com.nd.commplatform.frame;

import com.nd.commplatform.entry.NdBuyInfo;

/**
 * Hands a purchase to the pay pages opened inside a frame: the order, and
 * why the balance page opened (-3: balance too low).
 */
public class PayResultHolder {

	private static int resultCode;

	private static NdBuyInfo buyInfo;

	public static synchronized void setResultCode(int code) {
		resultCode = code;
	}

	public static synchronized void setBuyInfo(int index, NdBuyInfo info) {
		buyInfo = info;
	}

	public static synchronized NdBuyInfo getBuyInfo() {
		return buyInfo;
	}
}
