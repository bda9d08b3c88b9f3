/*
 * Renders one app property row. After inflation it finds its icon, label and switch children by id
 * and exposes them as public fields, which NdAppPropertyHolder fills and toggles.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds.Id;

public class NdAppPropertyItem extends RelativeLayout {

	public ImageView     mPropertyImage;
	public TextView      mPropertyLable;
	public ImageView     mPropertySwitch;
	
	public NdAppPropertyItem(Context context) {
		super(context);
	}

	public NdAppPropertyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdAppPropertyItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void inflate(){
		mPropertyImage = (ImageView) findViewById(Id.property_image);
		mPropertyLable = (TextView) findViewById(Id.property_label);
		mPropertySwitch = (ImageView) findViewById(Id.property_switch);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only once inflation ends, so the three fields are null before this
		// runs.
		inflate();
	}
	
}
