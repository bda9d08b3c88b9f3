/*
 * Touch listener for WorldMapView controls, keyed by the NavTag stored as each view's tag. A press
 * shows the first icon on the back and bag buttons. A release restores their second icon and runs
 * the title, bag, debug or challenge action. Any tag without its own case selects that stage.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.GameResources;

class TagTouchListener implements View.OnTouchListener {
	final WorldMapView panel;
	 
	TagTouchListener(WorldMapView panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		NavTag tag = (NavTag) v.getTag();
		// Views without a NavTag tag are not handled; returning false leaves the event to others.
		if (tag == null)
			return false;
		
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			switch (tag) {
			case TAG_BACK:
				panel.backButton.setImageBitmap(GameResources.backIcon1);
				break;
			case TAG_BAG:
				panel.bagButton.setImageBitmap(GameResources.bagIcon1);
				break;
			
			case TAG_DEBUG:
				break;
			case TAG_CHALLENGE:
				break;
			case TAG_91:
				break;
			default:
				break;
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			switch (tag) {
			case TAG_BACK:
				panel.goToTitle();
				panel.backButton.setImageBitmap(GameResources.backIcon2);
				break;
			case TAG_BAG:
				panel.onBag();
				panel.bagButton.setImageBitmap(GameResources.bagIcon2);
				break;
			case TAG_DEBUG:
				panel.onDebug();
				break;
			
			case TAG_CHALLENGE:
				panel.onChallenge();
				break;
			// TAG_91 has its own empty case so that it never reaches the default branch and
			// selectStage.
			case TAG_91:
				break;
			default:
				panel.selectStage(tag);
				break;
			}
		}
		
		return true;
	}

}
