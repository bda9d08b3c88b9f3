/*
 * Dialog button handler that holds a TitleView and whose click callback runs no code.
 */
package com.lantenor.ui;

import android.content.DialogInterface;

	class NoOpClickListener implements DialogInterface.OnClickListener {
		final TitleView owner;

		NoOpClickListener(TitleView paramTitleView) {
			super();
			owner = paramTitleView;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {

		}
	}
