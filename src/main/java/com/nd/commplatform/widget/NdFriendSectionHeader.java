/*
 * Section header row for a friend list; its header TextView is found after inflation and exposed
 * in the public field mHeaderTxt.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdFriendSectionHeader extends RelativeLayout {
	
	public TextView mHeaderTxt;

	public NdFriendSectionHeader(Context context) {
		super(context);
	}
	
	public NdFriendSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdFriendSectionHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init() {
		mHeaderTxt = (TextView) findViewById(AppResourceIds.id.nd_include_friend_header_tv_txt);
	}
	
	/**
	 * Only XML inflation calls this, after the children exist; built in code, the view keeps
	 * mHeaderTxt null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
}
