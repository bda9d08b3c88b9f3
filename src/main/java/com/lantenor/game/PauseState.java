package com.lantenor.game;

/**
 * <code>PauseState</code> 游戏暂停状态
 */
public enum PauseState {
	/**
	 * Ordinals follow declaration order, so inserting a value shifts every later ordinal.
	 */
	PAUSE_STATE_NONE, // 游戏中
	PAUSE_STATE_NORMAL, // 暂停状态
	PAUSE_STATE_GUIDE_INTRO, // 新手引导
	PAUSE_STATE_STORY_INTRO, // 剧情介绍
	PAUSE_STATE_EXIT, // 退出
	PAUSE_STATE_CHALLENGE_RANK, // 排行榜
}
