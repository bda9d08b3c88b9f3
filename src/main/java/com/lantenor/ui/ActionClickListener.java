/*
 * Dialog button handler that, when clicked, asks its owning TitleView to open the name input
 * dialog.
 */
package com.lantenor.ui;

import android.content.DialogInterface;

	class ActionClickListener implements DialogInterface.OnClickListener {
		final TitleView owner;

		ActionClickListener(TitleView paramTitleView) {
			super();
			owner = paramTitleView;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			owner.showNameInputDialog();
		}
	}
