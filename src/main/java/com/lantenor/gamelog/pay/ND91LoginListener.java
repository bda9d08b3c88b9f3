/*
 * Click handler that logs the current NdCommplatform user out, then starts a new login whose
 * outcome goes to a LoginToastListener.
 */
package com.lantenor.gamelog.pay;

import android.view.View;

import com.nd.commplatform.NdCommplatform;

class ND91LoginListener implements android.view.View.OnClickListener {
	
	final ND91Activity activity;
	
	ND91LoginListener(ND91Activity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(View v) {
		NdCommplatform.getInstance().ndLogout(1, ND91Activity.activity);
		NdCommplatform.getInstance().ndLogin(ND91Activity.activity, new LoginToastListener(this));
	}
}
