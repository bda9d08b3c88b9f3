/*
 * A content page that picks between two real pages by login state. ensureContent asks
 * PlatformFacade whether a user is logged in, builds or reuses the login or no-login page through
 * the matching IContentCreator, and makes it current. Most calls are passed on to the current
 * page, so ensureContent must run before them. The login page is rebuilt when the session id
 * changes, and whichever page is dropped is detached with the destroy reason. prepareNewContent
 * and onConfigurationChanged hand both creators to a new wrapper and destroy the pages this one
 * holds.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.FrameManager;

public class NdFrameInnerContentWrapper extends NdFrameInnerContent {
    private NdFrameInnerContent mNoLoginContent;
    private IContentCreator   mNoLoginCreator;
    
    private NdFrameInnerContent mLoginContent;
    private IContentCreator   mLoginCreator;
    /**
     * Session id at the time mLoginContent was created; a different current id causes the login
     * page to be rebuilt.
     */
    private String              mLoginSessionId;
    
    /**
     * Page that delegating calls go to; set by ensureContent, or directly on a new wrapper in
     * onConfigurationChanged.
     */
    private NdFrameInnerContent mCurrentContent;
    
    /**
     * createContent builds a page; the no-login creator may return null, in which case a
     * login-creator page is used while logged out. isExist is read only from the no-login creator,
     * in isContentInvalid.
     */
    public static interface IContentCreator{
        abstract NdFrameInnerContent createContent();
        abstract boolean isExist();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // BASE
    ///////////////////////////////////////////////////////////////////////////
    public NdFrameInnerContentWrapper(Context context) {
        super(context);
    }
    
    public NdFrameInnerContentWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private static boolean isLogin(){
        return PlatformFacade.getInstance().isLogin();
    }
    
    private static String getSessionId(){
        return PlatformFacade.getInstance().getSessionId();
    }
    
    public void ensureContent(){
        NdFrameInnerContent content = null;
        if(isLogin()){
            ensureLoginContent();
            content = mLoginContent;
        }else{
            ensureNoLoginContent();
            content = mNoLoginContent;
        }
        mCurrentContent = content;
    }
    
    /**
     * Requires mLoginCreator. Builds the login page if absent, rebuilds it when the session id has
     * changed (destroying the old one), and in every case drops the no-login page.
     */
    private void ensureLoginContent(){
        if(mLoginContent == null){
            mLoginContent = mLoginCreator.createContent();
            mLoginSessionId = getSessionId();
        }else if(!mLoginSessionId.equals(getSessionId())){
            mLoginContent.detach(Invisible_Reason_Destory);
            mLoginContent = mLoginCreator.createContent();
            mLoginSessionId = getSessionId();
        }
        if(mNoLoginContent != null){
            mNoLoginContent.detach(Invisible_Reason_Destory);
            mNoLoginContent = null;
        }
    }
    
    /**
     * Acts only when no no-login page exists yet. If the no-login creator returns null, an
     * existing login page is moved over rather than destroyed, or a new one is made with the login
     * creator; otherwise the login page is destroyed.
     */
    private void ensureNoLoginContent(){
        if(mNoLoginContent == null){
            mNoLoginContent = mNoLoginCreator.createContent();
            if(mNoLoginContent == null){
                if(mLoginContent != null){
                    mNoLoginContent = mLoginContent;
                    mLoginContent = null;
                }else
                    mNoLoginContent = mLoginCreator.createContent();
            }else {
                if(mLoginContent != null){
                    mLoginContent.detach(Invisible_Reason_Destory);
                    mLoginContent = null;
                }
            }
        }
    }
    
    @Override
    public void setPortrait(boolean mPortrait) {
        // Only forwarded; the wrapper's own portrait flag is not stored.
        if (mCurrentContent != null) {
            mCurrentContent.setPortrait(mPortrait);
        }
    }
    
    @Override
    public boolean getPortrait() {
        // Falls back to FrameManager.isPortrait before any page is current.
        return mCurrentContent == null ? FrameManager.isPortrait() : mCurrentContent.getPortrait();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // setter
    ///////////////////////////////////////////////////////////////////////////
    public void setNoLoginCreator(IContentCreator creator){
        mNoLoginCreator = creator;
    }
    
    public void setLoginCreator(IContentCreator creator){
        mLoginCreator = creator;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // override
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isContentInvalid() {
        // Logged out with a login page held: invalid only when the no-login creator reports
        // isExist. Logged out without one: invalid when no no-login page has been made. Logged in:
        // invalid unless the current page is the login page.
        if(!isLogin()){
            if(mLoginContent != null)
                return mNoLoginCreator.isExist();
            else 
                return mNoLoginContent == null;
        }else{
            return mCurrentContent != mLoginContent;
        }
    }
    
    @Override
    public View getContent() {
        return mCurrentContent;
    }
    
    @Override
    public void setHelper(NdPlatformPanelHelper infos) {
        // Like initContent, detach, layoutContent and the listener setter, this dereferences
        // mCurrentContent without a null check, so ensureContent must have run first.
        mCurrentContent.setHelper(infos);
    }
    
    @Override
    public void initContent(boolean force, int flags) {
        mCurrentContent.initContent(force, flags);
    }

    @Override
    public NdFrameInnerContent onConfigurationChanged(int newConfig) {
        // A page that returns itself keeps this wrapper; a new page goes into a new wrapper, in
        // the login slot with the current session id when logged in, otherwise in the no-login
        // slot.
        NdFrameInnerContent temp = mCurrentContent.onConfigurationChanged(newConfig);
        NdFrameInnerContentWrapper wrapper;
        if(temp != mCurrentContent){
            wrapper = new NdFrameInnerContentWrapper(getContext());
            // Destroys both pages this wrapper holds, including the old current page that the new
            // one replaces.
            detachHisView(wrapper);
            if(isLogin()){
                wrapper.mLoginContent = temp;
                wrapper.mLoginSessionId = getSessionId();
            }else{
                wrapper.mNoLoginContent = temp;
            }
            wrapper.mCurrentContent = temp;
        }else{
            wrapper = this;
        }
        
        return wrapper;
    }

    @Override
    protected void _initContent(boolean force, int flags) {
        
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // The wrapper has no view of its own; layoutContent is overridden to lay out the current
        // page, so these hooks return null or do nothing.
        return null;
    }

    @Override
    protected void configureFrameView() {
        
    }

    @Override
    protected void initView(View view) {
        
    }
    
    @Override
    public NdFrameInnerContent prepareNewContent() {
        // The new wrapper holds no pages until its own ensureContent runs; this wrapper's pages
        // are destroyed, while its mCurrentContent field is left as it was.
        NdFrameInnerContentWrapper content = new NdFrameInnerContentWrapper(getContext());
        detachHisView(content);
        return content;
    }
    
    private void detachHisView(NdFrameInnerContentWrapper content){
        if(mNoLoginContent != null)
            mNoLoginContent.detach(Invisible_Reason_Destory);
        if(mLoginContent != null)
            mLoginContent.detach(Invisible_Reason_Destory);
        mNoLoginContent = null;
        mLoginContent = null;
        
        content.setLoginCreator(mLoginCreator);
        content.setNoLoginCreator(mNoLoginCreator);
    }
    
    public void setOnUpdateContentOuterFrameListener(com.nd.commplatform.widget.NdFrameInnerContent.OnUpdateContentOuterFrameListener listener) {
        mCurrentContent.setOnUpdateContentOuterFrameListener(listener);
    }

    @Override
    public void detach(int reason) {
        mCurrentContent.detach(reason);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCurrentContent != null){
            mCurrentContent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void layoutContent() {
        mCurrentContent.layoutContent();
    }
    
}
