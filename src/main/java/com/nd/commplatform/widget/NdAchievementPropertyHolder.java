package com.nd.commplatform.widget;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.resource.AppResourceIds.DrawableIds;
import com.nd.commplatform.resource.AppResourceIds.StringIds;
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
				(mUin, PlatformFacade.getInstance().getContext());
		}		
	}
	
}
