package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Consumes every touch so nothing behind the hint view receives it; the close button (id 1)
 * removes the hint.
 */
@SuppressWarnings("javadoc")
class EmptyTouchListener implements View.OnTouchListener {

    final MonsterHintView owner;
    
    EmptyTouchListener(MonsterHintView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        
        // The close button (id 1) removes the hint on release.
        if (view.getId() == 1 && event.getAction() == MotionEvent.ACTION_UP && owner.getParent() != null) {
            ((ViewGroup) owner.getParent()).removeView(owner);
        }
        return true;
    }
}
