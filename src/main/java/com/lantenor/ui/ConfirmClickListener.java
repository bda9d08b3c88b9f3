/*
 * Dialog button handler that sets TitleView's static recordsChanged flag and then asks the owning
 * view to confirm the entered record name.
 */
package com.lantenor.ui;

import android.content.DialogInterface;

	// 记录昵称

	class ConfirmClickListener implements DialogInterface.OnClickListener {
		final TitleView owner;

		ConfirmClickListener(TitleView paramTitleView) {
			super();
			owner = paramTitleView;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			TitleView.recordsChanged = true;
			owner.confirmRecordName();
		}

	}
