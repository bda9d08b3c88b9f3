/*
 * Derives group-level progress from ChapterManager, where entries that share a chapterId form one
 * group and chapterIndex selects the current group. Each query scans the chapter array for the
 * group's indices and then relates them to unlockedCount, currentChapter or currentStage. The
 * results are counts, completion checks, and a range such as "2-1" for display. ChapterManager
 * must be loaded first, or every group comes back empty.
 */
package com.lantenor.game.chapter;

import com.lantenor.b.actor.Vector2;

import java.util.ArrayList;

public class ChapterProgress {
	public  int chapterIndex;
	private static ChapterProgress instance = null;

	private ChapterProgress() {

	}

	public static ChapterProgress getInstance() {
		if (instance == null) {
			instance = new ChapterProgress();
		}

		return instance;
	}
	
	
	/**
	 * The start and end arguments are overwritten. The result is the current entry's 1-based
	 * position in the group and the 1-based stage; for example, a group starting at index 4 with
	 * currentChapter 5 and stage 0 gives (2,1). Null when the group has no entries.
	 */
	public Vector2 getRange(int start,int end){
		ArrayList array = findChapterIndices(chapterIndex);
		if (array.size() == 0) {
			return null;
		} 
		
		ChapterManager cm = ChapterManager.getInstance();
		
		Vector2 region;
		start = cm.currentChapter - (Integer)array.get(0)+1;
		end = cm.currentStage +1;
		region = new Vector2(start,end);
		return region;
	}
	
	/**
	 * Returns matching entry indices in ascending order, as Integer values.
	 */
	public ArrayList findChapterIndices(int chapterId){
		ArrayList array = new ArrayList();
		ChapterManager chapterManager = ChapterManager.getInstance();
		ChapterData chapterData = new ChapterData();
		for (int i = 0; i < chapterManager.chapterCount; i++) {
			chapterData = chapterManager.getChapter(i);
			if (chapterData.chapterId == chapterId) {
				array.add(i);
			}
		}
		
		return array;
	}
	
	public int countTotalIndices(){
		int total = 0;
		// Sums entry counts for chapter ids 0 up to and including the id returned by
		// getChapterCount (the table numbers its groups from 1).
		int count = this.getChapterCount();
		for (int i = 0; i <= count; ++i) {
			int num = countChapterIndices(i);
			total += num;
		}
		return total;
	}
	
	public int countChapterIndices(int chapterId){
		int cnt = findChapterIndices(chapterId).size();
		return cnt;
	}
	
	/**
	 * Looks at the last unlocked entry and returns 0 when nothing is unlocked. Its group id is
	 * returned when everything is unlocked or that group is fully unlocked, otherwise the id minus
	 * one. For example, group 2 at indices 3 to 5 with unlockedCount 5 gives 1.
	 */
	public int getCurrentStage(){
		ChapterManager manager = ChapterManager.getInstance();
		int chapterIdx = manager.unlockedCount -1;
		ChapterData chapterData = manager.getChapter(chapterIdx);
		if (chapterData == null) {
			return 0;
		} else if (manager.unlockedCount >= manager.chapterCount){
			return chapterData.chapterId;
		}
		boolean isChapterDone = this.isChapterDone(chapterData.chapterId);
		if (!isChapterDone) {
			return chapterData.chapterId -1;
		}
		return chapterData.chapterId;
	}
	
	/**
	 * Finished entries of the group (entries below unlockedCount), clamped to 0..total. For
	 * example, a group at 4..7 gives 2 for unlockedCount 6 and 4 for unlockedCount 9.
	 */
	public int getProgressIn(int chapterId){
		ArrayList array = findChapterIndices(chapterId);
		int total = array.size();
		if (total == 0) {
			return 0;
		}
		ChapterManager manager = ChapterManager.getInstance();
		int firstIdx = (Integer)array.get(0);
		if (manager.unlockedCount < firstIdx) {
			return 0;
		} else
		if (manager.unlockedCount >= (total+firstIdx)) {
			return total;
		} else{
			return manager.unlockedCount - firstIdx;
		}
	}
	
	public boolean  isChapterDone(int cpId){
		int doneCount = getProgressIn(cpId);
		int total = countChapterIndices(cpId);
		if (doneCount >= total) {
			return true;
		}
		return false;
	}
	
	/**
	 * The id of the last entry, which is taken as the highest group id; 0 when no chapters are
	 * loaded.
	 */
	public int getChapterCount(){
		ChapterManager cm = ChapterManager.getInstance();
		ChapterData data = cm.getChapter(cm.chapterCount - 1);
		if (data == null) {
			return 0;
		}
		return data.chapterId;
	}
	
	/**
	 * The current entry's 1-based position within the current group, or 0 when the group is empty.
	 */
	public int getSpanLength(){
		ArrayList array = findChapterIndices(chapterIndex);
		if (array.size() == 0) {
			return 0;
		}
		ChapterManager manager = ChapterManager.getInstance();
		int rangeLow = manager.currentChapter  - (Integer)array.get(0)+1;
		return rangeLow;
	}
	
	public String getRangeText(){
		ChapterManager manager = ChapterManager.getInstance();
		int rangeLow = 0;
		StringBuilder sb = new StringBuilder();
		
		
		rangeLow = getSpanLength();
		
		// Position 0 means there is no group to show, so only "0" is returned.
		if (rangeLow == 0) {
			return "0";
		}
		
		sb.append(rangeLow).append("-").append(manager.currentStage + 1);
		String rangetxt = sb.toString();
		return rangetxt;
	}
	
}
