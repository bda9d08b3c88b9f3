/*
 * Category list row whose name TextView is looked up once inflation finishes and exposed as the
 * public field mCategoryName.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdCategoryItem extends RelativeLayout {
	public TextView mCategoryName;

	public NdCategoryItem(Context context) {
		super(context);
	}
	
	public NdCategoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdCategoryItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		mCategoryName = (TextView) findViewById(AppResourceIds.id.nd_include_category_item_tv_name);
	}

	/**
	 * Children exist only after inflation, so the lookup waits for this call; a view built in code
	 * never gets it, and mCategoryName stays null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
}
