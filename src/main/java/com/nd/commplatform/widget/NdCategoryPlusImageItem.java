/*
 * Category list row with an image and a name; both child views are found once inflation finishes
 * and held in public fields for callers to set.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdCategoryPlusImageItem extends RelativeLayout {
	public ImageView mCategoryImage;
	public TextView mCategoryName;
	
	public NdCategoryPlusImageItem(Context context) {
		super(context);
	}
	
	public NdCategoryPlusImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdCategoryPlusImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init() {
		mCategoryImage = (ImageView)findViewById(AppResourceIds.id.nd_include_btn_category_plus_image_item_iv_image);
		// The name uses the same view id as NdCategoryItem's name field.
		mCategoryName = (TextView)findViewById(AppResourceIds.id.nd_include_category_item_tv_name);
	}
	
	/**
	 * onFinishInflate runs only when the view comes from XML, after its children are added; an
	 * instance built in code keeps both fields null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
}
