/*
 * Holds the challenge table loaded from data/challenge.csv, the number of challenges completed,
 * and the best rank for each completed challenge, through one shared instance. loadFromFile must
 * run before loadProgress, because the rank array is sized from challengeCount. Progress is saved
 * and restored as a flat list: completedCount followed by challengeCount rank values. Challenges
 * are completed strictly in order, through completeChallenge.
 */
package com.lantenor.game.chapter;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;

public class ChallengeManager {
	public int challengeCount;		//修行总数
	public int currentIndex;		//当前修行编号
	public int completedCount;		//已完成的修行数目
	/**
	 * Only entries below completedCount are read or written through getRank and setRank.
	 */
	float[] ranks;		//每个修行通关时的排名
	Challenge[] challenges;
	
	private static ChallengeManager instance=null;

	private ChallengeManager() {
		challengeCount = 0;
		completedCount = 0;
	}

	public static ChallengeManager getInstance() {
		if (instance == null) {
			instance = new ChallengeManager();
		}

		return instance;
	}
	
	/**
	 * Rank comes from time/timeLimit in bands of 0.1 between 0.3 and 0.7. For example, timeLimit 100
	 * and time 45 gives 0.45, so rank 1.5. A timeLimit of 0 gives an infinite or NaN ratio, which falls
	 * through to 3. The rank is stored only if higher and only for a completed index.
	 */
	public float computeRank(float time){
		
		float resultTime = time;
		Challenge challengeData = getChallenge(currentIndex);
		
		// The limit is truncated to an int before dividing.
		int standardVal = (int)challengeData.timeLimit;
		
		float temp = resultTime/standardVal;
		float rank = 0.5f;
		if (temp<0.3f) {
			rank = 0.5f;
		} else if (temp<0.4f) {
			rank = 1;
		} else if (temp<0.5f) {
			rank = 1.5f;
		} else if (temp<0.6f) {
			rank = 2;
		} else if (temp<0.7f) {
			rank = 2.5f;
		} else  {
			rank = 3;
		}
		
		if (rank>getRank(currentIndex)) {
			setRank(currentIndex, rank);
		}
		
		return rank;
		
	}
	
	/**
	 * Returns 0 when no rank array exists or the challenge is not yet completed.
	 */
	public float getRank(int index){
		if (ranks == null) {
			return 0;
		}
		if (index>=completedCount) {
			String strlog = String.format("getrank out of range! index ==%d completed challenge count =%d", index,completedCount);
			AssetUtil.log(strlog);
			return 0;
		}
		return ranks[index];
	}
	public void setRank(int index,float rank){
		if (ranks == null) {
			AssetUtil.logVerbose("challenge rank array is nil");
			return;
		}
		if (index<completedCount) {
			ranks[index] = rank;
		}

	}
	/**
	 * Row 0 is treated as the header and skipped. Rows 1 to challengeCount are read by position,
	 * and row i goes to challenges[i-1]. Columns are id, chapter, stage, timeLimit and pairCount,
	 * followed by pairCount type/count pairs. Returns false when no valid row is found.
	 */
	public boolean loadChallenges(ArrayList rows){
		reset();
		
		//获取关卡总数目，减去表头所占行数
		challengeCount = countValidRows(rows);
		if (challengeCount == 0) {
			return false;
		}
		challengeCount = challengeCount - 1;
		ranks = new float[challengeCount];
		//分配修行数据空间
		challenges = new Challenge[challengeCount+1];
		
		//遍历每个修行定义项，从1到count 跳过第一行文本
		for (int i = 1; i<challengeCount+1; ++i) {
			Challenge newChallenge = new Challenge(this);
			String[] row = (String[])rows.get(i);
			
			int idx = 0;
			//修行编号
			newChallenge.id = GameResources.getIntAt(row, idx++);
			
			//对应的关卡编号
			newChallenge.chapter = GameResources.getIntAt(row, idx++);
			
			//对应的子关卡编号
			newChallenge.stage = GameResources.getIntAt(row, idx++);
			
			//水平线
			newChallenge.timeLimit = GameResources.getIntAt(row, idx++);
			
			//type count 配对的数目
			newChallenge.pairCount = GameResources.getIntAt(row, idx++);
			
			//分配空间，存储type/count配对
			newChallenge.types = new int[newChallenge.pairCount];
			newChallenge.counts = new int[newChallenge.pairCount];
			
			//加载type/count配对
			for (int j = 0; j < newChallenge.pairCount; ++j) {
				newChallenge.types[j] = GameResources.getIntAt(row, idx++);
				newChallenge.counts[j] = GameResources.getIntAt(row, idx++);
			}
			challenges[i-1] = newChallenge;
		}
		return true;
	}
	/**
	 * Ranks are reset before the length check, so an empty list still clears completedCount and
	 * the previous ranks. Reads one rank per loaded challenge after the count.
	 */
	public boolean loadProgress(String[] strings) {
		if (strings == null) {
			return false;
		}
		
		//重设完成数目和排名
		this.resetRanks();
		
		int idx = 0;
		if (strings.length == 0) {
			return false;
		}
		completedCount = GameResources.getIntAt(strings, idx++);
		for (int i = 0; i < challengeCount; ++i) {
			ranks[i] = GameResources.parseFloatAt(strings, idx++);
		}
		
		return true;
	}
	
	/**
	 * A row counts when it has at least 7 columns and an odd length: 5 fixed columns plus 2 per
	 * pair. For example, 7 columns means one pair and 8 is rejected. The header is counted too if
	 * it qualifies.
	 */
	public int countValidRows(ArrayList rows){
		int count = 0;
		String[] row ;
		for (int i = 0; i < rows.size(); ++i) {
			row = (String[])rows.get(i);
			if (row == null)
				continue;
			if (row.length < 7)
				continue;
			
			//偶数，表示type/count没有完全配对
			if ((row.length & 1) == 0) {
				continue;
			}
			
			++count;
		}
		return count; 
	}
	
	public Challenge getChallenge(int index){
		Challenge challenge;
		challenge = challenges[index];
		
		return challenge;
	}
	
	public boolean loadFromFile(){
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("data/challenge.csv", rows);
		boolean result = loadChallenges(rows);
		rows.clear();
		return result;
	}
	
	/**
	 * Clears only the definitions; ranks and completedCount are left for resetRanks.
	 */
	public void reset(){
		if (challenges != null) {
			challenges = null;
		}
		
		challengeCount = 0;
	}
	
	/**
	 * Writes the same layout that loadProgress reads: the count first, then every rank.
	 */
	public void saveProgress(ArrayList strings){
		if (strings == null) {
			return;
		}
		GameResources.addInt(strings, completedCount);
		
		AssetUtil.logVerbose(String.format("save completedCount========%d", completedCount));
		if (ranks != null) {
			for (int i = 0; i < challengeCount; ++i) {
				 GameResources.addFloat(strings, ranks[i]);
			}
		}
		
	}
	
	/**
	 * The new array is sized from the current challengeCount, so definitions should be loaded
	 * first.
	 */
	public void resetRanks(){
		completedCount = 0;
		if (ranks != null) {
			ranks = null;
		}
		ranks = new float[challengeCount];
	}
	
	/**
	 * Advances only when the current challenge is the next uncompleted one; replaying an earlier
	 * one returns false.
	 */
	public boolean completeChallenge(){
		if (completedCount != currentIndex) {
			return false;
		}
		
		completedCount ++;
		return true;
	}
}
