/*
 * When an animation on the owner's guideInfoView ends, this clears it and places the view at the
 * top-left corner at its current size.
 */
package com.lantenor.ui;

import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

class ResetLayoutAnimationListener implements Animation.AnimationListener{
    final GameView owner;
    
    ResetLayoutAnimationListener(GameView owner){
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing first drops the finished animation, so its transform no longer applies once
        // layout moves the view.
        owner.guideInfoView.clearAnimation();
        
        // Reset the layout to the rect (0, 0, width, height).
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                owner.guideInfoView.getWidth(), owner.guideInfoView.getHeight(), 0, 0);
        
        owner.guideInfoView.setLayoutParams(params);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
