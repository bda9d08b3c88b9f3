package com.boku.mobile.android.ui;

/**
 * Stand-in for the carrier-billing vendor's panel state (not the vendor's code): whether the
 * payment panel shows a dialog now.
 */
public interface PanelState {

	boolean isShowingDialog();
}
