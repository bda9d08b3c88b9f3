/*
 * Buy-button handler for ND91Activity. It disables both buttons so the purchase cannot be started
 * twice and creates the shared progress dialog. It then looks up the product and passes its name
 * and price, with a quantity of 1, to buyProduct.
 */
package com.lantenor.gamelog.pay;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

class ND91BuyListener implements android.view.View.OnClickListener {
	
	final ND91Activity activity;
	final Button buyButton;
	final Button cancelButton;
	final String orderId;
	final String productId;
	final String payInfo;
	
	ND91BuyListener(ND91Activity a, Button buy, Button cancel, final String productId, final String payInfo, final String orderId) {
		this.activity = a;
		this.buyButton = buy;
		this.cancelButton = cancel;
		this.productId=productId;
		this.payInfo=payInfo;
		this.orderId=orderId;
	}
	
	@Override
	public void onClick(View v) {
		buyButton.setClickable(false);
		cancelButton.setClickable(false);
		
		ND91Activity.progressDialog = new ProgressDialog(ND91Activity.activity);
		ND91Activity.progressDialog.setMessage("请稍候...");
		
		// findProduct must return a product for productId, because its cnName and cnPrice are read
		// below.
		PdItem pd=PayLib.findProduct(productId);
		

		activity.buyProduct(ND91Activity.activity, payInfo, orderId, pd.cnName, pd.cnPrice, 1);
		
	}
}
