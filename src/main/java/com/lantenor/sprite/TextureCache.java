/*
 * Static table of textures keyed by integer id, shared by sprites through FragmentPartData;
 * loadTexture fills it from a numeric name and releaseAll frees and clears it.
 */
package com.lantenor.sprite;

import com.lantenor.gfx.Texture2D;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import java.util.Enumeration;
import java.util.Hashtable;

public class TextureCache {

	public static Hashtable textures = new Hashtable();

	public TextureCache() {
	}

	public static Texture2D getTexture(int fragmentFileID)
	{
		if (textures == null) {
			return null;
		}
		// Keys are boxed Integers, matching what loadTexture stores.
		Integer id = new Integer(fragmentFileID);
		return (Texture2D) textures.get(id);
	}

	public static void releaseAll() {
		if (textures == null) {
			return;
		}

		for (Enumeration e = textures.elements(); e.hasMoreElements();) {
			Texture2D texture = (Texture2D) e.nextElement();
			if (texture != null)
				texture.release();
		}
		textures.clear();
	}


	public static boolean loadTexture(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}

		// The name doubles as the key: 12 loads logo/12.png during the logo stage, otherwise
		// png/12.png, unless a texture for 12 is already cached, in which case that one is put
		// back and true returned.
		int id = AssetUtil.parseIntOrNegOne(name);
		Texture2D texture = TextureCache.getTexture(id);
		if (texture == null )
		{
			if (MainController.instance.currentStage != null && MainController.instance.currentStage.stageType == StageType.STAGE_LOGO)
			{
				texture = Texture2D.fromPath("logo/" + name + ".png");
			}
			else
			{
				texture = Texture2D.fromPath("png/" + name + ".png");
			}
		}
		
		if (texture == null)
		{
			return false;
		}

		id = new Integer(id);
		textures.put(id, texture);
		
		return true;
	}

	public static boolean hasTexture(int id) {
		return getTexture(id) != null;
	}
}
