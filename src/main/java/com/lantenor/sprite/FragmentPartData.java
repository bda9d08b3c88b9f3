/*
 * Maps a sprite's fragment slot indexes to fragment file ids and holds each file's FragmentFile
 * and Texture2D, taken from the static FragmentFileManager and TextureCache and loaded there on
 * first use. init must run first, since all three tables start null. Lookups go from slot to file
 * id through getFragmentPartFile, then from file id to fragment or texture.
 */
package com.lantenor.sprite;

import com.lantenor.gfx.Texture2D;
import com.lantenor.util.AssetUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class FragmentPartData {

	Hashtable fragmentMap;

	Hashtable fragmentFileMap;

	Hashtable textureMap;

	public FragmentPartData() {

	}

	/**
	 * Returns -1 when init has not run and -3 when the slot has no mapping, so callers can tell
	 * these apart from a real id.
	 */
	public int getFragmentPartFile(int fragmentID) {
		if (fragmentMap == null) {
			AssetUtil.log("getFragmentPartFile, mFragmentMap is null");

			return -1;
		}

		Integer value = (Integer) fragmentMap.get(fragmentID);

		if (value == null) {
			AssetUtil.log("getFragmentPartFile, value is null, fragmentIndex="
					+ fragmentID);

			return -3;
		}

		return value;
	}

	public void init() {
		this.fragmentFileMap = new Hashtable();
		this.fragmentMap = new Hashtable();
		this.textureMap = new Hashtable();
	}

	public void mapFragment(int fragmentIndex, int frFileIndex) {
		fragmentMap.put(fragmentIndex, frFileIndex);
	}

	public void readData(DataInputStream dis) {
		try {
			int count = AssetUtil.readUnsignedByte(dis);

			for (int i = 0; i < count; i++) {

				int resIndex = AssetUtil.readUnsignedByte(dis);

				int rawIndex = dis.readShort();

				mapFragment(resIndex, rawIndex);

				// For file id 12 this loads 12.fr through the manager and texture 12 through the
				// cache only if neither is already held there, so sprites using the same file
				// share one object.
				if (!FragmentFileManager.hasFragmentFile(rawIndex)) {
					FragmentFileManager.loadFragmentFile(String.format(
							"%d.fr", rawIndex));
				}

				FragmentFile frFile = FragmentFileManager.getFragmentFile(rawIndex);

				if (frFile != null) {
					fragmentFileMap.put((int) rawIndex, frFile);
				}

				if (!TextureCache.hasTexture(rawIndex)) {
					TextureCache.loadTexture(String.format("%d", rawIndex));
				}

				Texture2D texture = TextureCache.getTexture(rawIndex);

				if (texture != null) {
					textureMap.put((int) rawIndex, texture);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repoints a slot to frNew and registers the FragmentFile of frOld under frNew as well; the
	 * texture for frNew is loaded separately and kept only if this sprite holds none for it yet.
	 * Always returns true, with failures only logged.
	 */
	public boolean updateFragmentMap(int fragmentID, int frOld, int frNew) {
		mapFragment(fragmentID, frNew);
		

		if (!FragmentFileManager.copyFragment(frOld, frNew)) {
			AssetUtil.logVerbose("SprFragmentPartData updateFragmentMap: copyFragment is false");

		}

		FragmentFile frFile = FragmentFileManager.getFragmentFile(frNew);
		if (frFile != null) {
			fragmentFileMap.put(frNew, frFile);
		}

		if (!TextureCache.loadTexture(String.format("%d", frNew))) {
			AssetUtil.logVerbose("SprFragmentPartData updateFragmentMap: addTexture is false");
		}

		if (getTexture(frNew) == null) {
			Texture2D texture2d = TextureCache.getTexture(frNew);
			if (texture2d != null) {
				textureMap.put(frNew, texture2d);
			}
		}

		return true;
	}

	public FragmentFile getFragmentFile(int fragmentFileID) {
		
		if (fragmentFileMap == null) {
			return null;
		}

		return (FragmentFile) fragmentFileMap.get(fragmentFileID);
	}

	public Fragment getFragment(int fragmentID, int fragmentFileID) {
		FragmentFile frfile = getFragmentFile(fragmentFileID);
		if (frfile != null) {
			return frfile.getFragment(fragmentID);
		} else {
			return null;
		}
	}

	public void release() {
		this.fragmentMap.clear();
		this.fragmentFileMap.clear();
		// These textures are the same objects held in TextureCache, so releasing them here also
		// affects that cache's entries, which other sprites may use.
		Collection<Texture2D> values = textureMap.values();
		Iterator<Texture2D> it = values.iterator();
		while (it.hasNext()) {
			Texture2D texture = (Texture2D) it.next();
			if (texture != null)
				texture.release();
		}
		
		this.textureMap.clear();
	}

	public Texture2D getTexture(int fragmentFileID) {
		if (textureMap == null) {
			return null;
		}

		return (Texture2D) textureMap.get(fragmentFileID);
	}

	/**
	 * Reverse lookup: scans every slot and returns the first whose file id matches, in table
	 * order, or -1 if none; -3 when init has not run.
	 */
	public int getFragmentIndex(int fragmentFileID) {
		if (this.fragmentMap != null) {

			Enumeration enumeration = this.fragmentMap.keys();
			Object object;

			while (enumeration.hasMoreElements()) {
				object = enumeration.nextElement();


				if ((Integer) fragmentMap.get(object) == fragmentFileID) {
					return (Integer) object;
				}
			}

			return -1;
		} else {
			AssetUtil.log("getFragmentIndex, mFragmentMap is null, fragmentFileID=" + fragmentFileID);

			return -3;
		}
	}
}
