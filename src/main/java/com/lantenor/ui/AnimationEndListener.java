/*
 * Chains animations. When any animation this listens to ends, it asks the owning GameView to start
 * its guide animation. Start and repeat events are ignored.
 */
package com.lantenor.ui;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener{
    final GameView owner;
    
    AnimationEndListener(GameView owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.startGuideAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
