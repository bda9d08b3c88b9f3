package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.SoundManager;

/**
 * Continue / skip button of StoryView (id 1): releasing it reports the story as done to the
 * view's callback.
 */
class StoryTouchListener implements View.OnTouchListener {

	final StoryView owner;

	StoryTouchListener(StoryView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && view.getId() == 1) {
			SoundManager.getInstance().playSoundById(1001);
			owner.notifyCallback();
		}
		return true;
	}
}
