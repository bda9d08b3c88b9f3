/*
 * A user list row that adds a check box, found once inflation finishes; each setter skips a view
 * the layout does not have.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.nd.commplatform.res.AppResourceIds;

/**
 * A friend row of the invite list, with a check mark.
 */
public class NdInviteFriendListItem extends NdUserListItem {

	private CheckBox mCheck;

	public NdInviteFriendListItem(Context context) {
		super(context);
	}

	public NdInviteFriendListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until this runs mCheck is null, so setChecked() and setEnabled() leave the box alone.
		mCheck = (CheckBox) findViewById(AppResourceIds.Id.invite_check);
	}

	public void setName(CharSequence name) {
		if (mName != null) {
			mName.setText(name);
		}
	}

	public void setContent(CharSequence content) {
		if (mContent != null) {
			mContent.setText(content);
		}
	}

	public void setChecked(boolean checked) {
		if (mCheck != null) {
			mCheck.setChecked(checked);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The check box follows the row, so a disabled row cannot be ticked.
		super.setEnabled(enabled);
		if (mCheck != null) {
			mCheck.setEnabled(enabled);
		}
	}
}
