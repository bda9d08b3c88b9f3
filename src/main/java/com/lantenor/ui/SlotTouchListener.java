/*
 * Routes SubWorldMapView touches by view id: 1001 is back, 1002 is the bag, 1003 does nothing, and
 * any other id selects that map point on release. Back and bag show pressed icons on down and
 * restore them on up.
 */
package com.lantenor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lantenor.util.GameResources;

@SuppressWarnings("javadoc")
class SlotTouchListener implements View.OnTouchListener {
	
	final SubWorldMapView owner;
	
    SlotTouchListener(SubWorldMapView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        
        // While isFinalLevel is set, it returns false before looking at the id, so nothing reacts
        // and the event is not consumed.
        if (owner.isFinalLevel) {
            return false;
        }
        
        int id = view.getId();
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (id) {
            case 1001:
                owner.backButton.setImageBitmap(GameResources.backIcon1);
                break;
            case 1002:
                owner.shopButton.setImageBitmap(GameResources.bagIcon1);
                break;
            default:
                break;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (id) {
            case 1001:
                owner.backButton.setImageBitmap(GameResources.backIcon2);
                owner.onWorldMapClicked();
                break;
            case 1002:
                owner.shopButton.setImageBitmap(GameResources.bagIcon2);
                owner.onBagClicked();
                break;
            case 1003:
                break;
            default:
                // Every id other than 1001–1003 is passed unchanged to selectPoint as the point
                // id.
                owner.selectPoint(id);
                break;
            }
        }
        
        // Each touch is consumed once the level is not final, whatever the id.
        return true;
    }
}
