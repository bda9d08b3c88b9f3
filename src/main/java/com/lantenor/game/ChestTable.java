/*
 * Holds chest loot tables keyed by chest id and picks a random item from one by weighted chance.
 * loadChestCsv reads a CSV file into rows and hands them to loadChests. loadChests groups
 * consecutive rows that share a chest id and passes each group to addChest, which builds a
 * ChestEntry in the shared map. getChest looks an entry up, and pickItem rolls against its
 * weights.
 */
package com.lantenor.game;

import com.lantenor.math.MathUtil;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>ChestTable</code> 宝箱掉落表
 */
public class ChestTable {

	/**
	 * 单例模式
	 */
	private static ChestTable instance;

	/**
	 * 构造方法
	 */
	private ChestTable() {
	}

	/**
	 * 获取ChestTable的唯一实例
	 */
	public static ChestTable getInstance() {
		if (instance == null) {
			instance = new ChestTable();
		}
		return instance;
	}

	/**
	 * Maps an Integer chest id to its ChestEntry; a later chest with the same id replaces the
	 * earlier one.
	 */
	HashMap chests = new HashMap(); // 宝箱表数据数组

	/**
	 * 按概率从宝箱中随机取出一个道具ID
	 */
	public int pickItem(ChestEntry entry) {
		if (entry == null) {
			return -10000;
		}
		int count = entry.count;
		// Weights are walked as cumulative percentages: with 30, 50 and 20, a roll of 45 passes 30
		// but falls under 80, so the second item is returned; a roll above the weights' total
		// gives -10000.
		float num = MathUtil.randomFloat(0f, 100f);
		AssetUtil.logVerbose(String.format("rand num=%f", num));
		int i;
		float weight = 0;
		for (i = 0; i < count; ++i) {
			weight += entry.weights[i];
			if (num < weight) {
				return entry.itemIds[i];
			}
		}
		return -10000;
	}

	public ChestEntry getChest(int chestId) {
		return (ChestEntry) chests.get(chestId);
	}

	/**
	 * 加入数据到chest表中
	 */
	public void addChest(int chestId, ArrayList itemIds, ArrayList weights) {
		ChestEntry entry = new ChestEntry(this);
		entry.chestId = chestId;
		int count = itemIds.size();
		if (count == 0) {
			AssetUtil.log(String.format("addChest, count is 0, chestID=%d",
					chestId));
			return;
		}
		entry.count = count;
		entry.itemIds = new int[count];
		entry.weights = new float[count];
		for (int i = 0; i < count; ++i) {
			entry.itemIds[i] = ((Integer) itemIds.get(i)).intValue();
			entry.weights[i] = ((Float) weights.get(i)).floatValue();
		}
		// Clearing the caller's lists lets loadChests reuse them for the next group.
		itemIds.clear();
		weights.clear();
		chests.put(chestId, entry);
	}

	public boolean loadChests(ArrayList data) {
		if (data == null || data.size() == 0) {
			AssetUtil.log("load chest, no data");
			return false;
		}

		clearChests();
		ArrayList itemIds = new ArrayList();
		ArrayList weights = new ArrayList();
		int tempChestId = -1;
		// Row 0 is skipped as a header; each row needs exactly chest id, item id and weight.
		for (int i = 1; i < data.size(); i++) {
			String[] row = (String[]) data.get(i);
			if (row == null || row.length != 3) {
				continue;
			}
			
			int j = 0;
			int chestID = AssetUtil.parseIntOrNegOne(row[j++]);
			int itemID = AssetUtil.parseIntOrNegOne(row[j++]);
			float weight = AssetUtil.parseFloatOrNegOne(row[j++]);
			
			if (i == 1) {
				tempChestId = chestID;
			}

			if (tempChestId == chestID) {
				itemIds.add(Integer.valueOf(itemID));
				weights.add(Float.valueOf(weight));
			} else if (tempChestId != chestID) {
				addChest(tempChestId, itemIds, weights);
				itemIds.add(Integer.valueOf(itemID));
				weights.add(Float.valueOf(weight));
				tempChestId = chestID;
			}
		}
		if (itemIds.size() != 0) {
			addChest(tempChestId, itemIds, weights);
		}
		itemIds.clear();
		weights.clear();
		return true;
	}

	public boolean loadChestCsv() {
		ArrayList rows = new ArrayList();
		CsvLoader.readTableFile("data/chest.csv", rows);
		boolean b = loadChests(rows);
		rows.clear();
		return b;
	}

	public void clearChests() {
		chests.clear();
	}
}
