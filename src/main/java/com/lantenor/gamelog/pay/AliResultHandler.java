/*
 * Handler that turns an Alipay result string into an AliActivity result. It parses memo and
 * resultStatus from the message text. For message what 1 it maps status 9000 to success (1), 6000
 * to 6002 to -1 with the memo, and anything else to -2.
 */
package com.lantenor.gamelog.pay;

import android.os.Handler;
import android.os.Message;

class AliResultHandler extends Handler {
	
	final AliActivity activity;
	
	AliResultHandler(AliActivity a) {
		this.activity = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			// the result string holds resultStatus={...};memo={...};result={...}
			String result = (String) msg.obj;
			// memo is the text between "memo={" and "};result=", and resultStatus the text between
			// "resultStatus={" and "};memo=". A missing marker or a non-integer status throws and
			// finishes with -2 through the catch.
			int memoStart = result.indexOf("memo={");
			String memo = result.substring("memo={".length() + memoStart, result.indexOf("};result="));
			int statusStart = result.indexOf("resultStatus={");
			int resultStatus = Integer.valueOf(result.substring("resultStatus={".length() + statusStart, result.indexOf("};memo=")));
			
			switch (msg.what) {
			case 1: {
				activity.dismissProgress();
				switch (resultStatus) {
				case 9000:
					activity.finishWithResult(1, PayLib.findString("pay_result_success", activity.context) + "(alipay_" + resultStatus + ")");
					break;
				case 6000:
				case 6001:
				case 6002:
					activity.finishWithResult(-1, memo + "(alipay_" + resultStatus + ")");
					break;
				default:
					activity.finishWithResult(-2, memo + "(alipay_" + resultStatus + ")");
				}
			}
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			
			activity.finishWithResult(-2, "result code exception(alipay_9527)");
		}
	}
	
}
