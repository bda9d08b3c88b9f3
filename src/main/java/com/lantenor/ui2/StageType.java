package com.lantenor.ui2;

/**
 * Screens a Stage can be in; STAGE_NONE is the default held in Stage.stage.
 */
public enum StageType {
	STAGE_NONE, 
	STAGE_TITLE, 
	STAGE_GAME, 
	STAGE_EQUIP, 
	STAGE_SHOP, 
	STAGE_LOGO,
	STAGE_LOADING, 			// Begin Loading
	STAGE_WORLD_MAP,        // WorldMap_Main界面
	STAGE_SUB_WORLD_MAP,    // ChapterMap_Sub academy界面
	STAGE_GOTO_CHAPTER,     // MapView_Arrival界面
	STAGE_COMPLETE_CHAPTER, // MapView_Completed界面
	STAGE_DEBUG, 
	STAGE_TEST,
	STAGE_OPENCHEST, 
	STAGE_SELECTPLAYER,
	STAGE_CHALLENGE, //关卡选择界面
	STAGE_KR_LOGO1,
	STAGE_KR_LOGO2,
	;
	
	/**
	 * Get all of the Enum
	 */
	public static StageType[] getValues() {
		return values().clone();
	}
}
