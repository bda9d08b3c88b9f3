/*
 * Holds plain description and time labels with no link handling. Both are exposed as public fields
 * so callers can set them directly once the view has been inflated.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdActivityDescriptionView extends RelativeLayout {

    public NdActivityDescriptionView(Context context) {
        super(context);
    }
    
    public NdActivityDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NdActivityDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextView mDesc;
    
    public TextView mTime;
    
    /**
     * Both fields stay null until onFinishInflate runs, so they are set only when the view comes
     * from a layout with these ids.
     */
    private void init() {
        mDesc = (TextView)findViewById(AppResourceIds.Id.desc);
        mTime = (TextView)findViewById(AppResourceIds.Id.time);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

}
