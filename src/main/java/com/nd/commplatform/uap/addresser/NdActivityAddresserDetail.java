/*
 * Shows the detail page for one addresser record. openAddresserDetail stores the record in
 * ViewParams with id 3017 and shows page 123. On a reload, _initContent reads the record back and
 * drives three views: the user header through a UserInfoPresenter, the description view through a
 * presenter picked by the record's type, and the action button from the record's first contact or
 * item. initView must have looked up the views before _initContent runs, because the presenters
 * and the button binding all use them.
 */
package com.nd.commplatform.uap.addresser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.friend.view.FriendActionHelper;
import com.nd.commplatform.platform.action.PlatformActionHelper;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.uap.AddresserDataCallback;
import com.nd.commplatform.uap.AddresserPresenter;
import com.nd.commplatform.uap.GroupAddresserPresenter;
import com.nd.commplatform.uap.SingleAddresserPresenter;
import com.nd.commplatform.uap.UserInfoPresenter;
import com.nd.commplatform.uap.model.AddresserContact;
import com.nd.commplatform.uap.model.AddresserData;
import com.nd.commplatform.uap.model.AddresserGroupData;
import com.nd.commplatform.uap.model.AddresserItem;
import com.nd.commplatform.uap.model.AddresserItemGroup;
import com.nd.commplatform.uap.widget.NdActivityDescriptionPlusImageView;
import com.nd.commplatform.uap.widget.NdActivityUserView;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.List;

public class NdActivityAddresserDetail extends NdFrameInnerContent {

    public NdActivityAddresserDetail(Context context) {
        super(context);
    }
    
    /**
     * Key under which the record sits in the params; openAddresserDetail and loadAddresserData
     * must use the same string with the same id 3017.
     */
    private static final String TAG = "NdActivityAddresser";

    /**
     * Assigned only for type 1 and the five 1000x types listed in initPresenter; for any other
     * type it keeps its earlier value, which is null on a fresh page.
     */
    private AddresserPresenter addresserPresenter;
    
    private UserInfoPresenter userInfoPresenter;
    
    /**
     * Filled only by loadAddresserData; while it is null, _initContent binds nothing.
     */
    private AddresserData addresserData;
    
    private NdActivityUserView userView;
    
    private NdActivityDescriptionPlusImageView descriptionView;
    
    private Button actionButton;
    
    /**
     * The page reads data back in loadAddresserData on its next reload, so the id 3017 here and
     * there must match.
     */
    public static void openAddresserDetail(AddresserData data) {
        ViewParams params = new ViewParams(3017);
        params.putParam(TAG, data);

        FrameManager.showPage(123, params);
    }

    /**
     * The params are removed even when none were found, so each stored record is read at most
     * once. A later reload with no new openAddresserDetail call finds no params and leaves
     * addresserData at its previous value.
     */
    private void loadAddresserData() {
        ViewParams params = FrameManager.getParams(3017);
        if (null != params) {
            addresserData = (AddresserData)params.getParam(TAG);
        }
        
        FrameManager.removeParams(3017);
    }

    private void initUserInfoPresenter() {
        userInfoPresenter = new UserInfoPresenter(userView, addresserData.getUserInfo());
        userInfoPresenter.show();
    }
    
