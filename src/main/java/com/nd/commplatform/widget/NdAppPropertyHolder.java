/*
 * Binds one NdAppPropertyItem row to an icon, a label and a click action, which subclasses supply
 * through the three protected hooks. init attaches the row, setHostUin stores the uin the hooks
 * use, and enable redraws the row, doing nothing before init. Disabling greys the icon, hides the
 * switch and removes the click listener.
 */
package com.nd.commplatform.widget;

import android.view.View;

import com.nd.commplatform.util.DrawableUtil;

public class NdAppPropertyHolder implements View.OnClickListener {
	private NdAppPropertyItem mControl;
	protected String mUin;
	
	public NdAppPropertyHolder() {
	}

	public void enable(boolean enable) {
		if (mControl != null) {
			if (enable == false) {
				mControl.mPropertyImage.setImageDrawable
					(DrawableUtil.toDisabledDrawable(mControl.getResources().getDrawable(getImageId())));
				mControl.mPropertyLable.setText(getLabelId());
				mControl.mPropertySwitch.setVisibility(View.INVISIBLE);
				mControl.setOnClickListener(null);
			} else {
				mControl.mPropertyImage.setImageDrawable
					(mControl.getResources().getDrawable(getImageId()));
				mControl.mPropertyLable.setText(getLabelId());
				mControl.mPropertySwitch.setVisibility(View.VISIBLE);
				mControl.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * The base returns resource id 0, so only subclasses that override these hooks give a usable
	 * icon and label.
	 */
	protected int getImageId() {
		return 0;
	}
	
	protected int getLabelId() {
		return 0;
	}
	
	protected void switchDetail() {
		
	}

	public void init(NdAppPropertyItem item) {
		mControl = item;
	}

	@Override
	public void onClick(View v) {
		switchDetail();
	}

	public void setHostUin(String uin) {
		mUin = uin;
	}
}
