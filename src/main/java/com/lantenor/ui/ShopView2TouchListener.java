package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * ShopView2 buttons: on release, id 0 (close) closes the dialog and any other id (price and
 * free-coins buttons) is handed to startItemPay.
 */
class ShopView2TouchListener implements View.OnTouchListener {
	final ShopView2 owner;

	ShopView2TouchListener(ShopView2 owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == 0) {
				owner.close();
			} else {
				owner.startItemPay(v.getId());
			}
		}
		return true;
	}
}
