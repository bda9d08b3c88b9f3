/*
 * Turns a list row click into a test action on the owner's shared touchState, storing the clicked
 * row position in startX.
 */
package com.lantenor.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lantenor.ui2.ActionType;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final ListMenuView owner;
    
    ItemClickListener(ListMenuView owner) {
        this.owner = owner;
    }

	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        owner.touchState.action = ActionType.ACTION_DO_TEST;
        owner.touchState.startX = position;
    }
}
