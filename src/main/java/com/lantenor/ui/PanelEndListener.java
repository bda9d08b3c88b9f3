/*
 * When the owner's animation ends, this treats the owner's tag as a SubWorldMapView, triggers its
 * world-map click and then clears isFinalLevel.
 */
package com.lantenor.ui;

import android.view.animation.Animation;

 class PanelEndListener implements Animation.AnimationListener {
    final EndingView owner;

    PanelEndListener(EndingView owner) {
        this.owner = owner;
    }

    public void onAnimationEnd(Animation arg) {
        ((SubWorldMapView)this.owner.tag).onWorldMapClicked();
        ((SubWorldMapView)this.owner.tag).isFinalLevel = false;
    }
    public void onAnimationStart(Animation arg) {
    }
    public void onAnimationRepeat(Animation arg0) {
    }
};
