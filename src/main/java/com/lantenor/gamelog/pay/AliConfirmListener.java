/*
 * Handles the confirm tap on the Alipay screen. It first checks that Alipay is installed through
 * AlipayHelper, and only then starts the payment on the owning AliActivity.
 */
package com.lantenor.gamelog.pay;

import android.view.View;
import android.widget.Button;

import com.lantenor.gamelog.pay.alipay.AlipayHelper;

class AliConfirmListener implements View.OnClickListener {
    final AliActivity activity;
    final String payInfo;
    final Button firstButton;
    final Button secondButton;

    AliConfirmListener(AliActivity activity, Button b, Button s, String info){
        this.activity = activity;
        this.firstButton = b;
        this.secondButton = s;
        this.payInfo = info;
    }

    @Override
    public void onClick(View view) {
    	// Both buttons are locked so a double tap cannot start two payments; they are unlocked
    	// only when the install check fails.
    	this.firstButton.setClickable(false);
    	this.secondButton.setClickable(false);
    	if (new AlipayHelper(activity.context).checkAlipayInstalled(PayLib.findString("pay_inAliNotice",activity.context), null))
    		this.activity.startAliPay(payInfo);
    	else {
            this.firstButton.setClickable(true);
            this.secondButton.setClickable(true);
        }
    }
}
