package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;

/**
CompleteChapterView touch listener.
Response all touch related events and navigate them to correct view.
*/
class TitleTouchListener implements View.OnTouchListener {

	final CompleteChapterView owner;

	TitleTouchListener(CompleteChapterView owner) {
		this.owner = owner;
	}

	/**
	 * Press shows the pressed image for back and bag. Release restores it and navigates, or opens
	 * the chest. The view tag must be a ButtonTag. Always returns true, so the event is
	 * consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ButtonTag tag = (ButtonTag) view.getTag();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (tag) {
			case TAG_BACK:
				owner.backButton.setImageBitmap(GameResources.backIcon1);
				break;
			case TAG_GO_BAG:
				owner.bagButton.setImageBitmap(GameResources.bagIcon1);
				break;
			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (tag) {
			case TAG_BACK:
				owner.backButton.setImageBitmap(GameResources.backIcon2);
				owner.actionWorldMap();
				break;
			case TAG_GO_BAG:
				owner.bagButton.setImageBitmap(GameResources.bagIcon2);
				owner.actionBag();
				break;
			case TAG_OPEN_CHEST:
				AssetUtil.logVerbose("CompleteChapterView onTouch tag = TAG_OPEN_CHEST");
				owner.selectChest((Button) view);
				break;
			default:
				break;
			}
		}
		return true;
	}

}
