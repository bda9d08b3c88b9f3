/*
 * Shows a list page for an addresser group: the user header on top and a ListView filled by a
 * ListPresenter. openAddresserList stores the record in ViewParams with id 3018 and shows page
 * 124. On a reload, _initContent casts the record to AddresserGroupData and binds both presenters.
 * The list load is posted to run later, after the current layout pass.
 */
package com.nd.commplatform.uap.addresser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.uap.ListPresenter;
import com.nd.commplatform.uap.UserInfoPresenter;
import com.nd.commplatform.uap.model.AddresserData;
import com.nd.commplatform.uap.model.AddresserGroupData;
import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class NdActivityAddresserList extends NdFrameInnerContent {

    public NdActivityAddresserList(Context context) {
        super(context);
    }
    
    private static final String TAG = "NdActivityAddresser";

    private ListPresenter listPresenter;
    
    private NdActivityUserView userView;
    
    private UserInfoPresenter userInfoPresenter;
    
    private ListView listView;
    
    /**
     * A group type, although openAddresserList accepts any AddresserData; loadAddresserData's cast
     * throws ClassCastException for any other kind of record.
     */
    private AddresserGroupData addresserData;
    
    /**
     * The record is read back by loadAddresserData under the same id 3018 once page 124 reloads.
     */
    public static void openAddresserList(AddresserData data) {
        ViewParams params = new ViewParams(3018);
        params.putParam(TAG, data);

        FrameManager.showPage(124, params);
    }

    /**
     * The presenter is built at once, but load() is posted to this view's message queue, so it
     * runs after _initContent has returned.
     */
    private void bindListPresenter() {
        listPresenter = new ListPresenter(this, listView, addresserData);
        
        post(new Runnable() {
            public void run() {
                listPresenter.load();
            }
            
        });
    }
    
    /**
     * Removes the 3018 params even when none were found, so a record is consumed once; a missing
     * record leaves the field unchanged.
     */
    private void loadAddresserData() {
        ViewParams params = FrameManager.getParams(3018);
        if (null != params) {
            addresserData = (AddresserGroupData)params.getParam(TAG);
        }
        
        FrameManager.removeParams(3018);
    }
    
    private void initUserInfoPresenter() {
        userInfoPresenter = new UserInfoPresenter(userView, addresserData.getUserInfo());
        userInfoPresenter.show();
    }

    @Override
    protected void _initContent(boolean reload, int rotation) {
        // Only a reload reads data and binds presenters; a null record leaves the header and list
        // empty.
        if (reload) {
            loadAddresserData();
            if (null != addresserData) {
                initUserInfoPresenter();
                bindListPresenter();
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

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(AppResourceIds.Layout.addresser_list, null); 
    }

    /**
     * The casts require the addresser_list layout to hold these view types under these ids.
     */
    @Override
    protected void initView(View parent) {
        userView = (NdActivityUserView)findViewById(AppResourceIds.Id.user_view);
        listView = (ListView)findViewById(AppResourceIds.Id.list_view);
    }

}
