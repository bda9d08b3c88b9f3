/*
 * Holds world map point coordinates for every level, loaded from a table of rows. Each row adds
 * one per-level count to counts and four floats per point to one flat coords list, and level N
 * uses row N-1's count. getPoints and getSecondaryPoints find a level's start by summing earlier
 * counts times four, then read the first or second pair of each group and scale it to the screen.
 */
package com.lantenor.b.worldmap;

import com.lantenor.b.actor.Vector2;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;

public class WorldMapPoints {
	
	private static WorldMapPoints instance = null;
    
	ArrayList coords;
	ArrayList counts;
	
	private WorldMapPoints() { 
		coords = new ArrayList();
		counts = new ArrayList();
	}

	public static WorldMapPoints getInstance() {
		if (instance == null) {
			instance = new WorldMapPoints();
		}
		return instance;
	}
	

	public int getPointCount(int level) {
		// Levels are 1-based; level 0, or one past the loaded rows, gives 0.
		if (level-1 < 0 || level-1 >= this.counts.size()) return 0;
		return (Integer) counts.get(level-1);
	}
	

	public boolean loadPoints(ArrayList table) {
		boolean result = true;
		if (table == null || table.size() == 0){
			AssetUtil.logVerbose("Load WorldMap point Data, no datas");
			return false;     
		}
		
		// Reached only after the empty check, so a null or empty table keeps the old data.
		clear();
		final int POINT_OFFSET = 2;
		final int META_DATA_COUNT = 4;
		
		for (int i = 0; i < table.size(); i++) {
    		String[] data = (String[]) table.get(i);
  
    		// A row without a count cell adds no count, so every later row's level number drops
    		// by one.
    		if (data.length < POINT_OFFSET) {   			
    			AssetUtil.logVerbose(String.format("Load Worldmap point Data, i=%d wrong count:%d",
    					i, data.length));
    			continue;
    		}

    		int count = AssetUtil.parseIntOrNegOne(data[1]);
    		// Stored before the length check below; a row that fails that check keeps a count of
    		// 0 and adds no coordinates.
    		this.counts.add(count);
    		
    		// For a count of 3 the row needs 12 values after column 1, so at least 14 cells; extra
    		// cells are ignored.
    		if (data.length - POINT_OFFSET < count * META_DATA_COUNT) {
    			AssetUtil.logVerbose(String.format("Load Worldmap point Data, i=%d wrong count:%d/%d",
    					i, count, data.length));
    			this.counts.set(this.counts.size() - 1, Integer.valueOf(0));
    			continue;
    		}
    		
    		// A negative count makes this loop run zero times, so no coords are added.
    		for (int p = POINT_OFFSET; p < count * META_DATA_COUNT + POINT_OFFSET; ++p) {
    			float v = AssetUtil.parseFloatOrNegOne(data[p]);
    			coords.add(new Float(v));
	    	}
	    	
	    	
	    	
		}
		
		return result;		
	}
	
	
	/**
	 * Loads the point table from WorldMap/worldmap.csv. Each row holds the
	 * point count in column 1, followed by four values per point: the
	 * primary x, y and the secondary x, y.
	 */
	public boolean loadDefault()  {
		ArrayList table = new ArrayList();
		CsvLoader.readTableFile("WorldMap/worldmap.csv", table);
		boolean result = loadPoints(table);
		// The values are already copied into coords, so the row table is no longer needed.
		table.clear();
		return result;
	}
	
	
	public Vector2[] getPoints(int level) {
		final int stride = 4;
		int pointCount = getPointCount(level);
		if (pointCount <= 0) return null;
		Vector2[] ret = new Vector2[pointCount];
		int startIndex = 0;
		for (int i = 0; i < level-1; ++i) {
			// Math.max keeps a negative stored count from shifting the start. For example, counts
			// of 2 and 3 give level 2 a start of 8.
			startIndex += stride * Math.max(0, getPointCount(i+1));
		}
		
		for (int i = 0; i < pointCount; ++i) {
			float x = (Float) coords.get(i*stride + startIndex);
			float y = (Float) coords.get(i*stride + startIndex + 1);
			ret[i] = new Vector2(x * DeviceInfo.screenScale.x,
					             y * DeviceInfo.screenScale.y);
		}
		return ret;
	}
	

	public void clear() {
		this.counts.clear();
		this.coords.clear();
	}

	
	public Vector2[] getSecondaryPoints(int level) {
		final int stride = 4;
		int pointCount = getPointCount(level);
		if (pointCount <= 0) return null;
		Vector2[] ret = new Vector2[pointCount];
		int startIndex = 0;
		for (int i = 0; i < level-1; ++i) {
			startIndex += stride * Math.max(0, getPointCount(i+1));
		}
		
		for (int i = 0; i < pointCount; ++i) {
			// Offsets 2 and 3 pick the second pair; level 2's first point reads coords 10 and 11
			// here.
			float x = (Float) coords.get(i*stride + startIndex + 2);
			float y = (Float) coords.get(i*stride + startIndex + 3);
			ret[i] = new Vector2(x * DeviceInfo.screenScale.x,
					             y * DeviceInfo.screenScale.y);
		}
		return ret;
	}

}
