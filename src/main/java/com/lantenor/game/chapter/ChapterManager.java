/*
 * Loads chapter entries and their stages from data/chapter.csv through one shared instance, and
 * tracks how many are unlocked and which chapter and stage are current. In the table, each row
 * containing "Chapter" is followed by its stage rows. Entries are stored by their zero-based
 * index, while chapterId groups several entries together, as ChapterProgress uses it. Selecting a
 * chapter notifies EventSink with onEvent and unlocking one calls onReset, and unlocking only ever
 * advances one entry at a time.
 */
package com.lantenor.game.chapter;

import com.lantenor.game.EventSink;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;

/**
 * 关卡管理器
 */
public class ChapterManager {
	public ChapterData[]	chapters;
	public int chapterCount;	//关卡总数
	/**
	 * Entries 0 to unlockedCount-1 are unlocked; selectChapter also allows entry unlockedCount
	 * itself.
	 */
	public int unlockedCount;	//已解锁了的关卡数目
	public int currentChapter;	//当前关卡编号
	public int currentStage;	//当前子关卡编号
	
	private static ChapterManager instance = null;

	private ChapterManager() {
	}

	public static ChapterManager getInstance() {
		if (instance == null) {
			instance = new ChapterManager();
		}

		return instance;
	}
	
	//获得指定编号的关卡数据
	public ChapterData getChapter(int index){
		if (index < 0 || index >= chapterCount) {
			return null;
		}
		return chapters[index];
	}
	
	/**
	 * Null when either index is out of range.
	 */
	public StageData getStage(int chapterId, int stageId) {
		ChapterData chapterData = getChapter(chapterId);
		if (chapterData == null) {
			return null;
		}
		
		if (stageId < 0 || stageId >= chapterData.stageCount) {
			return null;
		}
		
		return chapterData.stages[stageId];
	}
	
	/**
	 * A chapter row needs at least 4 columns and "Chapter" in column 0. Its columns 1 to 3 hold
	 * the id, a 1-based index and the stage count. The next stageCount rows are its stages, and i
	 * is advanced past them. Each entry is stored at its declared index rather than in read order.
	 */
	public boolean loadChapters(ArrayList rows) {
		if (rows == null || rows.size() == 0) {
			AssetUtil.logVerbose("load Chapter Data, no datas");
			return false;
		}
		
		chapterCount = countChapterRows(rows);
		chapters = new ChapterData[chapterCount];
		if (chapters == null)
			return false;
		
		for (int i = 0; i < rows.size(); ++i) {
			String[] row = (String[])rows.get(i);
			if (row.length < 4)
				continue;
			
			if (!row[0].contains("Chapter")) {
				continue;
			}
			
			int col = 1;
			int chapterId = AssetUtil.parseIntOrNegOne(row[col++]);
			int chapterIndex = AssetUtil.parseIntOrNegOne(row[col++]) -1;
			int stageCount = AssetUtil.parseIntOrNegOne(row[col++]);
		
			ChapterData chapterData = new ChapterData();
			chapterData.chapterId = chapterId;
			chapterData.chapterIndex = chapterIndex;
			chapterData.stageCount = stageCount;
			chapterData.stages = new StageData[stageCount];
			
			//load stage datas
			for(int j=1;j<stageCount+1;j++){
				String[] row_ds = (String[])rows.get(j+i);
				StageData nextStage = new StageData();
				col = 0;
				// Stage ids are 1-based in the table and stored zero-based.
				nextStage.stageId = AssetUtil.parseIntOrNegOne(row_ds[col++])-1;
				//count of type/count pairs
				nextStage.pairCount = (row_ds.length - 1) / 2;
				nextStage.types = new int[nextStage.pairCount];
				nextStage.counts = new int[nextStage.pairCount];
				int idx = 0;
				for( ;idx < nextStage.pairCount; ++idx) {
					int type = AssetUtil.parseIntOrNegOne(row_ds[col++]);
					int cnt  = AssetUtil.parseIntOrNegOne(row_ds[col++]);
					nextStage.types[idx] = type;
					nextStage.counts[idx] = cnt;
				}
				
				chapterData.stages[j-1] = nextStage;
			}
			
			i +=stageCount;
			
			chapters[chapterIndex] = chapterData;
		}
		
		return true;
	}
	
	//获取关卡中的子关卡数目
	public int getStageCount(int chapterIdx){
		ChapterData data = getChapter(chapterIdx);
		if (data == null) {
			return 0;
		} else {
			return data.stageCount;
		}
	}
	
	//关卡中关卡的定义数目
	public int countChapterRows(ArrayList rows){
		if (rows == null) {
			return 0;
		}
		
		int count = 0;
		for (int i = 0; i < rows.size(); ++i) {
			String[] row = (String[])rows.get(i);
			if (row.length < 4)
				continue;
			
			if (!row[0].contains("Chapter")) {
				continue;
			}
			
			++count;
		}
		return count;
	}
	
	public boolean loadFromFile(){
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("data/chapter.csv", rows);
		boolean result = loadChapters(rows);
		rows.clear();
		return result;
	}
	
	public void reset(){
		unlockedCount = 0;
		currentChapter = 0;
		currentStage = 0;
	}
	
	/**
	 * For example, with unlockedCount 2, entries 0, 1 and 2 can be selected. Selection also
	 * restarts at stage 0.
	 */
	public boolean selectChapter(int index){
		if (index < 0 || index >= chapterCount) {
			return false;
		}
		if (index > unlockedCount) {
			return false;
		}
		currentChapter = index;
		currentStage = 0;
		
		EventSink.getInstance().onEvent(currentChapter);
		
		return true;
	}
	
	/**
	 * Returns false, without moving, when already on the last stage.
	 */
	public boolean nextStage(){
		if (currentChapter < 0 || currentChapter >= chapterCount) {
			return false;
		}
		int stageCount = chapters[currentChapter].stageCount;
		if (currentStage + 1 >= stageCount) {
			return false;
		}
		currentStage ++;
		
		return true;
	}
	
	/**
	 * Only the next locked entry can be unlocked, so unlocking proceeds strictly in sequence.
	 */
	public boolean unlockChapter(int chapterId){
		if (chapterId >= chapterCount) {
			return false;
		}
		
		if (chapterId != unlockedCount) {
			return false;
		}
		unlockedCount = chapterId + 1;
		
		//发出事件
		EventSink.getInstance().onReset();
		
		return true;
	}
	
	public boolean isLastStage(){
		if (currentChapter < 0 || currentChapter >= chapterCount) {
			return false;
		}
		int stageCount = chapters[currentChapter].stageCount;
		if (currentStage == stageCount-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Finds the entries of the current group and treats them as the run that starts at its first
	 * index. The current chapter is the boss chapter when it is the last entry of that run; for
	 * example, a group at indices 4, 5 and 6 gives true only for 6.
	 */
	public boolean isBossChapter(){
		if (currentChapter < 0 || currentChapter >= chapterCount) {
			return false;
		}
		ChapterProgress cp = ChapterProgress.getInstance();
		ArrayList chapterIndexArray = cp.findChapterIndices(cp.chapterIndex);
		if (chapterIndexArray.size() < 1) {
			AssetUtil.logVerbose("isBossChapter:chapterIndexArray.count = " + chapterIndexArray.size() +"< 1");
			return false;
		}
		int endIdx = (Integer)(chapterIndexArray.get(0)) + chapterIndexArray.size();
		if (currentChapter == (endIdx -1)) {
			return true;
		}
		return false;
	}
}
