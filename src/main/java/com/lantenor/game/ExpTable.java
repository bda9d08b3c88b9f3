/*
 * Keeps the experience value for each level from 1 to 60, filled from a CSV file by loadExpTable,
 * which must run before getExpForLevel.
 */
package com.lantenor.game;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;

/**
 * <code>ExpTable</code> 管理玩家的经验状态
 */
public class ExpTable {

	/**
	 * 单例模式
	 */
	private static ExpTable instance = null;

	/**
	 * 构造方法
	 */
	private ExpTable() {
	}

	/**
	 * 获取ExpTable的唯一实例
	 */
	public static ExpTable getInstance() {
		if (instance == null) {
			instance = new ExpTable();
		} else {
			return instance;
		}
		return instance;
	}

	int[] expByLevel = null;

	/**
	 * 由玩家等级取得经验值
	 */
	public int getExpForLevel(int lv) {
		// Levels outside 1 to 60 give -1; level 1 reads index 0.
		if (lv < 1 || lv > 60) {
			return -1;
		}
		return expByLevel[lv - 1];
	}

	public boolean loadExpTable(ArrayList data) {
		if (data == null || data.size() == 0) {
			AssetUtil.logVerbose("Load EXP Data, no datas");
			return false;
		}
		expByLevel = new int[60];
		for (int i = 1; i < data.size(); i++) {
			String[] row = (String[]) data.get(i);
			if (row.length != 3) {
				AssetUtil.logVerbose("Load EXP Data, i=" + i + "  wrong count:"
						+ row.length);
			} else {
				// Row order sets the level: data row 1 fills level 1 and row 2 fills level 2,
				// keeping only the second column; a row of the wrong width is logged and leaves
				// its level at 0.
				expByLevel[i - 1] = AssetUtil.parseIntOrNegOne(row[1]);
			}
		}
		return true;
	}

	public boolean loadExpCsv() {
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("data/level.csv", rows);
		boolean b = loadExpTable(rows);
		rows.clear();
		return b;
	}

}
