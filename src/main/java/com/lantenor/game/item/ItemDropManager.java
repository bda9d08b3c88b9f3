/*
 * Keeps the list of live drops. spawnDrop creates a money drop and spawnDropAtEnd an item drop at
 * a world position; both add it to the list and queue it with GuideQueue. update advances each
 * drop and then removes those whose active flag has turned false, and draw renders the drops in
 * list order. The constructor calls init, so the list exists from the first getInstance call;
 * calling init again replaces it with an empty list.
 */
package com.lantenor.game.item;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.GuideQueue;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

//item drop manager,we need cast a center instance to get it accessible.
//it will manage item drops in the whole game.
public class ItemDropManager
{
	public static ItemDropManager getInstance() {
		if(instance == null){
			instance = new ItemDropManager();
		}
		return instance;
	}

	public ItemDrop getDrop(int index) {
		// An index out of range returns null instead of throwing.
		return index >= 0 && index < drops.size() ? (ItemDrop)drops.get(index) : null;
	}

	public void update(float tick) 
	{
		if(pendingRemoval == null){
			pendingRemoval = new ArrayList();
		}
		// Finished drops are gathered first and removed in a second pass, so the index loop never
		// has entries removed beneath it.
		pendingRemoval.clear();
		for(int i = 0 ; i < drops.size(); i++)
		{
			ItemDrop drop = (ItemDrop)drops.get(i);
			if(drop != null){
				drop.update(tick);
				if(drop.active == false){
					pendingRemoval.add(drop);
				}
			}
		}
		
		for(int i = 0; i < pendingRemoval.size(); ++i){
			ItemDrop drop = (ItemDrop)pendingRemoval.get(i);
			drops.remove(drop);
		}
		
		pendingRemoval.clear(); 
	}

	public void spawnDrop(int diamond, Vector2 worldPos){
		ItemDrop drop = new ItemDrop();
		
		drop.spawnMoney(diamond, worldPos);
		if(drop != null){
			drops.add(drop);
			
			GuideQueue.getInstance().enqueueGuide(drop);
		}

	}

	public void draw(GL10 gl) {
		if(drops == null){
			return;
		}
		
		for(int i = 0; i < drops.size(); i++){
			ItemDrop drop = (ItemDrop)drops.get(i);
			drop.render(gl);
		}
	}

	public void init() {
		drops = new ArrayList();
	}

	public void spawnDropAtEnd(int id, Vector2 worldPos) {
		ItemDrop drop = new ItemDrop();
		
		drop.spawnItem(id, worldPos);
		if(drop != null){
			drops.add(drop);

			GuideQueue.getInstance().enqueueGuide(drop);
		}
	}
	
	public void clear() {
		drops.clear();
	}

	public int getDropCount() {
		return drops.size();
	}

	/**
	 * Clears the blinking flag on every drop and leaves the other fields unchanged.
	 */
	public void clearPendingFlags() {
		for(int i = 0 ; i < drops.size(); i++ )
		{
			ItemDrop drop = (ItemDrop)drops.get(i);
			if(drop!= null){	
				if( drop.blinking == true ){
					drop.blinking = false;
				}
			}
		}
	}

	ArrayList drops;
	ArrayList pendingRemoval;
	
	private static ItemDropManager instance = null;
	
	private ItemDropManager()
	{
		init();
	}
}
