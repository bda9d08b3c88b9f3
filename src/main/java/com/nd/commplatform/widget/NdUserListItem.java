/*
 * Holds the name, header, content and flag views of a list row inflated from an XML layout, looked
 * up by id when inflation finishes so callers fill them through the public fields. The fields stay
 * null when the row is built in code or a child id is missing.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdUserListItem extends RelativeLayout {
	public TextView mName;
	public ImageView mHeader;
	public TextView mContent;
	public ImageView mFlag;

	public NdUserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdUserListItem(Context context) {
		super(context);
	}

	public NdUserListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		mName = (TextView) findViewById(AppResourceIds.Id.nameId);
		mHeader = (ImageView) findViewById(AppResourceIds.Id.headerId);
		mContent = (TextView) findViewById(AppResourceIds.Id.contentId);
		mFlag = (ImageView) findViewById(AppResourceIds.Id.flagId);
	}

	@Override
	protected void onFinishInflate() {
		// Runs after every child from the layout has been added, the earliest point findViewById
		// can find them.
		super.onFinishInflate();
		init();
	}
}
