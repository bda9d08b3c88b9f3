package com.lantenor.callback;

import com.lantenor.ui.HintWindow;

/**
 * Gets press and release events for a HintWindow.
 */
public interface TouchListener {
	public void onPress(HintWindow window);
	public void onRelease(HintWindow window);
}
