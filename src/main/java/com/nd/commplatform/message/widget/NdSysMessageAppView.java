/*
 * Relative layout for one app row in system messages that exposes its header image, name text and
 * switch image as public fields for callers to fill in.
 */
package com.nd.commplatform.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdSysMessageAppView extends RelativeLayout {

    public ImageView mAppHeader;
    public TextView mAppName;
    public ImageView mAppSwitch;

    public NdSysMessageAppView(Context context) {
        super(context);
    }

    public NdSysMessageAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NdSysMessageAppView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the three children by resource id; findViewById returns null for any id that the
     * inflated layout lacks.
     */
    private void init() {
        mAppHeader = (ImageView) findViewById(AppResourceIds.Id.APP_HEADER);
        mAppName = (TextView) findViewById(AppResourceIds.Id.APP_NAME);
        mAppSwitch = (ImageView) findViewById(AppResourceIds.Id.APP_SWITCH);
    }

    /**
     * The children exist only once inflation has finished, so the fields stay null until then, and
     * they stay null for a view built in code without a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
}
