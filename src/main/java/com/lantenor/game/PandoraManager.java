/*
 * Loads box rows from data/pandora.csv into a map keyed by the first column. getItemByJob takes
 * the row for a box, picks one of its columns according to the job, and passes that item ID to
 * ItemDataManager. canShowPandoraBox accepts only IDs 20001 to 20004, and only when the current
 * record's matching slot is not marked opened, the row exists and IapManager finds the matching
 * product. Until loadPandoraFile or loadPandora has filled the map, getEntry returns null, so both
 * queries return null or false.
 */
package com.lantenor.game;

import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.iap.IapManager;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GameResources;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PandoraManager {
	
	public static PandoraManager getInstance() {
		if(instance == null){
			instance = new PandoraManager();
		}
		return instance;
	}

	private PandoraManager(){
	}
	
	
	/**
	 * Jobs 0 to 5 select columns 1 to 6 of the row, which are held in mp, attack, defense,
	 * agility, luck and exp. For example, for row 20001,5,6,7,8,9,10 and job 2, itemID is 7. Any
	 * other job keeps itemID at -1.
	 */
	public ItemInstance getItemByJob(int job, int ID)
	{
		int itemID = -1;
		ItemInstance item = null;
		StatBlock stat = getEntry(ID);
		if(stat == null){
			return null;
		}
		
		if(job==0){
			itemID = stat.mp;
		}
		if(job==1){
			itemID = stat.attack;
		}
		if(job==2){
			itemID = stat.defense;
		}
		if(job==3){
			itemID = stat.agility;
		}
		if(job==4){
			itemID = stat.luck;
		}
		if(job==5){
			itemID = stat.exp;
		}
		
		item = ItemDataManager.getInstance().newItemInstance(itemID);
		AssetUtil.logVerbose( String.format("getItemByJob, job=%d, itemID=%d, itemName=%s", job , itemID, item.itemName) );
		return item;
	}
	
	
	/**
	 * Returns null for an id that has not been loaded; loadPandora stores only StatBlock values,
	 * so the cast matches what it puts in.
	 */
	public StatBlock getEntry(int id){
		if( entries.containsKey(id) ){
			StatBlock stat = (StatBlock) entries.get(id);
			return stat;
		}
		
		return null;
	}
	
	
	/**
	 * Null or empty data returns false before clear, so the previously loaded entries stay in
	 * place.
	 */
	public boolean loadPandora(ArrayList data){
		if ( data == null || data.size() == 0 ) {
			AssetUtil.log("Load hint, no datas");
			return false;
		}

		//skip the first line it is the header.
		clear();
		// Row 0 is the header. Rows without exactly seven fields are logged and skipped.
		for (int i = 1; i < data.size(); i++) {
			String[] sub = (String[]) data.get(i);
			if ( sub.length != 7 ) {
				AssetUtil.log(String.format("Load pandora, i=%d wrong count:%d", i, sub.length));
				continue;
			}
			
			StatBlock stat = new StatBlock(this);
			stat.hp 	= GameResources.getIntAt(sub, 0); 
			stat.mp 	= GameResources.getIntAt(sub, 1);
			stat.attack = GameResources.getIntAt(sub, 2);
			stat.defense= GameResources.getIntAt(sub, 3);
			stat.agility= GameResources.getIntAt(sub, 4);
			stat.luck 	= GameResources.getIntAt(sub, 5);
			stat.exp    = GameResources.getIntAt(sub, 6);
			// hp holds the first column, the box ID, which becomes the map key; a later row with
			// the same ID replaces the earlier one.
			entries.put(stat.hp, stat);
		}
		return true;
	}
	

	public boolean loadPandoraFile(){
		ArrayList data = new ArrayList();
		CsvLoader.readTableFile("data/pandora.csv", data);
		boolean result = loadPandora(data);
		// The map keeps the StatBlocks, not the raw rows, so the list can be emptied once parsing
		// is done.
		data.clear();
		return result;
	}
	
	public boolean canShowPandoraBox(int pandoraID )
	{
		if(pandoraID < 0){
			return false;
		}
		RecordSlot record = GameRecordMgr.getInstance().currentRecord();
		
		// Each ID branch checks in the same order: the record slot is 1 when the box has been
		// opened, then the data row must exist, then the product lookup must be non-null. An ID
		// outside 20001–20004 returns false.
		if (pandoraID == 20001) {
			if (record.pandoraBox.slot1 == 1)
			{
				AssetUtil.logVerbose( "checkNeedShowPandoraBox  PANDORA_ID1 has opened" );
				return false;
			}
			
			StatBlock statBlock = getEntry(20001);
			if(statBlock == null)
			{
				AssetUtil.logVerbose( "checkNeedShowPandoraBox  PANDORA_ID1 data is null" );
				return false;
			}
			
			Object product1 = IapManager.getInstance().findProductId("hw_pandora1_cn");
			if(!(product1 != null )) 
			{
				AssetUtil.logVerbose( "checkNeedShowPandoraBox  PANDORA_ID1  getProductByID is null" );
				return false;
			}
			
		} else if (pandoraID == 20002) {
			StatBlock statBlock = null;
			
			if (record.pandoraBox.slot2 == 1)
			{
				return false;
			}
			
			statBlock = getEntry(20002);
			if(statBlock == null)
			{
				return false;
			}
			
			Object product2 = IapManager.getInstance().findProductId("hw_pandora2_cn");
			if(!(product2 != null)) 
			{
				return false;
			}
			
		} else if (pandoraID == 20003) {
			
			StatBlock statBlock = null;
			
			if (record.pandoraBox.slot3 == 1)
			{
				return false;
			}
			
			statBlock = getEntry(20003);
			if(statBlock == null)
			{
				return false;
			}
			
			Object product3 = IapManager.getInstance().findProductId("hw_pandora3_cn");
			if(!(product3 != null)) 
			{
				return false;
			}

			
		} else if (pandoraID == 20004) {
			
			StatBlock statBlock = null;
			
			if (record.pandoraBox.slot4 == 1)
			{
				return false;
			}
			
			statBlock = getEntry(20004);
			if(statBlock == null)
			{
				return false;
			}
			
			Object product4 = IapManager.getInstance().findProductId("hw_pandora4_cn");
			if(!(product4 != null)) 
			{
				return false;
			}
			
		}else{
			return false;
		}
		
		return true;
	}	
	
	public void clear()
	{
		entries.clear();
	}
	
	public static PandoraManager instance = null;
	
	/**
	 * Raw map from Integer box ID to StatBlock.
	 */
	HashMap entries = new HashMap();


}
