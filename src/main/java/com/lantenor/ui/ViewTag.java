package com.lantenor.ui;

public enum ViewTag {
	TAG_DROP,			// drop button
	TAG_BAG_NEXT,		// bag: next page
	TAG_BAG_BACK,		// bag: previous page
	TAG_TOGGLE1,
	TAG_TOGGLE2,
	TAG_TOGGLE3,
	TAG_ITEM_INFO,
	TAG_ADD_STR,		// add extra strength
	TAG_ADD_MAG,		// add extra magic
	TAG_ADD_DEX,		// add extra dexterity
	
	TAG_BACK,			// sell/buy panel: back button
	TAG_BAG,			// sell/buy panel: bag button
	TAG_BUY,			// sell/buy panel: buy button
	TAG_SELL,			// sell/buy panel: sell button
	
	TAG_GET_IAP_COINS,	// IAP coins button
	TAG_OPEN_PANDORA,
	TAG_SHOW_HINT,
	;
	
	/**
	 * Callers get their own copy of the array, so changing it does not affect the enum or other
	 * callers.
	 */
	public static ViewTag[] copyValues() {
		return values().clone();
	}
}
