package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch so nothing behind the hint view receives it. The getId() result is
 * discarded.
 */
@SuppressWarnings("javadoc")
class EmptyTouchListener implements View.OnTouchListener {

    final MonsterHintView owner;
    
    EmptyTouchListener(MonsterHintView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        
        view.getId();
        
        // do nothing
        return true;
    }
}
