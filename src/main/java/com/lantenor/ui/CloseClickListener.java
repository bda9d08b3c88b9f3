/*
 * Dialog button handler bound to a TitleView whose click callback has an empty body.
 */
package com.lantenor.ui;

import android.content.DialogInterface;

	class CloseClickListener implements DialogInterface.OnClickListener {
		final TitleView owner;

		CloseClickListener(TitleView view) {
			super();
			owner = view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
