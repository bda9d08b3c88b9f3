package com.lantenor.callback;

import com.lantenor.ui.HintWindow;

/**
 * Gets a HintWindow's close-button (onClose) and tap (onRelease) events.
 */
public interface TouchListener {
	public void onClose(HintWindow window);
	public void onRelease(HintWindow window);
}
