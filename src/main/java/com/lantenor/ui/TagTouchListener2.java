/*
 * Dispatches BattleHudView touches by the ButtonTag2 stored in each view's tag. Revive, retreat
 * and skip show a pressed bitmap on down and their normal one on up. On release, play tags focus a
 * player, auto tags toggle auto play, revive tags select a player, retreat ends the turn and skip
 * requests auto.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("javadoc")
class TagTouchListener2 implements View.OnTouchListener {

	final BattleHudView owner;
	
    TagTouchListener2(BattleHudView owner) {
        this.owner = owner;
    }
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A tag of any other type makes this cast throw ClassCastException. A missing tag returns
		// false, leaving the event unconsumed.
		ButtonTag2 tag = (ButtonTag2) view.getTag();
		if (tag == null) {
			return false;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (tag) {
				case TAG_REVIVE1:
					owner.reviveButton1.setImageBitmap(owner.reviveBitmap2);
					break;
				case TAG_REVIVE2:
					owner.reviveButton2.setImageBitmap(owner.reviveBitmap2);
					break;
				case TAG_REVIVE3:
					owner.reviveButton3.setImageBitmap(owner.reviveBitmap2);
					break;
				case TAG_RETREAT:
					owner.retreatButton.setImageBitmap(owner.retreatBitmap2);
					break;
				case TAG_SKIP:	
					owner.skipButton.setImageBitmap(owner.skipBitmapPressed);
					break;
				default:
					break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		    
			switch (tag) {
				case TAG_PLAY1:
					owner.focusPlayer1();
					break;
				case TAG_PLAY2:
					owner.focusPlayer2();
					break;
				case TAG_PLAY3:
					owner.focusPlayer3();
					break;
				case TAG_AUTO1:
					owner.toggleAutoPlayer1();
					break;
				case TAG_AUTO2:
					owner.toggleAutoPlayer2();
					break;
				case TAG_AUTO3:
					owner.toggleAutoPlayer3();
					break;
				case TAG_REVIVE1:
					owner.selectPlayer1();
					// The player is selected before the normal bitmap is restored.
					owner.reviveButton1.setImageBitmap(owner.reviveBitmap1);
					break;
				case TAG_REVIVE2:
					owner.selectPlayer2();
					owner.reviveButton2.setImageBitmap(owner.reviveBitmap1);
					break;
				case TAG_REVIVE3:
					owner.selectPlayer3();
					owner.reviveButton3.setImageBitmap(owner.reviveBitmap1);
					break;
				case TAG_RETREAT:
					owner.retreatButton.setImageBitmap(owner.retreatBitmap1);
					// The normal image is restored before onEndTurn runs.
					owner.onEndTurn();
					break;
				case TAG_SKIP:
					owner.skipButton.setImageBitmap(owner.skipBitmap);
					owner.onRequestAuto();
					break;
				default:
					break;
			}
		}
		// Any tagged view consumes the event, including tags with no case here.
		return true;
	}
}
