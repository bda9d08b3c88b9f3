/*
 * Builds the vertical window of a platform activity (top bar, title bar, a weighted content
 * container and the bottom bar) and swaps pages into the container. showContent places a page with
 * a shared loading spinner over it, then reads the page's fields to set up the title bar and the
 * bottom bar. As the page's OnUpdateContentOuterFrameListener, the same update methods run again
 * whenever the page asks. init must run before any other method, because every view field is
 * created there.
 */
package com.nd.commplatform.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;

/**
 * The panel of the platform activities: top bar, title bar, the current page and the bottom bar.
 * The title bar and the bottom bar follow the settings of the page shown.
 */
public class NdPlatformPanelHelper implements NdFrameInnerContent.OnUpdateContentOuterFrameListener {

	private Activity mActivity;
	private LinearLayout mWindow;
	private NdTopBar mTopBar;
	private NdTitleBar mTitleBar;
	private FrameLayout mContainer;
	private ProgressBar mLoading;
	private NdBottomBar mBottomBar;
	/**
	 * The page last passed to showContent. It is null before the first call and after destory, and
	 * then both update callbacks return without changing the bars.
	 */
	private NdFrameInnerContent mCurrent;

	public NdPlatformPanelHelper() {
	}

	public void init(Activity activity) {
		mActivity = activity;
		mWindow = new LinearLayout(activity);
		mWindow.setOrientation(LinearLayout.VERTICAL);
		mWindow.setBackgroundColor(0xFFFFFFFF);
		mTopBar = new NdTopBar(activity);
		mWindow.addView(mTopBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleBar = new NdTitleBar(activity);
		mWindow.addView(mTitleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mContainer = new FrameLayout(activity);
		// A height of 0 with weight 1 makes the container take all the height left over after the
		// three wrap-content bars.
		mWindow.addView(mContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		mLoading = new ProgressBar(activity);
		// The spinner is not added to the window here. showContent adds it back over each page,
		// because its removeAllViews call drops it.
		mLoading.setVisibility(View.GONE);
		mBottomBar = new NdBottomBar(activity);
		mWindow.addView(mBottomBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View getWindow() {
		return mWindow;
	}

	public void setOnSwitchPanelListener(NdBottomBar.OnSwitchInnerContentListener listener) {
		mBottomBar.setOnSwitchPanelListener(listener);
	}

	/**
	 * -1 selects no tab.
	 */
	public void setCategory(int category) {
		mBottomBar.switchTo(category);
	}

	public NdFrameInnerContent getCurrentContent() {
		return mCurrent;
	}

	/**
	 * Puts the page in the content area and sets the bars up for it.
	 */
	public void showContent(NdFrameInnerContent content) {
		mContainer.removeAllViews();
		mCurrent = content;
		// A view can have only one parent. Detaching the page from an earlier container lets the
		// same instance be shown again without addView throwing IllegalStateException.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		mContainer.addView(content, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The spinner is added after the page, so it draws on top of it, centered.
		mContainer.addView(mLoading, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		onUpdateTitleBar();
		onUpdateBottomBar();
	}

	@Override
	public void onUpdateTitleBar() {
		NdFrameInnerContent content = mCurrent;
		if (content == null) {
			return;
		}
		// The page's own flags decide the bar. A page can change them and call onUpdateTitleBar to
		// refresh it without being shown again.
		mTitleBar.setVisibility(content.mTitleBarEnable ? View.VISIBLE : View.GONE);
		mTitleBar.setTitleText(content.mTitle);
		mTitleBar.setLeftRegion(content.mLeftBtnEnable,
				mActivity.getString(AppResourceIds.StringIds.back), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FrameManager.refreshPage(null);
					}
				});
		// The right button appears only when the page enables it and also supplies text; an
		// enabled button with null text stays hidden.
		mTitleBar.setRightRegion(content.mRightBtnEnable && content.mRightBtnTxt != null,
				content.mRightBtnTxt, content.mRightAction);
	}

	@Override
	public void onUpdateBottomBar() {
		if (mCurrent != null) {
			mBottomBar.setVisibility(mCurrent.mIsBottomBarEnable ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onLoad(boolean loading) {
		// Only the spinner's visibility changes; the page under it stays in place.
		mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void destory() {
		mBottomBar.destory();
		mContainer.removeAllViews();
		// Clearing mCurrent makes any later onUpdateTitleBar or onUpdateBottomBar call a no-op
		// until showContent runs again.
		mCurrent = null;
	}
}
