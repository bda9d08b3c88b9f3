package com.nd.commplatform.frame;

import com.nd.commplatform.entry.NdBuyInfo;

/**
 * Hands a purchase to the pay pages opened inside a frame: the order, the page it came from and
 * why the balance page opened (-3: balance too low).
 */
public class PayResultHolder {

	private static int resultCode;

	private static int pageIndex = -1;

	private static NdBuyInfo buyInfo;

	public static synchronized void setResultCode(int code) {
		resultCode = code;
	}

	public static synchronized int getResultCode() {
		return resultCode;
	}

	public static synchronized void setBuyInfo(int index, NdBuyInfo info) {
		pageIndex = index;
		buyInfo = info;
	}

	public static synchronized NdBuyInfo getBuyInfo() {
		return buyInfo;
	}

	public static synchronized int getPageIndex() {
		return pageIndex;
	}

	public static synchronized void clear() {
		resultCode = 0;
		pageIndex = -1;
		buyInfo = null;
	}
}
