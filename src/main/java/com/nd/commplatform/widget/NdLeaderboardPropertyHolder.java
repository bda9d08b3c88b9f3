/*
 * Supplies the icon and label of the leaderboard row, and on a tap opens the shown user's
 * leaderboards with the current app id.
 */
package com.nd.commplatform.widget;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.invite.ReportLauncher;
import com.nd.commplatform.res.AppResourceIds.DrawableIds;
import com.nd.commplatform.res.AppResourceIds.StringIds;

/**
 * The leaderboard row of the profile page; a tap opens the host user's leaderboards.
 */
public class NdLeaderboardPropertyHolder extends NdAppPropertyHolder {

	public NdLeaderboardPropertyHolder() {
		super();
	}

	@Override
	protected int getImageId() {
		return DrawableIds.FIRST_BUTTON_ICON;
	}

	@Override
	protected int getLabelId() {
		return StringIds.leaderboard;
	}

	@Override
	protected void switchDetail() {
		// With no user id set, the tap does nothing.
		if (mUin != null) {
			ReportLauncher.startReport(mUin, PlatformFacade.getInstance().getAppId());
		}
	}
}
