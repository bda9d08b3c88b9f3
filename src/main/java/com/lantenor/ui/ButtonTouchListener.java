/*
 * Turns touches on a ShopView3 into button feedback and actions. On press, ids 100 and 101 show
 * the pressed image of the shared action button (close or resume, chosen by chargeMode), and 102
 * shows the pressed retreat image. On release, the matching action runs and the normal image comes
 * back.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {
	final ShopView3 owner;

	ButtonTouchListener(ShopView3 owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int viewId = v.getId();
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			switch ( viewId ) {
			case 100:
			case 101:
				if ( owner.chargeMode ) {
					owner.actionButton.setImageBitmap(owner.closePressedBitmap);
				} else {
					owner.actionButton.setImageBitmap(owner.resumePressedBitmap);
				}
				break;
				
			case 102:
				owner.retreatButton.setImageBitmap(owner.retreatPressedBitmap);
				break;
			}
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			switch ( viewId ) {
			case 100:
			case 101:
				owner.closeView();
				if ( owner.chargeMode ) {
					owner.actionButton.setImageBitmap(owner.closeBitmap);
				} else {
					owner.actionButton.setImageBitmap(owner.resumeBitmap);
				}
				break;
				
			case 102:
				owner.backToPrevious();
				owner.retreatButton.setImageBitmap(owner.retreatBitmap);
				break;
				
			// Any other view id goes to startItemPay on release only, and gets no pressed-state
			// image.
			default:
				owner.startItemPay(viewId);
				break;
			}
		}
		return true;
	}
}
