/*
 * Timer task that restarts the owning result view's animation and then cancels that view's timer.
 */
package com.lantenor.ui;

import java.util.TimerTask;

class DismissTask extends TimerTask {	
	final LevelResultView owner;
	
	DismissTask(LevelResultView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.restartAnimation();
		owner.timer.cancel();
	}
}
