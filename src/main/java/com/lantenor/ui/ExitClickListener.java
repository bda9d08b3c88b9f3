/*
 * Dialog button handler for exiting: it saves settings through the SettingManager singleton, then
 * kills the app's own process, so saving has to come first.
 */
package com.lantenor.ui;

import android.content.DialogInterface;
import android.os.Process;

import com.lantenor.ui2.SettingManager;

	class ExitClickListener implements DialogInterface.OnClickListener {
		final TitleView owner;

		ExitClickListener(TitleView view) {
			super();
			owner = view;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			SettingManager.getInstance().saveSettings();
			Process.killProcess(Process.myPid());
		}
	}
