/*
 * Rolls what a slain monster drops, using per-monster rows loaded from a drop CSV into a map keyed
 * by monster id. loadMonsterCsv reads the file, loadMonsters parses the rows into MonsterData,
 * getMonster fetches one, and rollDrop turns its money rate and four item rates into a single
 * weighted roll.
 */
package com.lantenor.game;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * <code>MonsterDropTable</code> 怪物掉落表
 */
public class MonsterDropTable {

	/**
	 * 单例模式
	 */
	private static MonsterDropTable instance = null;

	/**
	 * 构造方法
	 */
	private MonsterDropTable() {
	}

	/**
	 * 获取MonsterDropTable的唯一实例
	 */
	public static MonsterDropTable getInstance() {
		if (instance == null) {
			instance = new MonsterDropTable();
		} else {
			return instance;
		}
		return instance;
	}

	HashMap monsters = new HashMap();


	/**
	 * Returns a pair through setInts: 0 and 0 for nothing, 1 and the money amount, or 2 and an
	 * item id.
	 */
	public Vector2 rollDrop(MonsterData data, int rollPlus) {
		Vector2 ret = new Vector2();
		if (data == null) {
			ret.setInts(0, 0);
			return ret;
		}
		int mRate1 = data.rate1;
		int mRate2 = data.rate2;
		int mRate3 = data.rate3;
		int mRate4 = data.rate4;
		// The bonus is added only to item rates already above zero, so an item with no chance
		// keeps none.
		if (rollPlus > 0) {
			if (mRate1 > 0) {
				mRate1 += rollPlus;
			}
			if (mRate2 > 0) {
				mRate2 += rollPlus;
			}
			if (mRate3 > 0) {
				mRate3 += rollPlus;
			}
			if (mRate4 > 0) {
				mRate4 += rollPlus;
			}
		}
		int total = data.moneyRate + mRate1 + mRate2 + mRate3 + mRate4;
		// The roll range is at least 100, so rates summing below 100 leave room for no drop, while
		// above 100 every roll hits something. Example: money rate 20, item rates 10 and 5, bonus
		// 5 gives 20+15+10=45 and a roll in 0..99; 30 passes money (20) and lands in item 1 (35),
		// and 45 or more drops nothing.
		int final_total = total > 100 ? total : 100;
		Random random = new Random();
		int num = random.nextInt(final_total);
		if (num >= total) {
			AssetUtil.logVerbose(String.format(
					"getMonsterDrop  num = %d, total=%d", num, total));
			ret.setInts(0, 0);
			return ret;
		}
		// Bands are checked in order, money first and then items 1 to 4, each as wide as its rate.
		int cur = 0;
		cur += data.moneyRate;
		if (num < cur) {
			ret.setInts(1, data.money);
			return ret;
		}
		cur += mRate1;
		if (num < cur) {
			ret.setInts(2, data.itemId1);
			return ret;
		}

		cur += mRate2;
		if (num < cur) {
			ret.setInts(2, data.itemId2);
			return ret;
		}

		cur += mRate3;
		if (num < cur) {
			ret.setInts(2, data.itemId3);
			return ret;
		}

		cur += mRate4;
		if (num < cur) {
			ret.setInts(2, data.itemId4);
			return ret;
		}
		AssetUtil.logVerbose("getMonsterDrop return 0");
		ret.setInts(0, 0);
		return ret;
	}

	public MonsterData getMonster(int monsterid) {
		MonsterData data = (MonsterData) monsters.get(monsterid);

		return data == null ? null : data;
	}

	public boolean loadMonsters(ArrayList data) {
		if (data == null || data.size() == 0) {
			AssetUtil.logVerbose("load monster data, no datas");
			return false;
		}

		clearMonsters();
		for (int i = 1; i < data.size(); i++) {
			String[] row = (String[]) data.get(i);
			// Row 0 is a header; rows without exactly 12 columns are skipped, and a repeated
			// monster id replaces the earlier row.
			if (row.length != 12) {
				continue;
			}

			MonsterData md = new MonsterData();
			int j = 0;
			md.monsterId = AssetUtil.parseIntOrNegOne(row[j++]);
			md.exp = AssetUtil.parseIntOrNegOne(row[j++]);
			md.money = AssetUtil.parseIntOrNegOne(row[j++]);
			md.moneyRate = AssetUtil.parseByteOrOne(row[j++]);
			md.itemId1 = AssetUtil.parseIntOrNegOne(row[j++]);
			md.rate1 = AssetUtil.parseByteOrOne(row[j++]);
			md.itemId2 = AssetUtil.parseIntOrNegOne(row[j++]);
			md.rate2 = AssetUtil.parseByteOrOne(row[j++]);
			md.itemId3 = AssetUtil.parseIntOrNegOne(row[j++]);
			md.rate3 = AssetUtil.parseByteOrOne(row[j++]);
			md.itemId4 = AssetUtil.parseIntOrNegOne(row[j++]);
			md.rate4 = AssetUtil.parseByteOrOne(row[j++]);
			
			monsters.put(md.monsterId, md);
		}
		return true;
	}

	public boolean loadMonsterCsv() {
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("data/drop.csv", rows);
		boolean b = loadMonsters(rows);
		rows.clear();
		return b;
	}

	public void clearMonsters() {
		monsters.clear();
	}

	@Override
	public String toString() {
		String s = "mMonsterID  mExp  mMoney  mMoneyRate  mItemID1  mRate1  mItemID2  mRate2"
				+ "mItemID3  mRate3  mItemID4  mRate4";
		StringBuilder sb = new StringBuilder(s);
		// Only ids 1 to 147 are listed; ids with no row are left out.
		for (int i = 1; i <= 147; i++) {
			MonsterData data = (MonsterData) monsters.get(i);
			if (data != null) {
				sb.append('\n').append(String.format(
						"%d  %d  %d  %d  %d  %d  %d  %d  %d  %d  %d  %d",
						data.monsterId, data.exp, data.money, data.moneyRate,
						data.itemId1, data.rate1, data.itemId2, data.rate2,
						data.itemId3, data.rate3, data.itemId4, data.rate4));
			}

		}

		return sb.toString();
	}
}
