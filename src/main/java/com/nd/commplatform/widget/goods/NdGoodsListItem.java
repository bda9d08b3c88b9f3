/*
 * A goods list row whose child views, a name, price, content text, head image and flag image, are
 * looked up once inflation is finished and kept in public fields for callers to fill.
 */
package com.nd.commplatform.widget.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdGoodsListItem extends RelativeLayout {
	public TextView mName;	
	public TextView mPrice;	
	public TextView mContent;		
	public ImageView mHead;
	public ImageView mFlag;
	
	public NdGoodsListItem(Context context) {
		super(context);
	}

	public NdGoodsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdGoodsListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each lookup yields null when no child has that id, and the cast fails if the child has
	 * another view type.
	 */
	private void init() {
		mName = (TextView)findViewById(AppResourceIds.Id.name);
		mPrice = (TextView)findViewById(AppResourceIds.Id.price);
		mContent = (TextView)findViewById(AppResourceIds.Id.content);	
		mHead = (ImageView)findViewById(AppResourceIds.Id.head);
		mFlag = (ImageView)findViewById(AppResourceIds.Id.flag);
	}

	/**
	 * The children declared in XML exist only after inflation ends, so the lookups run here and
	 * not in the constructors; a row built without inflation keeps null fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		init();
	}
}
