/*
 * Shows the info page for one addresser record, with the user header and a description view.
 * openAddresser stores the record in ViewParams with id 3016 and shows page 122. On a reload,
 * _initContent reads the record back, hands its user info to a UserInfoPresenter, and hands the
 * record to an AddresserPresenter. That callback supplies only the title and subtitle. initView
 * must have looked up both views first.
 */
package com.nd.commplatform.uap.addresser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.uap.AddresserCallback;
import com.nd.commplatform.uap.AddresserPresenter;
import com.nd.commplatform.uap.UserInfoPresenter;
import com.nd.commplatform.uap.model.AddresserData;
import com.nd.commplatform.uap.widget.NdActivityDescriptionExtView;
import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class NdActivityAddresserInfo extends NdFrameInnerContent{
    
    public NdActivityAddresserInfo(Context context) {
        super(context);
    }
    
    /**
     * Key the record is stored under; it must match between openAddresser and loadAddresserData.
     */
    private static final String TAG = "NdActivityAddresser";

    private AddresserPresenter addresserPresenter;
    
    private UserInfoPresenter userInfoPresenter;
    
    private AddresserData addresserData;
    
    private NdActivityUserView userView;
    
    private NdActivityDescriptionExtView descriptionView;
    
    /**
     * The record is read back only after page 122 reloads, through loadAddresserData with the same
     * id 3016.
     */
    public static void openAddresser(AddresserData data) {
        ViewParams params = new ViewParams(3016);
        params.putParam(TAG, data);

        FrameManager.showPage(122, params);
    }
    
    /**
     * Params are removed whether or not they were found, so a record is read at most once. When
     * none are found, addresserData keeps its previous value.
     */
    private void loadAddresserData() {
        ViewParams params = FrameManager.getParams(3016);
        if (null != params) {
            addresserData = (AddresserData)params.getParam(TAG);
        }
        
        FrameManager.removeParams(3016);
    }

    /**
     * Nothing is rebuilt unless reload is true; a null record leaves both views unbound.
     */
    @Override
    protected void _initContent(boolean reload, int rotation) {
        if (reload) {
            loadAddresserData();
            if (null != addresserData) {
                userInfoPresenter = new UserInfoPresenter(userView, addresserData.getUserInfo());
                userInfoPresenter.show();
                
                // Any AddresserData works here, with no type switch or cast, because the callback
                // reads only the title and subtitle.
                addresserPresenter = new AddresserPresenter(descriptionView, new AddresserCallback<AddresserData>(addresserData) {

                    @Override
                    protected String getTitle() {
                        return data.getTitle();
                    }

                    @Override
                    protected String getSubtitle() {
                        return data.getSubtitle();
                    }
                    
                });
                addresserPresenter.show();
            }
        }
    }

    @Override
    protected void configureFrameView() {
        Context context = super.getContext();
        mTitleBarEnable = true;
        mLeftBtnEnable = true;
        mTitle = context.getString(AppResourceIds.StringIds.addresser_title);
        mRightBtnEnable  = false;
        mRightBtnTxt = null;
        mRightAction = null;
        mIsBottomBarEnable = true;
        mIsContentScroll = false;
    }

    /**
     * Inflated with no parent container.
     */
    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(AppResourceIds.Layout.addresser_info, null); 
    }

    @Override
    protected void initView(View parent) {
        userView = (NdActivityUserView)findViewById(AppResourceIds.Id.user_view);
        descriptionView = (NdActivityDescriptionExtView)findViewById(AppResourceIds.Id.description_ext_view);
    }
}
