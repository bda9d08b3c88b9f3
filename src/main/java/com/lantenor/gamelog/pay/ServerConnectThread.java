/*
 * Background thread started by PayInitTask that upgrades the database, then uploads products, then
 * syncs goods status, in that order.
 */
package com.lantenor.gamelog.pay;

class ServerConnectThread extends Thread {
	final PayInitTask task;
	final PayLib lib;

	ServerConnectThread(PayInitTask task, PayLib lib) {
		super();
		this.task = task;
		this.lib = lib;
	}

	@Override
	public void run() {
		PayLib.upgradeDb(task.activity);
		lib.uploadProducts();
		lib.syncGoodsStatus();
	}
}
