/*
 * Holds the child views of a feed item inflated from an XML layout, looked up by id once inflation
 * ends so callers fill them through the public fields. The fields stay null when the view is built
 * in code, since only inflation calls onFinishInflate. Unlike the extended item, the content child
 * here is read as a plain TextView.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdUserFangleItem extends RelativeLayout {
	public ImageView mHeader;
	public TextView mName;
	public TextView mTime;
	public TextView mContent;
	public Gallery mGallery;

	public NdUserFangleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdUserFangleItem(Context context) {
		super(context);
	}

	public NdUserFangleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Lookups search this view's descendants; a missing name child makes setTransformationMethod
	 * throw, while other missing children leave their fields null.
	 */
	private void init() {
		mName = (TextView) findViewById(AppResourceIds.Id.nameId);
		// Shows the name on one line, with any newline displayed as a space.
		mName.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		mTime = (TextView) findViewById(AppResourceIds.Id.timeId);
		mHeader = (ImageView) findViewById(AppResourceIds.Id.headerId);
		mContent = (TextView) findViewById(AppResourceIds.Id.contentId);
		mGallery = (Gallery) findViewById(AppResourceIds.Id.galleryId);
	}

	@Override
	protected void onFinishInflate() {
		// Runs after every child from the layout has been added, the earliest point findViewById
		// can find them.
		super.onFinishInflate();
		init();
	}
}
