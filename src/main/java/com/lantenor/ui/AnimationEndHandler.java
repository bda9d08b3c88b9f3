/*
 * Animation listener that, when an animation ends, calls emptyHook on the ChapterMapView it was
 * built with; start and repeat events are ignored.
 */
package com.lantenor.ui;

import android.view.animation.Animation;

class AnimationEndHandler implements Animation.AnimationListener {
	final ChapterMapView owner;
	
	AnimationEndHandler(ChapterMapView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.emptyHook();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
