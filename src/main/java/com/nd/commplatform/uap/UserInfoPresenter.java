/*
 * Fills the user header from one feed entry: a default portrait, the nickname, the send time in
 * the mood field, and a hidden switch.
 */
package com.nd.commplatform.uap;

import android.view.View;

import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.uap.widget.NdActivityUserView;

/**
 * Fills the user header of the activity pages.
 */
public class UserInfoPresenter {

	private final NdActivityUserView view;

	private final DynamicInfo user;

	public UserInfoPresenter(NdActivityUserView view, DynamicInfo user) {
		this.view = view;
		this.user = user;
	}

	public void show() {
		// Each part of the view is optional and skipped when absent. A null user clears the name
		// and mood texts instead of failing.
		if (view.mHeader != null) {
			view.mHeader.setImageResource(AppResourceIds.DrawableIds.default_portrait_small);
		}
		if (view.mName != null) {
			view.mName.setText(user == null ? null : user.getNickName());
		}
		if (view.mMood != null) {
			view.mMood.setText(user == null ? null : user.getSendTime());
		}
		if (view.mSwitch != null) {
			view.mSwitch.setVisibility(View.INVISIBLE);
		}
	}
}
