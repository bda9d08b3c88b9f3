/*
 * One stage: its zero-based id and parallel type and count arrays of pairCount entries.
 */
package com.lantenor.game.chapter;

public class StageData {
	public  int stageId;		//stage编号
	public  int pairCount;		//type/count配对数量
	public  int[] types;		//其中type数组
	public  int[] counts;		//其中count数组
	
	public  StageData(){
		stageId		= 0;
		pairCount	= 0;
		types		= null;
		counts		= null;
	}
}
