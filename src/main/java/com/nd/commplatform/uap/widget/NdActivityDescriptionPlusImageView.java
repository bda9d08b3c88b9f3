/*
 * Adds a header image to the description view with links. It looks up the image under the
 * description_header id after the parent class has found its own children.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.commplatform.res.AppResourceIds;

public class NdActivityDescriptionPlusImageView extends NdActivityDescriptionExtView {

    public NdActivityDescriptionPlusImageView(Context context) {
        super(context);
    }
    
    public NdActivityDescriptionPlusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NdActivityDescriptionPlusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ImageView mHeader;
    
    /**
     * Named the same as the parent's private init, but it does not override it. Each class's
     * onFinishInflate calls its own init.
     */
    private void init() {
        mHeader = (ImageView)findViewById(AppResourceIds.Id.description_header);
    }
    
    @Override
    protected void onFinishInflate() {
        // The parent's init must run first, so that the description and time views are also set
        // up.
        super.onFinishInflate();
        init();
    }

}
