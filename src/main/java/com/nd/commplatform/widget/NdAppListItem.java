/*
 * Lays out one app list row. Once its XML children are inflated, it looks up the header image,
 * name, rating bar and rating description by id and exposes them as public fields for callers to
 * fill.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds.Id;

public class NdAppListItem extends RelativeLayout {

	public ImageView    mHeader;
	public TextView     mName;
	public RatingBar    mGrade;
	public TextView     mGradeDesc;
	
	
	public NdAppListItem(Context context) {
		super(context);
	}

	public NdAppListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdAppListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init() {
		mHeader = (ImageView) findViewById(Id.header);
		mName = (TextView) findViewById(Id.name);
		mGrade = (RatingBar) findViewById(Id.grade);
		mGradeDesc = (TextView) findViewById(Id.grade_desc);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViewById only finds the children after inflation ends, so the fields stay null for a
		// row built without XML children.
		init();
	}
	
}
