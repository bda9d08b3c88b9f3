package com.nd.commplatform.frame;

import android.app.Activity;

import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

/**
 * What FrameManager asks of the activity that shows the platform pages.
 */
public interface FrameHost {

	/**
	 * category 0 to 4 selects a bottom-bar tab and shows view (or the tab's view when view is not
	 * positive); any other category shows view alone. Either way the page stack starts anew.
	 */
	void showView(int category, int view);

	/**
	 * Opens the view above the current page.
	 */
	void pushView(int type);

	/**
	 * keepCurrent opens the view above the current page, otherwise in its place.
	 */
	void showViewWithFlag(int type, boolean keepCurrent);

	void onLoginChanged(boolean login);

	Activity getHostActivity();

	int getContentIndex(NdFrameInnerContent content);

	/**
	 * Goes back to the page at this stack index.
	 */
	void showPage(int index);

	void closeView(int type);

	void replaceView(int type);

	void showDefaultView();

	NdPlatformPanelHelper getContentRoot();

	void nextView(int type);

	int getCurrentIndex();

	/**
	 * Leaves the platform pages.
	 */
	void resumeFrame();

	void pauseFrame();

	/**
	 * Closes the current page, or leaves the platform pages at the first one.
	 */
	void back();
}
