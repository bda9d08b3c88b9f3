/*
 * Builds a top bar in code with the platform image pinned left and a close image pinned right,
 * both vertically centered over a background resource. Tapping the close image calls
 * FrameManager.resume; the bar keeps no other state.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;

public class NdTopBar extends RelativeLayout {
	private ImageView mPlatformImage;
	private ImageView mClose;

	public NdTopBar(Context context) {
		super(context);
		init();
	}

	public NdTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NdTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(AppResourceIds.BackgroundRes.topBarBackground);

		mPlatformImage = new ImageView(super.getContext());
		mPlatformImage
				.setImageResource(AppResourceIds.DrawableIds.platformImage);
		// FIT_XY stretches the image to the view's bounds, which wrap the image's own size.
		mPlatformImage.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		addView(mPlatformImage, params);

		mClose = new ImageView(super.getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		addView(mClose, params);

		mClose.setBackgroundResource(AppResourceIds.DrawableIds.closeImage);
		mClose.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A listener on the close image is the bar's only behavior: each tap calls
		// FrameManager.resume.
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameManager.resume();
			}
		});

	}

}
