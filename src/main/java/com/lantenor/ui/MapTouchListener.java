/*
 * Touch handler for a level-result view's two buttons, told apart by view id: a press shows the
 * pressed icon, and a release restores the normal icon and calls the owner's action.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.GameResources;

class MapTouchListener implements View.OnTouchListener {
	final LevelResultView owner;
	
	MapTouchListener(LevelResultView owner) {
		this.owner = owner;
	}

	@Override 
	public boolean onTouch(View v, MotionEvent e) {
		int id = v.getId();
		
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			switch (id) {
			case 1:
				owner.confirmButton.setImageBitmap(GameResources.goIcon2);
				break;
			case 2:
				owner.skipButton.setImageBitmap(GameResources.resetIcon2);
				break;
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			switch (id) {
			case 1:
				owner.confirmButton.setImageBitmap(GameResources.goIcon1);
				owner.onCancel();
				break;
			case 2:
				owner.skipButton.setImageBitmap(GameResources.resetIcon1);
				owner.onConfirm();
			}
		}
		
		// Returns true for every action, so the button keeps getting the gesture through to
		// ACTION_UP.
		return true;
	
	}
}
