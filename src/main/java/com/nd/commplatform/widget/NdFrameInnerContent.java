/*
 * Base class for a page shown inside a framed panel. The host calls layoutContent once to inflate
 * the subclass view, optionally inside a ScrollView, then initContent to push load status and
 * helper parameters and run the subclass's _initContent. It also keeps a list of callback
 * listeners keyed by an int id, destroying them when replaced, removed, or when the page is
 * detached for destruction. A load counter turns nested start and end notifications into one
 * loading flag for the outer frame listener, which also hears title bar updates.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nd.commplatform.NdCallbackListener;

import java.util.Vector;

public abstract class NdFrameInnerContent extends LinearLayout {
    ///////////////////////////////////////////////////////////////////////////
    // 常量定义
    ///////////////////////////////////////////////////////////////////////////
    public static final int CATEGORY_MIN         = 0;
    /**
     * Category numbers run from 0 to 4 and are used directly as tab indexes and icon table rows by
     * NdBottomBar; CATEGORY_MAX is the exclusive upper bound.
     */
    public static final int CATEGORY_MAIN_PAGE 	 = CATEGORY_MIN;
    public static final int CATEGORY_FRIEND 	 = 1;
    public static final int CATEGORY_MESSAGE 	 = 2;
    public static final int CATEGORY_APP 		 = 3;
    public static final int CATEGORY_MORE 		 = 4;
    public static final int CATEGORY_MAX		 = 5;
    /**
     * Reasons passed to detach; only Invisible_Reason_Destory also destroys the registered
     * callbacks.
     */
    public static final int Invisible_Reason_SwitchToNext = 0;
    public static final int Invisible_Reason_Destory      = 1;
	
	///////////////////////////////////////////////////////////////////////////
	// 成员 
	///////////////////////////////////////////////////////////////////////////
	protected int 						mLoadCounter = 0;
	protected View.OnClickListener		mRightAction;
	protected String 					mTitle;
	protected String 					mRightBtnTxt;
	protected NdPlatformPanelHelper			mContentHelper;
	
	protected boolean					mTitleBarEnable 	= false;
	protected boolean					mLeftBtnEnable 		= false;
	protected boolean					mRightBtnEnable 	= false;
	protected boolean					mIsBottomBarEnable  = true;
	/**
	 * Read by layoutContent after configureFrameView has run, so a subclass can turn off the
	 * ScrollView wrapper from there.
	 */
	protected boolean					mIsContentScroll = true;
	
	private boolean 					mPortrait;
	/**
	 * Set on the first layoutContent call even when inflate returns null, so a null inflate is
	 * never retried.
	 */
	private boolean 					mLayouted = false;
	/**
	 * False until the first initContent, which then forces a full init whatever force was passed.
	 */
	private boolean 					mAlreadyInit = false;
	/**
	 * Created lazily by the first add; entries may share an id, and getCallback finds the latest
	 * one.
	 */
	private Vector<CallbackItem> 		mCallbackList;
	private OnUpdateContentOuterFrameListener mListener;
	private OnInvisibleListener         mOnInvisibleListener;
	
	///////////////////////////////////////////////////////////////////////////
	// 抽象函数
	///////////////////////////////////////////////////////////////////////////
	abstract protected View inflate(LayoutInflater inflater);
	
	abstract protected void configureFrameView();
	
	abstract protected void initView(View view);
	
	abstract protected void _initContent(boolean force, int flags);
	
	///////////////////////////////////////////////////////////////////////////
	// 虚函数
	///////////////////////////////////////////////////////////////////////////
	public void setOnUpdateContentOuterFrameListener(OnUpdateContentOuterFrameListener listener) {
		mListener = listener;
	}
	
	/**
	 * Returns null by default; NdFrameInnerContentWrapper overrides it to return a fresh wrapper.
	 */
	public NdFrameInnerContent prepareNewContent(){
	    return null;
	}
	
	public boolean isContentInvalid(){
	    return false;
	}
	
	public void ensureContent(){
	}
	
	/**
	 * Returning this keeps the same object in use after a configuration change; the wrapper treats
	 * any other returned object as a replacement page.
	 */
	public NdFrameInnerContent onConfigurationChanged(int newConfig) {
        return this;
    }
	
	public void setHelper(NdPlatformPanelHelper infos){
	    mContentHelper = infos;
	}
	
	public void setPortrait(boolean mPortrait) {
        this.mPortrait = mPortrait;
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	}
	
	protected void notifyParam(NdPlatformPanelHelper info){
	    
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 接口定义
	///////////////////////////////////////////////////////////////////////////
	public interface OnUpdateContentOuterFrameListener {
		void onUpdateTitleBar();
		
		void onUpdateBottomBar();
		
		void onLoad(boolean loading);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 方法
	///////////////////////////////////////////////////////////////////////////
    public NdFrameInnerContent(Context context) {
        super(context);
    }
    
    public NdFrameInnerContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Runs once per object. configureFrameView runs after inflate and before the view is added,
     * and initView gets the content only after it is attached, either to this view or to the
     * ScrollView.
     */
    public void layoutContent() {
        if (!mLayouted) {
            mLayouted = true;
            Context ctx = super.getContext();
            LayoutInflater factory = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = inflate(factory);
    		if (content != null) {
	        	configureFrameView();
	        	
	        	// Weight 1.0 lets the content, or its ScrollView, take the remaining space along
	        	// this layout's orientation.
	        	LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
	    		content.setLayoutParams(params);
	    		if(!mIsContentScroll){
	    			addView(content);
	    		}else{
		    		ScrollView sv = new ScrollView(ctx);
		    		// Fill viewport stretches short content to the ScrollView's height; a zero
		    		// fading edge removes the edge fade.
		    		sv.setFillViewport(true);
		    		sv.setFadingEdgeLength(0);
		    		sv.setLayoutParams(params);
		    		addView(sv);
		    		sv.addView(content);
	    		}
	    		initView(content);
    		}
    	}
    }
    
    public final void setOnInvisibleListener(OnInvisibleListener listener){
        mOnInvisibleListener = listener;
    }
    
    /**
     * The destroy reason destroys and drops all callbacks before the invisible listener is told,
     * so the listener sees an empty list.
     */
    public void detach(int reason){
        if(reason == Invisible_Reason_Destory)
            clearNdCallbackListeners();
        if(mOnInvisibleListener != null){
            mOnInvisibleListener.onInvisible(reason);
        }
    }
    
    /**
     * A null listener is ignored and null returned. The same id may be added more than once;
     * entries are appended in order.
     */
    public final NdCallbackListener<?> add(int id, NdCallbackListener<?> listener) {
        if (listener == null)
        	return null;
        if (mCallbackList == null)
        	mCallbackList = new Vector<CallbackItem>();
        mCallbackList.add(new CallbackItem(id, listener));
        return listener;
    }
    
    /**
     * With needReplace, only the first entry holding the id is destroyed and removed before the
     * new one is appended; e.g. entries [5:a, 5:b] plus add(5, c, true) give [5:b, 5:c].
     */
    public final NdCallbackListener<?> add(int id, NdCallbackListener<?> listener, boolean needReplace) {
        if (!needReplace)
            return add(id, listener);
        if (listener == null)
            return null;
        if (mCallbackList == null)
            mCallbackList = new Vector<CallbackItem>();
        int count = mCallbackList.size();
        itr: for (int index = 0; index < count; ++ index) {
            CallbackItem itm = mCallbackList.elementAt(index);
            if (itm.mId == id) {
                itm.mListener.destroy();
                mCallbackList.remove(index);
                break itr;
            }
        }
        mCallbackList.add(new CallbackItem(id, listener));
        return listener;
    }
    
    /**
     * Id -1 is shared by every listener added this way, so remove(-1) destroys all of them.
     */
    public final NdCallbackListener<?> add(NdCallbackListener<?> listener) {
        return add(-1, listener);
    }
    
    /**
     * Destroys from the last entry to the first, then empties the list; the list object itself is
     * kept for later adds.
     */
    public final void clearNdCallbackListeners() {
        if (mCallbackList != null) {
        	for (int index = mCallbackList.size() - 1; index >= 0; -- index) {
        	    mCallbackList.get(index).mListener.destroy();
        	}
        	mCallbackList.clear();
        }
    }
    
    /**
     * Searches from the end, so with duplicate ids it returns the most recently added listener, or
     * null if there is none.
     */
    public final NdCallbackListener<?> getCallback(int id) {
        if (mCallbackList != null) {
        	int index = mCallbackList.size() - 1;
            NdCallbackListener<?> listener = null;
            for (; index >= 0; -- index) {
                if (mCallbackList.elementAt(index).mId == id) {
                    listener = mCallbackList.get(index).mListener;
                    break;
                }
            }
            return listener;
        } else {
        	return null;
        }
    }
    
    /**
     * Destroys and removes every entry with the id, scanning backwards so removals do not shift
     * entries still to be checked; returns the most recently added match, already destroyed, or
     * null.
     */
    public final NdCallbackListener<?> remove(int id) {
        if (mCallbackList != null) {
        	int index = mCallbackList.size() - 1;
            NdCallbackListener<?> r = null;
            for (; index >= 0; -- index) {
                if (mCallbackList.elementAt(index).mId == id) {
                    if (r == null) {
                        r = mCallbackList.get(index).mListener;
                    }
                    mCallbackList.get(index).mListener.destroy();
                    mCallbackList.remove(index);
                }
            }
            return r;
        } else {
        	return null;
        }
    }
    
    /**
     * Calls nest: each true adds one, each false subtracts one with a floor of 0, and loading is
     * reported while the count is above 0. Example: true, true, false leaves 1 and reports true; a
     * further false reports false, and an extra false stays at 0.
     */
    final public void notifyLoadStatus(boolean enter) {
        if (enter)
        	mLoadCounter ++;
        else {
        	-- mLoadCounter;
            if (mLoadCounter < 0)
            	mLoadCounter = 0;
        }
        _notifyLoadStatus(mLoadCounter > 0);
    }
    
    final protected void notifyTitleBarStatus() {
        if (mListener != null)
        	mListener.onUpdateTitleBar();
    }
    
    final private void _notifyLoadStatus(boolean status) {
        if (mListener != null)
        	mListener.onLoad(status);
    }
    
    /**
     * The first call always runs with force true. Load status and helper parameters are sent
     * before _initContent, so the subclass starts with them in place.
     */
    public void initContent(boolean force, int flags) {
    	if (!force && !mAlreadyInit) force = true;
    	mAlreadyInit = true;
        _notifyLoadStatus(mLoadCounter > 0);
        _notifyParam();
        _initContent(force, flags);
    }
    
    /**
     * Does nothing until setHelper has supplied a helper.
     */
    final protected void _notifyParam() {
    	if (mContentHelper != null) {
    		notifyParam(mContentHelper);
    	}
    }
    
    public boolean getPortrait() {
		return mPortrait;
	}
    
    public View getContent() {
		return this;
	}
    
    public static interface OnInvisibleListener{
        abstract void onInvisible(int reason);
    }
}
