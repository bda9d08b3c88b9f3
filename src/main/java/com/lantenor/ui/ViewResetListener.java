/*
 * When the animation ends, this removes it from the view and resets the view's layout to its
 * current width and height at position 0,0. The view then rests at the origin without the
 * animation's transform.
 */
package com.lantenor.ui;

import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import com.lantenor.ui2.UIView;

class ViewResetListener implements Animation.AnimationListener {
    final GameView owner;
    final UIView view;

    ViewResetListener(GameView owner, UIView view) {
        this.owner = owner;
        this.view = view;
    }

    public void onAnimationStart(Animation arg0) {
    }

    public void onAnimationEnd(Animation arg0) {
        this.view.clearAnimation();
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.view.getWidth(),
                                        this.view.getHeight(), 0, 0);
        this.view.setLayoutParams(params);
    }

    public void onAnimationRepeat(Animation anim) {
    }
};
