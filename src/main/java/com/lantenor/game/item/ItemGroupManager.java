package com.lantenor.game.item;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;
import com.lantenor.util.GameResources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps a group id to one item id per job, loaded from data/itemGroup.csv. The first column is the
 * group id and is stored in the attack field.
 */
public class ItemGroupManager {
    private static ItemGroupManager instance;

    static {
        instance = null;
    }

    HashMap<Integer, EquipStats> groups;

    private ItemGroupManager() {
        this.groups = new HashMap<Integer, EquipStats>();
    }

    public static ItemGroupManager getInstance() {
        if (ItemGroupManager.instance == null)
            ItemGroupManager.instance = new ItemGroupManager();

        return ItemGroupManager.instance;
    }

    public int getItemIdByJob(int job, int itemGroupId) {
        // Ids below 10000 are plain item ids and are returned unchanged.
        if (itemGroupId < 10000)
            return itemGroupId;

        EquipStats group = this.getGroup(itemGroupId);
        if (group == null) {
            AssetUtil.log(String
                    .format("BUG: getItemIDByJob, data is nil, itemGroundID = %d",
                            itemGroupId));
            // For an unknown group, the group id itself is returned.
            return itemGroupId;
        }

        int itemId = itemGroupId;
        // Jobs 0 to 5 select columns 2 to 7 of the group row, e.g. job 2 returns the fourth
        // column. Any other job returns the group id.
        switch (job) {
            case 0:
                itemId = group.defense;
                break;

            case 1:
                itemId = group.hp;
                break;

            case 2:
                itemId = group.mp;
                break;

            case 3:
                itemId = group.speed;
                break;

            case 4:
                itemId = group.luck;
                break;

            case 5:
                itemId = group.critical;
                break;

            default:
                break;
        }

        return itemId;
    }

    public EquipStats getGroup(int itemId) {
        Integer id = new Integer(itemId);
        return this.groups.containsKey(id) ? (EquipStats) this.groups.get(id) : null;
    }

    public boolean loadGroupRows(ArrayList rows) {
        // Empty input returns true and keeps the groups loaded earlier.
        if (rows == null || rows.size() == 0) {
            AssetUtil.log("Load hint, no datas");
            return true;
        }
        this.clear();

        String[] row = null;
        EquipStats group = null;
        // Row 0 is a header. A repeated first-column value replaces the earlier group.
        for (int i = 1; i < rows.size(); ++i) {
            row = (String[])rows.get(i);
            group = new EquipStats(this);
            int index = 0;
            group.attack = GameResources.getIntAt(row, index++);
            group.defense = GameResources.getIntAt(row, index++);
            group.hp = GameResources.getIntAt(row, index++);
            group.mp = GameResources.getIntAt(row, index++);
            group.speed = GameResources.getIntAt(row, index++);
            group.luck = GameResources.getIntAt(row, index++);
            group.critical = GameResources.getIntAt(row, index++);

            this.groups.put(group.attack, group);
        }

        return true;
    }


    public boolean loadGroups() {
        ArrayList rows = new ArrayList();
        CsvLoader.readTableFile("data/itemGroup.csv", rows);
        boolean ret = this.loadGroupRows(rows);
        rows.clear();
        return ret;
    }

    public void clear() {
        this.groups.clear();
    }
}
