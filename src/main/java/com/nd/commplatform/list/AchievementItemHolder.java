package com.nd.commplatform.list;

import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdUserListItem;

/**
 * Row holder of an achievement: its name and description next to the achievement icon.
 */
public class AchievementItemHolder extends PurchaseDialog<NdAppAchieveInfo> {

	public AchievementItemHolder(NdUserListItem item,
			ListItemCallbacks<NdAppAchieveInfo> callbacks) {
		super(item, callbacks);
	}

	@Override
	protected int getDefaultIcon() {
		return AppResourceIds.DrawableIds.achievement_icon;
	}

	public void bind(NdAppAchieveInfo info, boolean force) {
		bind(info);
	}
}