    /**
     * The record's class must match its type: type 1 is cast to AddresserGroupData and the 1000x
     * types to AddresserItemGroup. A mismatch throws ClassCastException at the cast.
     */
    private void initPresenter() {
        switch (addresserData.getType()) {
        // type backed by AddresserGroupData
        case 1:
            addresserPresenter = new SingleAddresserPresenter(descriptionView, new AddresserDataCallback<AddresserGroupData>((AddresserGroupData)addresserData) {

                @Override
                protected String getTitle() {
                    return data.getTitle();
                }
                
                // Gives back a contact only when the list holds exactly one entry. With null data,
                // a null list, zero contacts or two or more, it returns null. For example, with
                // two contacts setContact does nothing and both getters return null, even though
                // bindActionButton still uses the first contact.
                private AddresserContact getContact() {
                    AddresserContact contact = null;
                    if (null == data) {
                        return contact;
                    }
                    
                    List<AddresserContact> list = data.getContacts();
                    if (null != list && list.size() == 1) {
                        contact = list.get(0);
                    }
                    
                    return contact;
                }
                
                @Override
                protected void setContact(String contact) {
                    AddresserContact addresserContact = getContact();
                    if (null != addresserContact) {
                        addresserContact.setContact(contact);
                    }
                }

                @Override
                protected String getSubtitle() {
                    return data.getSubtitle();
                }
                
                @Override
                protected String getContactName() {
                    AddresserContact contact = getContact();
                    
                    return null != contact ? contact.getName() : null;
                }
                
                @Override
                protected String getContactDetail() {
                    AddresserContact contact = getContact();
                    
                    return null != contact ? contact.getDetail() : null;
                }
            });
            break;
        // types backed by AddresserItemGroup
        case 10001:
        case 10003:
        case 10005:
        case 10007:
        case 10009:            
            addresserPresenter = new GroupAddresserPresenter(descriptionView, new AddresserDataCallback<AddresserItemGroup>((AddresserItemGroup)addresserData) {

                @Override
                protected String getTitle() {
                    return data.getTitle();
                }
                
                // Same rule as the single-contact case: an item comes back only when the list has
                // exactly one entry; otherwise setContact is skipped and the name and detail
                // getters return null.
                private AddresserItem getItem() {
                    AddresserItem item = null;
                    if (null == data) {
                        return item;
                    }
                    
                    List<AddresserItem> itemList = data.getItems();
                    if (null != itemList && itemList.size() == 1) {
                        item = itemList.get(0);
                    }
                    
                    return item;
                }
                
                @Override
                protected void setContact(String contact) {
                    AddresserItem item = getItem();
                    if (null != item) {
                        item.setContact(contact);
                    }
                }

                @Override
                protected String getSubtitle() {
                    return data.getSubtitle();
                }
                
                @Override
                protected String getContactName() {
                    AddresserItem item = getItem();
                    
                    return null != item ? item.getName() : null;
                }
                
                @Override
                protected String getContactDetail() {
                    AddresserItem item = getItem();
                    
                    return null != item ? item.getDetail() : null;
                }
                
            });
            break;
        }
        // Guards types that matched no case, where no presenter was created.
        if (null != addresserPresenter) {
            addresserPresenter.show();
        }
    }
    
    /**
     * Sets up the button from entry 0 of the record's list. Type 1 reads contacts and opens the
     * friend action; the 1000x types read items and open the platform action, or disable the
     * button when the item's action is off. An empty or null list, or any other type, makes the
     * button INVISIBLE, which still keeps its space in the layout.
     */
    private void bindActionButton() {
        switch (addresserData.getType()) {
        case 1:
            {
                List<AddresserContact> contacts = ((AddresserGroupData)addresserData).getContacts();
                if (null != contacts && contacts.size() >= 1) {
                    // Declared final so the click listener can capture it; the contact's detail is
                    // read at click time, not when the button is bound.
                    final AddresserContact contact = contacts.get(0);
                    String title = super.getContext().getString(AppResourceIds.StringIds.contact_action_format);
                    // The %s placeholder in the resource string takes the contact's display name.
                    actionButton.setText(String.format(title, contact.getDisplayName()));
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            FriendActionHelper.performAction(contact.getDetail());
                        }
                    });
                }
                else {
                    actionButton.setVisibility(View.INVISIBLE);
                }
            }
            break;
        case 10001:
        case 10003:
        case 10005:
        case 10007:
        case 10009:
            {
                // The format string is fetched before the list is checked, so it is loaded even
                // when the button ends up hidden.
                String title = super.getContext().getString(AppResourceIds.StringIds.item_action_format);
                List<AddresserItem> items = ((AddresserItemGroup)addresserData).getItems();
                if (null != items && items.size() >= 1) {
                    final AddresserItem item = items.get(0);
                    actionButton.setText(String.format(title, item.getDisplayName()));
                    if (item.isActionEnabled()) {
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                PlatformActionHelper.performAction(item.getDetail());
                            }
                        });
                    }
                    else {
                        // The button stays visible with its label but gets no click listener.
                        actionButton.setEnabled(false);
                    }
                }
                else {
                    actionButton.setVisibility(View.INVISIBLE);
                }
            }
            break;
        default:
            actionButton.setVisibility(View.INVISIBLE);
            break;
        }
    }

    @Override
    protected void _initContent(boolean reload, int rotation) {
        // Data and bindings are refreshed only when reload is true; other calls keep whatever the
        // views already show.
        if (reload) {
            loadAddresserData();
            // With no record, all three views stay unbound.
            if (null != addresserData) {
                initUserInfoPresenter();
                initPresenter();
                bindActionButton();
            }
        }
    }
    
    @Override
    protected void configureFrameView() {
        Context context = super.getContext();
        // Title bar with a left button and the addresser title, no right button, a bottom bar, and
        // content that does not scroll.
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
        // Inflated with no parent, so the layout's root takes no layout params from a container
        // here.
        return inflater.inflate(AppResourceIds.Layout.addresser_detail, null); 
    }

    @Override
    protected void initView(View parent) {
        // The casts require the addresser_detail layout to hold these view types under these ids.
        userView = (NdActivityUserView)findViewById(AppResourceIds.Id.user_view);
        descriptionView = (NdActivityDescriptionPlusImageView)findViewById(AppResourceIds.Id.description_plus_image_view);
        actionButton = (Button)findViewById(AppResourceIds.Id.action_button);
    }

}
