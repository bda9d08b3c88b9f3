/*
 * Any click on the attached view asks the owning ListMenuView to go to the title screen through
 * touchState.action.
 */
package com.lantenor.ui;

import android.view.View;

import com.lantenor.ui2.ActionType;

class ToTitleClickListener implements View.OnClickListener {
	final ListMenuView owner;

	ToTitleClickListener(ListMenuView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.touchState.action = ActionType.ACTION_TO_TITLE;
	}
}
