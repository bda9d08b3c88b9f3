/*
 * Mutable animation and placement state for one world map icon; reset restores every instance
 * field to its constructor value so the instance can be reused.
 */
package com.lantenor.b.worldmap;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.DeviceInfo;

public class MapIconState {
	/**
	 * Both sides use screenScale.y and are fixed once the class loads.
	 */
	public static final int ICON_WIDTH = (int) (48 * DeviceInfo.screenScale.y);
	public static final int ICON_HEIGHT = (int) (48 * DeviceInfo.screenScale.y);
	public int frame = 0, timer = 0, phase = 0;
	public int tileLeft = 0, tileTop = 0;
	public Vector2 position = new Vector2();
	public boolean active;
	public boolean done;
	
	public MapIconState()
	{
		position.setZero();
		active = false;
		done = false;
	}
	
	public void reset() 
	{
    	frame = 0;
    	timer = 0;
    	phase = 0 ;
    	tileLeft = 0;
    	tileTop = 0;
    	position.setZero();
    	active = false;
    	done = false;
	} 
}
