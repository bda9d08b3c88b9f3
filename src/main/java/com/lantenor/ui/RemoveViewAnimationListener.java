/*
 * A separate listener is made for each view. Each animation's end therefore acts on the view it
 * was built with, and start and repeat events do nothing.
 */
package com.lantenor.ui;

import android.view.animation.Animation;

import com.lantenor.ui2.UIView;

/**
 * Passes the view fixed at construction to slideViewOut when the animation ends.
 */
class RemoveViewAnimationListener implements Animation.AnimationListener{
    final GameView owner;
    final UIView view;
    
    RemoveViewAnimationListener(GameView owner, UIView view){
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.slideViewOut(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
