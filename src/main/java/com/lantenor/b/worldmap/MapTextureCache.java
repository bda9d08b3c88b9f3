/*
 * A process-wide cache of map tile textures keyed by file name, all read from the tile/map/
 * folder. loadLevel swaps the whole cache to one level's tiles, and getTexture serves from the
 * map, falling back to a single load. clear releases every cached texture before emptying the map.
 */
package com.lantenor.b.worldmap;

import com.lantenor.gfx.Texture2D;
import com.lantenor.util.AssetUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MapTextureCache {
	private static MapTextureCache instance = null;
	int loadedLevel = -1;
	public HashMap textures;
	private MapTextureCache() {
		loadedLevel = -1;
		textures = new HashMap();
	}

	public static MapTextureCache getInstance() {
		if (instance == null) {
			instance = new MapTextureCache();
		}
		return instance;
	}

	public Texture2D loadTexture(String imageName) {
		Texture2D texture = null;
		if (imageName == null || imageName.length() == 0) return null;
		texture = Texture2D.fromPath("tile/map/" + imageName);
		if (texture == null) {
			AssetUtil.logVerbose(String.format("MapTextureManager - addTextureFailed:could not found texture:%s",
					imageName));
			return null;
		}
		textures.put(imageName, texture);
		return texture;
	}


	public boolean loadLevel(int level) {
		clear();
		// Loads level_1.png through level_40.png, for example 3_1.png to 3_40.png for level 3;
		// each result is stored even when it is null.
		for (int i =  1; i <= 40; ++i) {
			String filename = String.format("%d_%d.png", level, i);
			Texture2D t = Texture2D.fromPath("tile/map/" + filename);
			textures.put(filename, t);
		}
		
		// Level 13 also gets tiles 100 to 119.
		if (level == 13) {
			for (int i = 100; i <= 119; ++i) {
				String filename = String.format("%d_%d.png", level, i);
				Texture2D t = Texture2D.fromPath("tile/map/" + filename);
				textures.put(filename, t);
			}
		}

		return true;
	}

	public Texture2D getTexture(String tileImage) {
		Texture2D texture = (Texture2D) textures.get(tileImage);
		// A null entry, whether stored or absent, triggers a fresh load, which is cached only on
		// success.
		if (texture == null) {
			return loadTexture(tileImage);
		}
		return texture;
	}
	
	public void clear() {
		loadedLevel = -1;
		Collection c = textures.values();
		Iterator iterator = c.iterator();
		while (iterator.hasNext()) {
			Texture2D t = (Texture2D) iterator.next();
			if (t != null) {
				t.release();
			}
		}
		textures.clear();
	}
};
