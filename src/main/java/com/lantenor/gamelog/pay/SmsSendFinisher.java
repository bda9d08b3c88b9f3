/*
 * Runs after SmsSendTask's loop. It closes the progress dialog without firing its cancel listener,
 * then finishes the activity with the sent count. The result is 0 if the last send succeeded and 1
 * otherwise.
 */
package com.lantenor.gamelog.pay;

class SmsSendFinisher implements Runnable {
	final SmsSendTask task;

	SmsSendFinisher(SmsSendTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.progressDialog != null && task.progressDialog.isShowing()) {
			task.progressDialog.setOnCancelListener(null);
			task.progressDialog.cancel();
		}
		if (task.lastSuccess) {
			String display_msg = PayLib.findString("send_sms_success",
					task.context) + "(ump_0)";
			task.activity.finishWithResult(task.sentCount,
					0, display_msg);
		} else {
			String display_msg = PayLib.findString("send_sms_fail",
					task.context) + "(ump_9527)";
			task.activity.finishWithResult(task.sentCount,
					1, display_msg);
		}
	}
}
