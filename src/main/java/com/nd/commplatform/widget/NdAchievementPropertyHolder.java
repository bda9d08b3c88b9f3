/*
 * Supplies the achievement icon and label to the base holder. On click it sends an achievement
 * request for the host uin and the current app id, and does nothing if no uin has been set.
 */
package com.nd.commplatform.widget;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds.DrawableIds;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.invite.AchievementListContent;

public class NdAchievementPropertyHolder extends NdAppPropertyHolder {
	
	public NdAchievementPropertyHolder() {
		super();
	}
	
	@Override
	protected int getImageId() {
		return DrawableIds.achievement_icon;
	}

	@Override
	protected int getLabelId() {
		return StringIds.achievement_label;
	}

	@Override
	protected void switchDetail() {
		if (mUin != null) {
			AchievementListContent.sendAchievementRequest
				(mUin, PlatformFacade.getInstance().getAppId());
		}		
	}
	
}
