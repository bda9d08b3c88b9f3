package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onCloseClicked for every event on the view with id 1, not only ACTION_UP. Other views'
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
        
        if (view.getId() == 1) {
            
            // popup the close event
            owner.onCloseClicked();
        }
        return true;
    }
}
