/*
 * Caches Texture2D objects in a static map keyed by their path, loads a texture on a miss and
 * releases all of them on demand.
 */
package com.lantenor.gfx;

import java.util.HashMap;
import java.util.Iterator;

public class TextureCache {
	public static HashMap textureMap = new HashMap();
	
    private static TextureCache instance = null;
    
    private TextureCache() {}
    
    // singleton
    public static TextureCache getInstance() {
        if (instance == null) {
            instance = new TextureCache();
            return instance;
        }
        return instance;
    }
    
    public static boolean register(Texture2D tex) {
		if (tex == null) return false;
		String main_key = tex.path;
		if (main_key == null) return false;
		// A texture with the same path replaces the earlier entry, and the earlier texture is not
		// released.
		textureMap.put(main_key, tex);
		
		return true;
	}
    
    public Texture2D loadTexture(String tex_key) {
    	if (textureMap == null) return null;
    	
    	Texture2D tex2d = (Texture2D)textureMap.get(tex_key);
		if (tex2d == null) {
			// If loading yields null, register refuses it and null is returned, so the next
			// request tries the load again.
			tex2d = Texture2D.fromPath(tex_key);
			TextureCache.register(tex2d);
		}
		
		return tex2d;
    }
    
    public void releaseAll() {
    	if (textureMap == null) return;
    	
		Iterator iter = textureMap.values().iterator();
		while (iter.hasNext()) {
			Texture2D tex = (Texture2D)iter.next();
			if (tex == null) continue;
			
			tex.release();
		}
		
    	textureMap.clear();
    }
}
