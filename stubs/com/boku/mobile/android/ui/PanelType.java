package com.boku.mobile.android.ui;

/**
 * Stand-in for the carrier-billing vendor's panel kinds (not the vendor's code).
 */
public enum PanelType {
	PanelInitialization,
	OneButtonDialog,
	Progress,
	TwoButtonDialog
}
