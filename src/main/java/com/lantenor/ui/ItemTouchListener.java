/*
 * Dispatches touches on EquipView's tagged child views by their ViewTag. On press it swaps a
 * button to its pressed bitmap, plays a press animation or shows a stat hint; on release it
 * restores the normal bitmap and calls the matching EquipView action. Every field used belongs to
 * the owner passed at construction, so the owner must have built those buttons and bitmaps before
 * touches arrive.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.GameResources;

class ItemTouchListener implements View.OnTouchListener {
	final EquipView owner;

	ItemTouchListener(EquipView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewTag bTag = (ViewTag) v.getTag();
		v.getId();

		// Untagged views return false so the event goes on to other handlers; a tagged view
		// consumes every action, including moves and tags with no case for that action.
		if (bTag != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				switch (bTag) {
				case TAG_BACK:
					// change button icon here
					owner.backButton.setImageBitmap(GameResources.backIcon1);
					break;
				case TAG_DROP:
					owner.dropButton.setImageBitmap(owner.dropBitmap2);
					break;
				case TAG_BAG_NEXT:
					owner.playPressAnim(v);
					break;
				case TAG_BAG_BACK:
					owner.playPressAnim(v);
					break;
				
				case TAG_ITEM_INFO:
					owner.popupDetailView.setImageBitmap(owner.buyBitmap2);
					break;
				case TAG_ADD_STR:
					owner.addStrButton.setImageBitmap(owner.addBitmap2);
					break;
				case TAG_ADD_MAG:
					owner.addMagButton.setImageBitmap(owner.addBitmap2);
					break;
				case TAG_ADD_DEX:
					owner.addDexButton.setImageBitmap(owner.addBitmap2);
					break;
				// The hint is shown on press only; release has no case for this tag.
				case TAG_SHOW_HINT:
					owner.showStatHint(v);
					break;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				switch (bTag) {
				case TAG_BACK:
					owner.backButton.setImageBitmap(GameResources.backIcon2);
					owner.onBackToGame();
					break;
				case TAG_DROP:
					owner.dropButton.setImageBitmap(owner.dropBitmap1);
					owner.onCloseClick();
					break;
				case TAG_BAG_NEXT:
					// Clears the press animation started on ACTION_DOWN before changing page.
					v.clearAnimation();
					owner.nextPage();
					break;
				case TAG_BAG_BACK:
					v.clearAnimation();
					owner.prevPage();
					break;
				// The three toggle tags act only on release and have no pressed look.
				case TAG_TOGGLE1:
					owner.selectPlayer1();
					break;
				case TAG_TOGGLE2:
					owner.selectPlayer2();
					break;
				case TAG_TOGGLE3:
					owner.selectPlayer3();
					break;
				case TAG_ITEM_INFO:
					owner.popupDetailView.setImageBitmap(owner.buyBitmap1);
					owner.onItemButtonTouched(owner.popupDetailView);
					break;
				case TAG_ADD_STR:
					owner.addStrButton.setImageBitmap(owner.addBitmap1);
					owner.addStrength();
					break;
				case TAG_ADD_MAG:
					owner.addMagButton.setImageBitmap(owner.addBitmap1);
					owner.addMagic();
					break;
				case TAG_ADD_DEX:
					owner.addDexButton.setImageBitmap(owner.addBitmap1);
					owner.addDexterity();
					break;
				}
			}
		} else {
			return false;
		}
		return true;
	}
}
