/*
 * Gives a MessageDialog's two image buttons a pressed look. On touch down the view's DialogTag
 * picks the pressed bitmap to show. On touch up it restores the normal bitmap, then calls onShow
 * for TAG_BUT or onHide for TAG_CANCE.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener2 implements View.OnTouchListener{
    final MessageDialog owner;
    
    ButtonTouchListener2(MessageDialog owner){
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every view this listens to must carry a DialogTag; a null tag makes the switch throw.
        DialogTag tag = (DialogTag)v.getTag();
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch down.
            switch (tag) {
                case TAG_BUT:
                    owner.okButton.setImageBitmap(owner.okPressedBitmap);
                    break;
                    
                case TAG_CANCE:
                    owner.cancelButton.setImageBitmap(owner.cancelPressedBitmap);
                    break;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch up.
            switch (tag) {
                case TAG_BUT:
                    owner.okButton.setImageBitmap(owner.okBitmap);
                    owner.onShow();
                    break;
                    
                case TAG_CANCE:
                    owner.cancelButton.setImageBitmap(owner.cancelBitmap);
                    owner.onHide();
                    break;
            }
        }
        
        // Returning true consumes every event, moves included, so the view keeps getting the rest
        // of the gesture.
        return true;
    }
}
