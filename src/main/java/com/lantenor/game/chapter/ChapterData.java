/*
 * One chapter entry: its group id, zero-based slot, and its stages.
 */
package com.lantenor.game.chapter;

public class ChapterData {
	public int chapterId;
	public int chapterIndex;
	public int stageCount;
	public StageData[] stages;
	
	public  ChapterData(){
		chapterId	= 0;
		chapterIndex= 0;
		stageCount	= 0;
		stages		= null;
	}
}
