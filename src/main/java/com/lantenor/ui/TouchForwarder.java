/*
 * Touch listener that forwards the press, move and release events of any view it is set on to an
 * ItemDragView's drag callbacks. It consumes every event, including actions it ignores, such as
 * cancel.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
	final ItemDragView view;
	
	TouchForwarder(ItemDragView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			view.onDragStart(e);
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			view.onDragMove(e);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			view.onDragEnd(e);
		}
		
		return true;
	}

}
