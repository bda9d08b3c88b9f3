/*
 * Touch listener for a ChapterMapView's buttons that dispatches on the touched view's id: id 100
 * drives endlessButton and id 200 drives backButton. A press swaps in the first icon, and a
 * release swaps in the second icon and then opens the world map or the bag. On release, any other
 * id is passed to selectChapter.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.GameResources;

class ButtonTouchHandler implements View.OnTouchListener {
	final ChapterMapView owner;
	
	ButtonTouchHandler(ChapterMapView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int tag = v.getId();
		
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			switch (tag) {
			case 100:
				owner.endlessButton.setImageBitmap(
						GameResources.backIcon1);
				break;
			case 200:
				owner.backButton.setImageBitmap(GameResources.bagIcon1);
				break;
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			switch (tag) {
			case 100:
				owner.endlessButton.setImageBitmap(GameResources.backIcon2);
				owner.openWorldMap();
				break;
			case 200:
				owner.backButton.setImageBitmap(GameResources.bagIcon2);
				owner.openBag();
				break;
			default:
				owner.selectChapter(tag);
			}
		}
		
		// Returning true consumes every action, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

}
