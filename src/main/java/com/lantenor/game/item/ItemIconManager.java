/*
 * Maps item IDs to icon IDs read from item/itemicon.csv, with two columns per row after a header
 * line.
 */
package com.lantenor.game.item;

import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemIconManager {
	public static ItemIconManager getInstance(){
		if(instance == null){
			instance = new ItemIconManager();
		}
		return instance;
	}
	
	public int getIconId(int item) {
		Integer res = (Integer)iconIds.get(item);
		// An item with no loaded entry gets icon 1.
		return res != null ? res : 1;
	}


	/**
	 * Null or empty input returns false before clear, so the earlier mapping survives. Rows
	 * without exactly two fields are skipped, a value that does not parse becomes -1, and a
	 * repeated id keeps the icon from the last row.
	 */
	public boolean loadIcons(ArrayList array) {
		if(array == null || array.size() == 0 ) {
			AssetUtil.logVerbose("Load item icon, no datas");
			return false;
		}
		
		//skip the first line it is the header.
		clear();
		for(int i = 1; i < array.size(); ++i){
			String[] sub = (String[]) array.get(i);
			if(sub.length != 2 ) {
				AssetUtil.logVerbose("Load item icon Data, i="+i+"  wrong count:"+sub.length);
				continue;
			}

			
			int index = 0;
			int id 	= AssetUtil.parseIntOrNegOne(sub[index]);  index++;
			int iconId	= AssetUtil.parseIntOrNegOne(sub[index]);  index++;
			iconIds.put(id, iconId);

		}
		return true;
	}
	
	public boolean loadIconFile(){
		ArrayList array = new ArrayList();

		String file = "item/itemicon.csv";
		CsvLoader.readTableFile(file, array);
		boolean result = loadIcons(array);
		array.clear();
		return result;
	}
	
	public void clear() {
		iconIds.clear();
	}

	HashMap iconIds = new HashMap();
	
	
	private static ItemIconManager instance = null;
	private ItemIconManager(){}

}
