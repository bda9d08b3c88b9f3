/*
 * Offers a menu of developer tests. onLeave shows a ListMenuView and resets the World, and
 * registerTests fills the static testNames list. update sends ACTION_DO_TEST with index startX to
 * runTest. Some tests open demo views through MainController, some print data to standard output,
 * and some fill the bag. Others set the view's touchState action so a later update moves to the
 * equip, shop or chest stage.
 */
package com.lantenor.stage;

import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.worldmap.MapGridCell;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.demo.DrawModeDemoView;
import com.lantenor.demo.ImageDemoView;
import com.lantenor.demo.SoundMenuView;
import com.lantenor.demo.SpriteCountDemoView;
import com.lantenor.demo.SpriteDemoView;
import com.lantenor.demo.TouchDemoView;
import com.lantenor.game.MonsterDropTable;
import com.lantenor.game.World;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.item.ItemBag;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.ui.EndingView;
import com.lantenor.ui.ListMenuView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;

public class TestStage extends Stage {

	public TestStage(){
		stageType = StageType.STAGE_TEST;
	}
	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onLeave()
	 */
	@Override
	public void onLeave() {
		view = new ListMenuView(MainController.context);
		
		World.getInstance().reset();
	}
	
	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#update(com.lantenor.ui2.ActionState, float)
	 */
	@Override
	public StageType update(ActionState s, float dt) {
		// The checks run in sequence. After a test runs, the later comparisons are still
		// evaluated, but ACTION_DO_TEST matches none of them, so update returns null.
		if (s == null || s.action == ActionType.ACTION_NONE){
			return StageType.STAGE_NONE;
		} else if (s.action == ActionType.ACTION_TO_TITLE){
			return StageType.STAGE_TITLE;
		} else if (s.action == ActionType.ACTION_DO_TEST){
			int idx = s.startX;
			runTest(idx);
		}
		if (s.action == ActionType.ACTION_TO_OPENCHEST){
			return StageType.STAGE_OPENCHEST;
		}
		if( s.action == ActionType.ACTION_TO_EQUIP) {
			return StageType.STAGE_EQUIP; 
		}
		if(s.action == ActionType.ACTION_SHOP)
			return StageType.STAGE_SHOP;
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onEnter()
	 */
	@Override
	public void onEnter() {
		// The name list is static and shared. registerTests appends to it, so names are only free
		// of duplicates when each call follows a clear.
		testNames.clear();
	}
	
	/**
	 * Cases follow the order of registerTests, so each index matches its name. Index 9 is
	 * registered as TestModelPlayerData and runs testSound2, which prints player data. Indices
	 * outside 0 to 16 do nothing.
	 */
	void runTest(int idx){
		switch( idx) {
		case 0:
			testOnTouch();
			break;
		case 1:
			testSpriteCount();
			break;
		case 2:
			testTexture();
			break;
		case 3:
			testSprite();
			break;
		case 4:
			testSound();
			break;
		case 5:
			testLoadZip();
			break;
		case 6:
			testParseInt();
			break;
		case 7:
			testDropData();
			break;
		case 8:
			testTileData();
			break;
		case 9:
			testSound2();
			break;
		case 10:
			testItemData();
			break;
		case 11:
			testSaveData();
			break;
		case 12:
			testOpenChestData();
			break;
		case 13:
			testFreeMemory();
			break;
		case 14:
			testEquip();
			break;
		case 15:
			testShop();
			break;
		case 16:
			testEndingView();
			break;
		}
	}

	private void testSound2(){		
		RoleDataManager.getInstance().printPlayers();
	}
	
	private void testOpenChestData(){
		// Nothing switches here. Setting the view's touch action lets a following update return
		// STAGE_OPENCHEST.
		view.touchState.action = ActionType.ACTION_TO_OPENCHEST;
	}
	
/**
 * Raises all three players' level cap to 10 and adds twelve fixed items to the bag. It then queues
 * the equip screen through the view's touch state.
 */
private void testEquip() {
	ItemDataManager idm  = ItemDataManager.getInstance();
	ItemBag bag = World.getInstance().itemBag;
	
	//for test, change max-level temporarily
	World.getInstance().player1.levelCap = 10;
	World.getInstance().player2.levelCap = 10;
	World.getInstance().player3.levelCap = 10;

	bag.addItem(idm.newItemInstance(101));
	bag.addItem(idm.newItemInstance(404));
	bag.addItem(idm.newItemInstance(614));
	bag.addItem(idm.newItemInstance(706));
	bag.addItem(idm.newItemInstance(755));
	bag.addItem(idm.newItemInstance(806));
	bag.addItem(idm.newItemInstance(855));
	bag.addItem(idm.newItemInstance(905));
	bag.addItem(idm.newItemInstance(955));
	bag.addItem(idm.newItemInstance(1201));
	bag.addItem(idm.newItemInstance(1101));
	bag.addItem(idm.newItemInstance(1001));
		
	//to equipment screen
	view.touchState.action = ActionType.ACTION_TO_EQUIP;
}

	/**
	 * Adds the same twelve items as testEquip, without the level cap change, then queues the shop
	 * screen.
	 */
	private void testShop() {
		ItemDataManager idm  = ItemDataManager.getInstance();
		ItemBag bag = World.getInstance().itemBag;

		bag.addItem(idm.newItemInstance(101));
		bag.addItem(idm.newItemInstance(404));
		bag.addItem(idm.newItemInstance(614));
		bag.addItem(idm.newItemInstance(706));
		bag.addItem(idm.newItemInstance(755));
		bag.addItem(idm.newItemInstance(806));
		bag.addItem(idm.newItemInstance(855));
		bag.addItem(idm.newItemInstance(905));
		bag.addItem(idm.newItemInstance(955));
		bag.addItem(idm.newItemInstance(1201));
		bag.addItem(idm.newItemInstance(1101));
		bag.addItem(idm.newItemInstance(1001));
			
		//to shop screen
		view.touchState.action = ActionType.ACTION_SHOP;
	}
	
	/**
	 * Adds the ending view on top through MainController without changing stage.
	 */
	private void testEndingView(){
		EndingView endingView = new EndingView(MainController.context);
		MainController.instance.addView(endingView);
	}

	/**
	 * Appends seventeen names in runTest order. Each call adds another full set.
	 */
	public static void registerTests(){
		testNames.add("TestOnTouch");
		testNames.add("TestSpriteCount");
		testNames.add("TestTexture");
		testNames.add("TestSprite");
		testNames.add("TestSound");
		testNames.add("TestLoadZip");
		testNames.add("TestParseInt");
		testNames.add("TestDropData");
		testNames.add("TestTileData");
		testNames.add("TestModelPlayerData");
		testNames.add("TestItemData");
		testNames.add("TestSaveData");
		testNames.add("TestOpenChestData");
		testNames.add("TestFreeMemory");
		testNames.add("TestEquip");
		testNames.add("TestShop");
		testNames.add("TestEndingView");
	}	
	
	public static ArrayList testNames = new ArrayList();
	
	public void testItemData() {
		ItemDataManager.getInstance().dump();
	}
	
	
	void testTexture(){
		DrawModeDemoView newView = new DrawModeDemoView(MainController.context);
		MainController.instance.addView(newView);
	}
	
	void testSprite(){
		SpriteDemoView newView = new SpriteDemoView(MainController.context);
		MainController.instance.addView(newView);
	}
	
	void testSpriteCount(){
		SpriteCountDemoView newView = new SpriteCountDemoView(MainController.context);
		MainController.instance.addView(newView);
	}
	
	void testOnTouch() {
		TouchDemoView newView = new TouchDemoView(MainController.context);
		MainController.instance.addView(newView);
	}
	
	void testSound() {
		SoundMenuView view2 = new SoundMenuView(MainController.context);
		MainController.instance.addView(view2);
	}
	
	void testLoadZip() {
		ImageDemoView newView = new ImageDemoView(MainController.context);
		MainController.instance.addView(newView);
	}	
	
	/**
	 * Prints what parseIntOrNegOne returns for quoted, unquoted, half-quoted, empty-quoted and
	 * lone-quote inputs.
	 */
	void testParseInt() {
		String q = "'1'";
		int value1 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value1 = " + value1);
		
		q = "'1234'";
		int value2 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value2 = " + value2);
		
		q = "'1234";
		int value3 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value3 = " + value3);	
		
		q = "5678";
		int value4 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value4 = " + value4);
		
		q = "5678'";
		int value5 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value5 = " + value5);
		
		q = "'1";
		int value6 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value6 = " + value6);		
		
		q = "''";
		int value7 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value7 = " + value7);	
		
		q = "'";
		int value8 = AssetUtil.parseIntOrNegOne(q);
		System.out.println("value8 = " + value8);
		
	}
	
	void testDropData(){
		System.out.println(MonsterDropTable.getInstance().toString());
	}
	
	void testTileData() {
		MapGridCell[] tiles = MapView.getTileMap().tileSets;
		// Stops with a message if the tile map's tileSets are not loaded.
		if (tiles == null) {
			System.out.println("the TileSet data has not read");
			return;
		}
		for(int i=0; i<tiles.length; i++) {
			MapGridCell tile = tiles[i];
			System.out.println(String.format("mTileSetID = %d    mTileSetType = %d", tile.setId, tile.setType));
			// Cells print from index 2. A line break follows index 2, then every 20 more values
			// (22, 42, ...), so the first line holds one value and later lines hold twenty.
			for(int k=2; k<tile.cells.length;k++) {
				System.out.print(tile.cells[k] + " ");
				if(k>0 && (k-2)%20 == 0) 
					System.out.println();
			}
		}
	}
	
	void testSaveData() {
		// Only a false result from saveAll is logged; success prints nothing.
		if( !GameRecordMgr.getInstance().saveAll()) {
			AssetUtil.log("testSaveData : GameRecordMgr.getInstance().saveGame() is false");
		}
	}
	
	void testFreeMemory() {
		// Both figures come from Runtime, in bytes.
		System.out.println("free memory = " + Runtime.getRuntime().freeMemory() + "/max memory = " + Runtime.getRuntime().maxMemory());
	}
}
