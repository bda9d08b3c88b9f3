/*
 * Builds the text of one achievement and shows it in a dialog over the platform's current
 * activity, titled with the achievement's name; without an activity or an achievement nothing is
 * shown.
 */
package com.nd.commplatform.invite;

import android.app.Activity;
import android.app.AlertDialog;

import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;

/**
 * Shows one achievement of the list: its name, description and progress.
 */
public class AchievementLauncher {

	public static void openAchievement(NdAppAchieveInfo info, String uin) {
		Activity activity = FrameManager.getActivity();
		if (activity == null || info == null) {
			return;
		}
		// The message is the description and a newline when there is one, then the locked or
		// unlocked text, then " (current/complete)" only when both values are set; for example 3
		// of 10 gives the state text followed by " (3/10)".
		StringBuilder text = new StringBuilder();
		if (info.getDescription() != null) {
			text.append(info.getDescription()).append('\n');
		}
		text.append(activity.getString(info.isUnlock() ? AppResourceIds.StringIds.achievement_unlocked
				: AppResourceIds.StringIds.achievement_locked));
		if (info.getCurrentValue() != null && info.getCompletValue() != null) {
			text.append(" (").append(info.getCurrentValue()).append('/')
					.append(info.getCompletValue()).append(')');
		}
		new AlertDialog.Builder(activity).setTitle(info.getAchievementName())
				.setMessage(text.toString())
				.setPositiveButton(AppResourceIds.StringIds.ok, null).show();
	}
}
