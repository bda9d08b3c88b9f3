/*
 * Drives TitleView's menu buttons from touch events keyed by each view's MenuTag. ACTION_DOWN
 * shows a pressed bitmap, plays a click sound or sets the owner's pending action, and ACTION_UP
 * restores the normal bitmap and forwards the tag to the owner's handlers. Every touch is ignored
 * while TitleView.recordsChanged is set. Record-slot buttons pick between two bitmap pairs by
 * whether GameRecordMgr's slot holds data.
 */
package com.lantenor.ui;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.ui2.ActionType;
import com.lantenor.util.GameResources;
import com.lantenor.util.InterstitialAds;
import com.lantenor.util.SoundManager;

public class MenuTouchListener implements View.OnTouchListener {
	final TitleView owner;

	public MenuTouchListener(TitleView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		MenuTag tag = (MenuTag) view.getTag();

		Bitmap bitmap;

		// Returning false for an untagged view or while recordsChanged is true leaves the event
		// unconsumed; otherwise true is returned for every action, including those with no
		// matching case.
		if (tag == null) {
			return false;
		}

		if (TitleView.recordsChanged) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (tag) {
			case TAG_TEST:
				// Only the pending action is recorded here; this listener never carries it out.
				owner.touchState.action = ActionType.ACTION_TO_TEST;
				
				SoundManager.getInstance().playSoundById(1001);
				break;

			case TAG_GO_TO_WORLDMAP:
				owner.touchState.action = ActionType.ACTION_TO_WORLD_MAP;
				SoundManager.getInstance().playSoundById(1001);
				break;

			// Slot 0 shows bitmapFile01 when it holds a record and bitmapFile11 when empty;
			// release uses the 02 and 12 pair the same way, so the button keeps its filled or
			// empty look through a press.
			case TAG_RECORD_1:
				bitmap = owner.bitmapFile01;
				if (!GameRecordMgr.getInstance().slot0Record.hasData()) {
					bitmap = owner.bitmapFile11;
				}

				owner.record1Button.setImageBitmap(bitmap);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_RECORD_2:
				bitmap = owner.bitmapFile01;
				if (!GameRecordMgr.getInstance().slot1Record.hasData()) {
					bitmap = owner.bitmapFile11;
				}

				owner.record2Button.setImageBitmap(bitmap);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_RECORD_3:
				bitmap = owner.bitmapFile01;
				if (!GameRecordMgr.getInstance().slot2Record.hasData()) {
					bitmap = owner.bitmapFile11;
				}

				owner.record3Button.setImageBitmap(bitmap);
				SoundManager.getInstance().playSoundById(1001);
				break;

			case TAG_DEL_RECORD_1:
				owner.deleteRecord1Button.setImageBitmap(owner.bitmapDelFile2);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_DEL_RECORD_2:
				owner.deleteRecord2Button.setImageBitmap(owner.bitmapDelFile2);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_DEL_RECORD_3:
				owner.deleteRecord3Button.setImageBitmap(owner.bitmapDelFile2);
				SoundManager.getInstance().playSoundById(1001);
				break;

			case TAG_ABOUT:
				owner.aboutButton.setImageBitmap(owner.aboutBitmap2);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_DONE:
				owner.titleButton.setImageBitmap(owner.bitmapDoneButton2);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_LANTENOR_LINK:
				owner.linkButton.setImageBitmap(owner.lantenorLogo2);
				break;
			case TAG_BACK_TO_TITLE:
				owner.backToTitleButton.setImageBitmap(GameResources.backIcon1);
				break;

			// Sound toggles apply on press, and only turning sound on plays the click.
			case TAG_SOUND_ON:
				owner.setSoundEnabled(true);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_SOUND_OFF:
				owner.setSoundEnabled(false);
				break;
			// Tags that act only on release, such as the music toggles, fall through here with no
			// effect.
			default:
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (tag) {
			case TAG_RECORD_1:
				bitmap = owner.bitmapFile02;

				if (!GameRecordMgr.getInstance().slot0Record.hasData()) {
					bitmap = owner.bitmapFile12;
				}

				owner.record1Button.setImageBitmap(bitmap);
				owner.onButtonTag(MenuTag.TAG_RECORD_1);
				break;
			case TAG_RECORD_2:
				bitmap = owner.bitmapFile02;

				if (!GameRecordMgr.getInstance().slot1Record.hasData()) {
					bitmap = owner.bitmapFile12;
				}

				owner.record2Button.setImageBitmap(bitmap);
				owner.onButtonTag(MenuTag.TAG_RECORD_2);
				break;
			case TAG_RECORD_3:
				bitmap = owner.bitmapFile02;

				if (!GameRecordMgr.getInstance().slot2Record.hasData()) {
					bitmap = owner.bitmapFile12;
				}

				owner.record3Button.setImageBitmap(bitmap);
				owner.onButtonTag(MenuTag.TAG_RECORD_3);
				break;
			case TAG_DEL_RECORD_1:
				owner.deleteRecord1Button.setImageBitmap(owner.bitmapDelFile);
				owner.onButtonTag(MenuTag.TAG_DEL_RECORD_1);
				break;
			case TAG_DEL_RECORD_2:
				owner.deleteRecord2Button.setImageBitmap(owner.bitmapDelFile);
				owner.onButtonTag(MenuTag.TAG_DEL_RECORD_2);
				break;
			case TAG_DEL_RECORD_3:
				owner.deleteRecord3Button.setImageBitmap(owner.bitmapDelFile);
				owner.onButtonTag(MenuTag.TAG_DEL_RECORD_3);
				break;
			case TAG_ABOUT:
				owner.aboutButton.setImageBitmap(owner.aboutBitmap);
				owner.showAbout();

				break;
			case TAG_DONE:
				// Hides the soft keyboard using nameInput's window token before the entered name
				// is confirmed.
				owner.inputMethodManager.hideSoftInputFromWindow(owner.nameInput.getWindowToken(), 0);
				owner.titleButton.setImageBitmap(owner.bitmapDoneButton1);
				owner.confirmRecordName();
				break;
			
			// Removes the about panel from the owner and brings the menu buttons back.
			case TAG_BACK_TO_TITLE:
				owner.backToTitleButton.setImageBitmap(GameResources.backIcon2);
				owner.removeView(owner.aboutPanel);
				owner.showButtons();
				break;

			// The link button has no click sound on press or release.
			case TAG_LANTENOR_LINK:
				InterstitialAds.getInstance().loadMoreApps();
				owner.linkButton.setImageBitmap(owner.lantenorLogo1);
				break;
			// Music toggles act only on release, unlike the sound toggles, and only enabling music
			// plays the click.
			case TAG_MUSIC_ON:
				owner.setMusicEnabled(true);
				SoundManager.getInstance().playSoundById(1001);
				break;
			case TAG_MUSIC_OFF:
				owner.setMusicEnabled(false);
				break;
			}
		}
		return true;
	}
}
