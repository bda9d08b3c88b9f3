/*
 * Each time the animation repeats, this moves the owning EndingView on with nextStage; start and
 * end are ignored.
 */
package com.lantenor.ui;

import android.view.animation.Animation;

 class RepeatRefreshListener implements Animation.AnimationListener {
    final EndingView owner;

    RepeatRefreshListener(EndingView owner) {
        this.owner = owner;
    }

    public void onAnimationEnd(Animation arg) {
    }
    public void onAnimationStart(Animation arg) {
    }
    public void onAnimationRepeat(Animation arg0) {
        owner.nextStage();
    }
};
