/*
 * Maps SoundMenuView button ids to the view's shared music player and sound manager: 1 next track,
 * 2 play, 3 pause, 4 stop, 6 play a sound. Any other id does nothing.
 */
package com.lantenor.demo;

import android.view.View;

import com.lantenor.ui2.ActionType;

class SoundMenuListener implements View.OnClickListener {
	final SoundMenuView demoView;
	
	SoundMenuListener(SoundMenuView soundmenuview)
	{
		demoView = soundmenuview;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;

		case 0:
			demoView.touchState.action = ActionType.ACTION_TO_TITLE;
			// Music is stopped before the menu is torn down.
			demoView.musicManager.stop();
			demoView.removeAllViews();
			break;

		case 1:
			demoView.musicManager.nextTrack();
			break;
		case 2:
			demoView.musicManager.play();
			break;
		case 3:
			demoView.musicManager.pause();;
			break;
		case 4:
			demoView.musicManager.stop();;
			break;
		case 6:
			// Passes the view's volume, which the constructor sets to 0.
			demoView.soundManager.playSound(demoView.volume);
			break;
		}
	}
}
