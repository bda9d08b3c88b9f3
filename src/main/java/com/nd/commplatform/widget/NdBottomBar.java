/*
 * Drives a five-tab bottom navigation bar. init inflates the bar layout, tags each tab view with
 * its category number and routes clicks through onClick into switchTo. switchTo swaps the old
 * tab's icon to its normal image and the new tab's icon to its pressed image, then tells the
 * switch listener; the child index inside the inflated bar is taken to be the category number. Two
 * badge TextViews show counts of new apps and new messages. The app badge is hidden by a delayed
 * handler message about three seconds after the app tab is shown while the badge is visible, and
 * destory removes that pending message.
 */
package com.nd.commplatform.widget;

import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_APP;
import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_FRIEND;
import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_MAIN_PAGE;
import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_MAX;
import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_MESSAGE;
import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_MIN;
import static com.nd.commplatform.widget.NdFrameInnerContent.CATEGORY_MORE;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdBottomBar extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Delay in milliseconds between the app tab becoming selected with a visible badge and that
	 * badge being hidden.
	 */
	private static final int sDisableAppInterval = 3000;
	/**
	 * Message code (what) that mNewAppHandler reacts to; destory uses the same code to cancel
	 * pending hides.
	 */
	private static final int sDisableAppNew = 100;
	
	private OnSwitchInnerContentListener	mListener;
	/**
	 * Category of the selected tab, or -1 before any tab has been selected, so the first switchTo
	 * has no previous icon to reset.
	 */
	private int mLastCategoryId = -1;
	/**
	 * Icon table indexed [category][state], where state 0 is the pressed image and 1 is the normal
	 * image; the static block fills it once for all five categories.
	 */
	private static int[][] sImageId;
	private TextView mNewGameCount = null;
	private TextView mNewMessageCount = null;
	private OnNewAppVisibility mNewAppVisibilityListener;
	
	/**
	 * Created without an explicit Looper, so messages run on the thread that builds the view,
	 * which is where mNewGameCount may be touched.
	 */
	private Handler mNewAppHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case sDisableAppNew:
				// Hides the app badge without clearing its text; setNewAppCount sets the text
				// again when the badge is next shown.
				mNewGameCount.setVisibility(View.INVISIBLE);
				if(mNewAppVisibilityListener != null){
					mNewAppVisibilityListener.onNewApp(false);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Last counts passed to setNewMessageCount, kept apart so clearMyMsg and clearSysMsg can zero
	 * one count and keep the other.
	 */
	private int mMyMsg = 0;
	private int mSysMsg = 0;
	
	static{
		sImageId = new int [CATEGORY_MAX][2];
		sImageId[CATEGORY_MAIN_PAGE][0] = AppResourceIds.drawable.R_drawable_nd_platform_tab_first_press;
		sImageId[CATEGORY_MAIN_PAGE][1] = AppResourceIds.drawable.R_drawable_nd_platform_tab_first_normal;
		sImageId[CATEGORY_FRIEND][0] = AppResourceIds.drawable.R_drawable_nd_platform_tab_friend_press;
		sImageId[CATEGORY_FRIEND][1] = AppResourceIds.drawable.R_drawable_nd_platform_tab_friend_normal;
		sImageId[CATEGORY_MESSAGE][0] = AppResourceIds.drawable.R_drawable_nd_platform_tab_message_press;
		sImageId[CATEGORY_MESSAGE][1] = AppResourceIds.drawable.R_drawable_nd_platform_tab_message_normal;
		sImageId[CATEGORY_APP][0] = AppResourceIds.drawable.R_drawable_nd_platform_tab_game_press;
		sImageId[CATEGORY_APP][1] = AppResourceIds.drawable.R_drawable_nd_platform_tab_game_normal;
		sImageId[CATEGORY_MORE][0] = AppResourceIds.drawable.R_drawable_nd_platform_tab_more_press;
		sImageId[CATEGORY_MORE][1] = AppResourceIds.drawable.R_drawable_nd_platform_tab_more_normal;
	}
	
	public interface OnSwitchInnerContentListener {
		void onSwitchInnerContent(int oldCategory, int newCategory);
	}
	
	public interface OnNewAppVisibility{
		void onNewApp(boolean has);
	}
	
	/**
	 * Maps the selection flag to the table column, e.g. getImageId(CATEGORY_FRIEND, true) reads
	 * sImageId[1][0], the friend tab's pressed image. A category outside 0..CATEGORY_MAX-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int getImageId(int category, boolean isSelected) {
		return sImageId[category][isSelected ? 0 : 1];
	}
	
	public NdBottomBar(Context context) {
		super(context);
		init();
	}
	
	public NdBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout params given here apply to the root: full
		// width, height wrapping its content.
		addView(inflater.inflate(AppResourceIds.layout.nd_include_bottom_bar, null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		
		// The message and app tabs use separate setup because their clickable view is a
		// RelativeLayout that also holds a badge.
		newCategory(AppResourceIds.id.nd_include_bottom_bar_iv_categoryMainPage, CATEGORY_MAIN_PAGE, AppResourceIds.string.nd_strMainPage);
		newCategory(AppResourceIds.id.nd_include_bottom_bar_iv_categoryFriend, CATEGORY_FRIEND, AppResourceIds.string.nd_strFriend);
		newCategoryMessage(AppResourceIds.id.nd_include_bottom_bar_iv_categoryMessage, CATEGORY_MESSAGE, AppResourceIds.string.nd_strMessage);
		newCategoryApp(AppResourceIds.id.nd_include_bottom_bar_iv_categoryApp, CATEGORY_APP, AppResourceIds.string.nd_strGame);
		newCategory(AppResourceIds.id.nd_include_bottom_bar_iv_categoryMore, CATEGORY_MORE, AppResourceIds.string.nd_strMore);
	}
	
	/**
	 * Here the id names the icon ImageView, and its parent gets the tag and the click listener, so
	 * the whole tab cell is clickable; strId is not used.
	 */
	private void newCategory(int id, int category, int strId) {
		ImageView iv = (ImageView)findViewById(id);
		View v = (View)iv.getParent();
		v.setTag(category);
		v.setOnClickListener(this);
	}
	
	/**
	 * Here the id names the RelativeLayout itself; the badge reference kept here is what
	 * setNewAppCount and updateNewAppCount rely on.
	 */
	private void newCategoryApp(int id, int category, int strId) {
	    RelativeLayout icon = (RelativeLayout) findViewById(id);
	    icon.setTag(category);
	    icon.setOnClickListener(this);
	    mNewGameCount = (TextView) icon.findViewById(AppResourceIds.id.nd_include_bottom_bar_tv_categoryApp_new);
	}
	private void newCategoryMessage(int id, int category, int strId) {
	    RelativeLayout icon = (RelativeLayout) findViewById(id);
	    icon.setTag(category);
	    icon.setOnClickListener(this);
	    mNewMessageCount = (TextView) icon.findViewById(AppResourceIds.id.nd_include_bottom_bar_tv_categoryMessage_msg);
	}
	
	/**
	 * Does nothing when the category is already selected, so repeated clicks on one tab send no
	 * further notifications.
	 */
	private void switchTo(int category, boolean notifyListener) {
		if (mLastCategoryId != category) {
			LinearLayout ll = (LinearLayout)findViewById(AppResourceIds.id.nd_include_bottom_bar);
			int count = ll.getChildCount();
			if (mLastCategoryId != -1 && mLastCategoryId < count) {
				// Each tab's icon is found by a different route: the message and app cells look up
				// an inner ImageView by id, and the other cells take their first child.
				ImageView iv = mLastCategoryId == CATEGORY_MESSAGE ? (ImageView) ll.getChildAt(mLastCategoryId).findViewById(AppResourceIds.id.nd_include_btn_bottom_bar_iv_categoryMessage)
							 : mLastCategoryId == CATEGORY_APP ? (ImageView) ll.getChildAt(mLastCategoryId).findViewById(AppResourceIds.id.nd_include_btn_bottom_bar_iv_categoryApp)
							 : (ImageView) ((ViewGroup)ll.getChildAt(mLastCategoryId)).getChildAt(0);
				iv.setImageResource(getImageId(mLastCategoryId, false));
			}
			// A category outside CATEGORY_MIN..CATEGORY_MAX-1 leaves mLastCategoryId unchanged and
			// sends no notification.
			if (category >= CATEGORY_MIN && category < CATEGORY_MAX) {
				if (category < count) {
					ImageView iv = category == CATEGORY_MESSAGE ? (ImageView) ll.getChildAt(category).findViewById(AppResourceIds.id.nd_include_btn_bottom_bar_iv_categoryMessage)
							 : category == CATEGORY_APP ? (ImageView) ll.getChildAt(category).findViewById(AppResourceIds.id.nd_include_btn_bottom_bar_iv_categoryApp)
							 : (ImageView) ((ViewGroup)ll.getChildAt(category)).getChildAt(0);
					iv.setImageResource(getImageId(category, true));
				}
				// The listener receives the old value first, so on the very first switch
				// oldCategory is -1.
				if (mListener != null && notifyListener) mListener.onSwitchInnerContent(mLastCategoryId, category);
				mLastCategoryId = category;
				// Runs after mLastCategoryId is updated, so selecting the app tab schedules the
				// badge hide at once.
				updateNewAppCount();
				
			}
		}
	}
	
	/**
	 * Each qualifying call queues its own delayed message, so several calls in a row lead to
	 * several hides, all with the same result.
	 */
	private void updateNewAppCount(){
		if(mLastCategoryId == CATEGORY_APP && mNewGameCount.getVisibility() == View.VISIBLE)
			mNewAppHandler.sendEmptyMessageDelayed(sDisableAppNew, sDisableAppInterval);
	}
	
	@Override
	public void onClick(View v) {
		// Tags are set in init to the category constant; a view with no tag yields null and is
		// ignored.
		Integer category = (Integer)v.getTag();
		if (category != null) switchTo(category, true);
	}
	
	public void setOnSwitchPanelListener(OnSwitchInnerContentListener listener) {
		mListener = listener;
	}
	
	/**
	 * Selects a tab without calling the switch listener, unlike a click.
	 */
	public void switchTo(int category) {
		switchTo(category, false);
	}
	
	/**
	 * Returns early when init found no app badge. Zero or a negative count hides the badge and
	 * reports false; e.g. 3 shows "3", reports true and, if the app tab is selected, schedules the
	 * hide.
	 */
	public void setNewAppCount(int count){
		if(mNewGameCount == null) return;
		
		if(count <= 0){
			mNewGameCount.setVisibility(View.INVISIBLE);
			if(mNewAppVisibilityListener != null)
				mNewAppVisibilityListener.onNewApp(false);
		}
		else {
			mNewGameCount.setText(String.valueOf(count));
			mNewGameCount.setVisibility(View.VISIBLE);
			if(mNewAppVisibilityListener != null)
				mNewAppVisibilityListener.onNewApp(true);
			
		}
		updateNewAppCount();
	}
	
	/**
	 * The badge shows the sum of both counts, e.g. (2, 1) displays "3", and a sum of zero or less
	 * hides it. The counts are stored only when the badge exists.
	 */
	public void setNewMessageCount(int myMsg, int sysMsg){
		if(mNewMessageCount == null) 
		    return;
		
		mMyMsg = myMsg;
		mSysMsg = sysMsg;
		int count = mMyMsg + mSysMsg;
		if(count <= 0){
			mNewMessageCount.setVisibility(View.INVISIBLE);
		}
		else {
			mNewMessageCount.setText(String.valueOf(count));
			mNewMessageCount.setVisibility(View.VISIBLE);
		}
	}
	
	public void clearNewApp(){
		setNewAppCount(0);
	}
	
	public void clearMyMsg(){
		setNewMessageCount(0, mSysMsg);
	}
	
	public void clearSysMsg(){
		setNewMessageCount(mMyMsg, 0);
	}
	
	/**
	 * Returns a new two-element array {mMyMsg, mSysMsg}, so changing it does not affect the bar.
	 */
	public int[] getMsgCount(){
		int[] location = { mMyMsg, mSysMsg };
		return  location;
	}
	
	public void setOnNewAppVisibility(OnNewAppVisibility visibility){
		mNewAppVisibilityListener = visibility;
	}
	
	/**
	 * Cancels any pending badge hide, so the handler does not touch the badge after the bar is
	 * done with.
	 */
	public void destory(){
		mNewAppHandler.removeMessages(sDisableAppNew);
	}
}
