/*
 * Runs PayLib.loadServerConfig on its own thread, passing the pay way, response data, transaction
 * id and type captured at construction, together with the library's context.
 */
package com.lantenor.gamelog.pay;

class NotifyThread extends Thread {
	final PayLib payLib;
	final String responseData;
	final String trxId;
	final String type;
	final String payWay;

	NotifyThread(PayLib lib, String payWay, String responseData, String trxId,
			String type) {
		this.payLib = lib;
		this.payWay = payWay;
		this.responseData = responseData;
		this.trxId = trxId;
		this.type = type;
	}

	public void run() {
		payLib.loadServerConfig(this.payWay, responseData, trxId, type, payLib.context);
	}
}
