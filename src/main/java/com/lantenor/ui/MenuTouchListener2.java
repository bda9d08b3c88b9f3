/*
 * Drives SelectPlayerView buttons by view id. On press, ids 1–3 show the pressed info bitmap. On
 * release, ids 1–3 restore it and show an unlock tip, 100–102 call onButtonClick, 200–202 call
 * onBuyClick, 1000 calls onDone and 1001 unlocks hardware items. Every release handler except 1001
 * first plays sound 1001.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.SoundManager;

class MenuTouchListener2 implements View.OnTouchListener {
    
    final SelectPlayerView owner;
    
    MenuTouchListener2(SelectPlayerView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (id) {
            case 1:
                owner.infoButton1.setImageBitmap(owner.infoBitmap2);
                break;
            case 2:
                owner.infoButton2.setImageBitmap(owner.infoBitmap2);
                break;
            case 3:
                owner.infoButton3.setImageBitmap(owner.infoBitmap2);
                break;
            default:
                break;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (id) {
            case 1000:
                SoundManager.getInstance().playSoundById(1001);
                owner.onDone();
                break;
            case 100:
                SoundManager.getInstance().playSoundById(1001);
                // The raw id is passed through, so onButtonClick receives 100–102, not 0–2.
                owner.onButtonClick(100);
                break;
            case 101:
                SoundManager.getInstance().playSoundById(1001);
                owner.onButtonClick(101);
                break;
            case 102:
                SoundManager.getInstance().playSoundById(1001);
                owner.onButtonClick(102);
                break;
            case 200:
                SoundManager.getInstance().playSoundById(1001);
                owner.onBuyClick(200);
                break;
            case 201:
                SoundManager.getInstance().playSoundById(1001);
                owner.onBuyClick(201);
                break;
            case 202:
                SoundManager.getInstance().playSoundById(1001);
                owner.onBuyClick(202);
                break;
            case 1001:
                owner.unlockHardwareItems();
                break;
            case 1:
                // Restoring the normal bitmap on release undoes the pressed image set on
                // ACTION_DOWN before the tip appears.
                owner.infoButton1.setImageBitmap(owner.infoBitmap);
                SoundManager.getInstance().playSoundById(1001);
                owner.showUnlockTip(1);
                break;
            case 2:
                owner.infoButton2.setImageBitmap(owner.infoBitmap);
                SoundManager.getInstance().playSoundById(1001);
                owner.showUnlockTip(2);
                break;
            case 3:
                owner.infoButton3.setImageBitmap(owner.infoBitmap);
                SoundManager.getInstance().playSoundById(1001);
                owner.showUnlockTip(3);
                break;
            default:
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs
        // after this listener.
        return false;
    }
}
