/*
 * Static cache of parsed sprites keyed by asset name; getSprite loads on a miss and keeps only
 * successful loads, and releaseAll frees and forgets every entry.
 */
package com.lantenor.sprite;

import com.lantenor.util.AssetUtil;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SpriteCache {

	public static HashMap sprites = new HashMap();
	public SpriteCache() {
	}

	public static SpriteData getSprite(String key) {
		return loadSprite(key, true);
	}

	public static SpriteData loadSprite(String key, boolean useCache)
	{
		SpriteData data = null;
		
		// An uncached load returns the new SpriteData whatever loadFromAsset reported, and never
		// touches the table.
		if( !useCache ) {
			data = new SpriteData();
			data.init();
			data.loadFromAsset(key);
		} 
		else {
			data = (SpriteData) sprites.get(key);
			if( data == null ) {
				data = new SpriteData();
				data.init();
				if(data.loadFromAsset(key)) {
					sprites.put(key, data);
				} 
				else {
					// Failed loads are not stored, so the next request for the key tries again.
					AssetUtil.logVerbose("getSpriteData, data is null");

					return null;
				}
			}
		}

		
		return data;
	}
	
	public static void releaseAll()
	{
		Collection<SpriteData> spriteDatas = sprites.values();
		Iterator<SpriteData> it = spriteDatas.iterator();
		while (it.hasNext()) {
			SpriteData spriteData = (SpriteData) it.next();
			if (spriteData != null)
			{
				spriteData.release();
			}
		}
		sprites.clear();
	}
}
