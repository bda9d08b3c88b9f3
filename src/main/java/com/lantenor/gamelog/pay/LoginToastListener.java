/*
 * Login callback that only reports the outcome: code 0 maps to a success text, -12 to a cancel
 * text and anything else to a failure text carrying the code, shown as a short toast over
 * ND91Activity.activity.
 */
package com.lantenor.gamelog.pay;

import android.widget.Toast;

import com.nd.commplatform.NdMiscCallbackListener;

class LoginToastListener implements NdMiscCallbackListener.OnLoginProcessListener {

	final ND91LoginListener host;

	LoginToastListener(ND91LoginListener host) {
		this.host = host;
	}

	@Override
	public void finishLoginProcess(int paramInt) {
		// 显示登陆成功与否状态
		String msg;
		switch(paramInt) {
		case 0:
			msg = "登录成功";
			break;
		case -12:
			msg = "取消登录";
			break;
		default:
			msg = "登录失败，错误代码：" + paramInt;
			break;
		}
		Toast.makeText(ND91Activity.activity, msg, Toast.LENGTH_SHORT).show();
	}
}
