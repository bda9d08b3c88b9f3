/*
 * Holds the user header: an avatar image, a name, a mood line and a switch image. onFinishInflate
 * finds these by id and exposes them as public fields for a presenter to fill.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdActivityUserView extends RelativeLayout {

    public NdActivityUserView(Context context) {
        super(context);
    }
    
    public NdActivityUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NdActivityUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageView mHeader;
    
    public TextView mName;
    
    public TextView mMood;
    
    public ImageView mSwitch;
    
    private void init() {
        mHeader = (ImageView)findViewById(AppResourceIds.Id.user_header);
        mName = (TextView)findViewById(AppResourceIds.Id.user_name);
        mMood = (TextView)findViewById(AppResourceIds.Id.user_mood);
        // Shows the mood on one line, with line breaks drawn as spaces, whatever text is set.
        mMood.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        mSwitch = (ImageView)findViewById(AppResourceIds.Id.user_switch);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
}
