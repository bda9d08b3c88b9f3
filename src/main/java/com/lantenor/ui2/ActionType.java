/*
 * Enumerates named UI actions covering stage navigation, item management, shop and purchase
 * requests, and challenge selection.
 */
package com.lantenor.ui2;

public enum ActionType {
	ACTION_NONE, 
	ACTION_DONE, 
	ACTION_DEBUG,			/// Debugging Stage
    ACTION_TO_TITLE,
    ACTION_TO_GAME,
    ACTION_TO_TEST,
    ACTION_TO_WORLD_MAP,
    ACTION_SUB_WORLD_MAP,
    ACTION_GOTO_CHAPTER,
    ACTION_SHOP,
    ACTION_BAG,
    ACTION_DO_TEST,
    ACTION_CHANGE_STAGE,
    ACTION_COMMON, 			//Common View
    ACTION_OPEN_CHEST,
    ACTION_ENDINGVIEW,
    ACTION_BACK_TO_GAME,
    ACTION_TO_OPENCHEST,
    ACTION_ITEM_SORT,       // Item
    ACTION_ITEM_SELL,
    ACTION_ITEM_DROP,
    ACTION_ITEM_GEM,
    ACTION_ITEM_EQUIP,
    ACTION_ITEM_UNEQUIP,
    ACTION_TO_EQUIP,
    ACTION_ITEM_BUY,        // Shop
    ACTION_IAP_PANDORA,
    ACTION_IAP_BUY,
    ACTION_OPEN_MENU_VIEW, //打开菜单
    ACTION_BACK_TO_TITLE,
    ACTION_CHALLENGE_BARRIER,//挑战关卡的选择界面
    ACTION_CHALLENGE_REPLAY,//挑战关卡
    ;
    
	/**
	 * Get all of the Enum
	 */
	public static ActionType[] getValues() {
		// Returns a copy in declaration order, so each element's ordinal matches its index, and
		// callers may modify the array freely.
		return values().clone();
	}
}
