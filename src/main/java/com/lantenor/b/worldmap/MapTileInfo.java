/*
 * Plain holder pairing a tile texture with its column, row and index.
 */
package com.lantenor.b.worldmap;

import com.lantenor.gfx.Texture2D;

public class MapTileInfo {
	Texture2D texture;
	int col, row;
	int index;
}
