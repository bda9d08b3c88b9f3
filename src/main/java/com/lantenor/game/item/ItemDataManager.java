package com.lantenor.game.item;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton that holds item rows keyed by Integer id, created on the first getInstance call.
 */
public class ItemDataManager {
    
    public HashMap items = new HashMap();

    private static ItemDataManager instance = null;
    
    public static ItemDataManager getInstance() {
        if (instance == null) {
            instance = new ItemDataManager();
        }
        
        return instance;
    }

    private ItemDataManager() {
    }
    
    public ItemConfig getItemData(int id) {

        if (this.items.containsKey(id)) {
                return (ItemConfig) this.items.get(id);
        }

        return null;
    }

    public boolean loadItemRows(ArrayList rows) {
        // Empty input returns false before clear, so items loaded earlier stay.
        if (rows == null || rows.size() == 0) {
            AssetUtil.logVerbose("load item Data, no datas");
            return false;
        }
        this.clear();

        String[] row = null;
        ItemConfig item = null;
        int index;
        // Row 0 is a header and is skipped.
        for (int i = 1; i < rows.size(); ++i) {
            row = (String[]) rows.get(i);
            // A row needs 22 columns: the id, 8 name columns (one per language), then 13 numeric
            // columns. Rows of any other length are skipped.
            if (row.length != 22) {
                AssetUtil.logVerbose("Load item Data, i=" + i + " wrong count:"
                                + row.length);
                continue;
            }

            index = 0;

            item = new ItemConfig(this);
            item.id = AssetUtil.parseIntOrNegOne(row[index++]);


            int gameLanguage = LanguageManager.getInstance().getLanguageIndex();
            // Language indexes of 8 and above fall back to index 2.
            if(gameLanguage >= 8){
            	AssetUtil.logVerbose("Load item Data wrong: gameLanguage:"
            			+ 2 + ">"
            			+ "E_END:" + 8);
            	gameLanguage = 2;
            }
            // index is 1 here, so language 0 reads column 1. Adding 8 then moves past all the name
            // columns.
            item.name = row[gameLanguage + index];
            index = index + 8;


            	// 去掉名称头尾的"
            if (item.name.length() > 2 && item.name.charAt(0) == '"') {
            	item.name = item.name.substring(1, item.name.length() - 1);
            }

            item.level = AssetUtil.parseIntOrNegOne(row[index++]);
            item.job = AssetUtil.parseIntOrNegOne(row[index++]);

            item.attack = AssetUtil.parseIntOrNegOne(row[index++]);
            item.defense = AssetUtil.parseIntOrNegOne(row[index++]);
            item.hp = AssetUtil.parseIntOrNegOne(row[index++]);
            item.mp = AssetUtil.parseIntOrNegOne(row[index++]);
            item.weight = AssetUtil.parseIntOrNegOne(row[index++]);
            item.speed = AssetUtil.parseFloatOrNegOne(row[index++]);
            item.price = AssetUtil.parseIntOrNegOne(row[index++]);
            item.dropRate = AssetUtil.parseFloatOrNegOne(row[index++]);

            item.slot = AssetUtil.parseIntOrNegOne(row[index++]);
            item.gemSlotOne = AssetUtil.parseIntOrNegOne(row[index++]);
            item.gemSlotTwo = AssetUtil.parseIntOrNegOne(row[index++]);

            // A repeated id replaces the earlier row.
            this.items.put(item.id, item);
        }

        return true;
    }
    
    /**
     * Returns null for unknown ids. The new instance has both gem slots empty.
     */
    public ItemInstance newItemInstance(int itemId) {
        ItemConfig data = getItemData(itemId);
        if (data == null) {
            return null;
        }
        
        ItemInstance instance = new ItemInstance();
        instance.copyFrom(data);
       
        return instance;
    }
    
    public boolean loadItems() {
        ArrayList rows = new ArrayList();
        CsvLoader.readTableFile("data/item.csv", rows);
        boolean ret = this.loadItemRows(rows);
        rows.clear();
        return ret;
    }

    public void clear() {
        this.items.clear();
    }

    public void dump() {
        Iterator it = this.items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            ItemConfig item = (ItemConfig) e.getValue();

            System.out.println(String.format(
                    "%d  %s  %d  %d  %d  %d  %d  %d  %d  %f  %d  %f  %d  %d  %d  ", item.id,
                    item.name,  
                    item.level, item.job, item.attack, item.defense, item.hp,
                    item.mp, item.weight, item.speed, item.price, item.dropRate, item.slot,
                    item.gemSlotOne,item.gemSlotTwo));
        }
    }
}
