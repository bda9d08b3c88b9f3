package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onCloseClicked on ACTION_UP on the view with id 1. Other events and other views'
 * touches are consumed and dropped.
 */
@SuppressWarnings("javadoc")
class HintCloseTouchListener implements View.OnTouchListener {

    final HintWindow owner;
    
    HintCloseTouchListener(HintWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        
        if (view.getId() == 1 && event.getActionMasked() == MotionEvent.ACTION_UP) {
            
            // popup the close event
            owner.onCloseClicked();
        }
        return true;
    }
}
