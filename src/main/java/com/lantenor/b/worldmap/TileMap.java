/*
 * Stores a map as a row-major grid of tile indices, 14 rows tall and 20 columns per tile set,
 * built by copying 20 x 14 templates read from a CSV file side by side. The expected order is
 * loadTileSet and loadTiles first, then buildMap, which looks the templates up by id. draw and the
 * collision methods then resolve each grid index through the tiles array to a MapTileInfo that
 * carries a texture and a collision type. collideTile tests one cell, and checkCollision combines
 * several probes around a GameObject; both write their results into a MapIconState. clear drops
 * the grid and empties the shared MapTextureCache.
 */
package com.lantenor.b.worldmap;

import com.lantenor.b.actor.GameObject;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.Rect;
import com.lantenor.gfx.Texture2D;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TileMap {
	
	/**
	 * Reused for every cell tested in draw instead of allocating a Rect per cell; it is static, so
	 * all TileMap instances share it.
	 */
	static Rect			sharedRect = new Rect();
	int columns;
	int rows;
	int cellCount;
	int tileCount;
	int tileSetCount;
	
	public MapGridCell[] tileSets = null;
	/**
	 * Row-major, indexed by columns * row + column, and each value indexes tiles.
	 */
	int[] tileIndices = null;
	/**
	 * Indexed by tile index with length tileCount; getTile returns null outside that range.
	 */
	MapTileInfo[] tiles = null;
	int tileWidth;
	int tileHeight;
	float offsetX;
	float offsetY;
	
	public TileMap() {
		tileSets = null;
		this.tileWidth = MapIconState.ICON_WIDTH;
		this.tileHeight = MapIconState.ICON_HEIGHT;
		this.offsetX = 0;
		this.offsetY = 0;
	}
	
	public int getTileSetCount() {
		return this.tileSetCount;
	}

	public MapTileInfo getTile(int index) {
		if (index < 0 || index >= this.tileCount) return null;
		return this.tiles[index];
	}
	
	public MapTileInfo getTileAt(int column, int row) {
		MapTileInfo tile;
		if (column < this.columns && column >= 0 &&
			row < this.rows && row >= 0) {
			// Example: with 40 columns, column 5 of row 2 is at 40 * 2 + 5 = 85.
			int tileIndexPos = this.columns * row +column;
			int tileIdx = this.tileIndices[tileIndexPos];
			tile = this.getTile(tileIdx);
		} else {
			tile = null;
		}
		return tile;
	}	
	
	public void setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
	}
	
	public void setTileIndex(int column, int row, int index) {
		// Only the upper bounds are checked, so callers pass non-negative coordinates.
		if (column < this.columns && row < this.rows) {
			int pos = (this.columns * row + column) ;
			this.tileIndices[pos] = index;
		}
	}
	
	public void setTileSetEntry(MapGridCell tileSet, int column, int row, int entry) {
		// Templates are fixed at 20 x 14, so CSV columns past 20 or rows past 14 are dropped
		// without notice.
		if (column < 20 && row < 14) {
			tileSet.cells[row * 20 + column] = entry;
		}
	}

	public void draw(GL10 gl, Rect rect, float height) {
		for (int row = 0, y, x; row < this.rows; row++) {
			for (int column = 0; column < this.columns; column++) {
				x = column * this.tileWidth;
				
				y = row * this.tileHeight + (int)this.offsetY;
				
				// These are the cell's bounds in drawing space, compared against rect before any
				// tile lookup.
				sharedRect.left = x;
				sharedRect.top = y;
				sharedRect.right = x + this.tileWidth;
				sharedRect.bottom = y + this.tileHeight;                
				
				
				if (rect.intersects(sharedRect)) {
					int index = this.tileIndices[this.columns * row + column];
					MapTileInfo tile = this.getTile(index);
					if (tile == null) {
						AssetUtil.logVerbose( String.format("draw tileMap, nil tile: row=%d, col=%d, index=%d", row, column, index));
						continue;
					}
					// Index 0 is the empty tile; loadTileImage gives a texture only to positive
					// indices.
					if (tile.index == 0) {
						continue;	// skip draw
					}
					Texture2D image = tile.texture;
					if (image == null) {
						AssetUtil.logVerbose(String.format("draw tileMap, nil texture: row=%d, col=%d, index=%d", row, column, index));
						continue;
					}
					// The whole image fills the cell, scaled 1% larger so neighbouring tiles overlap.
					image.drawTransformed(gl, x, y, 0, 1.01f * this.tileWidth / image.width,
							1.01f * this.tileHeight / image.height, 0, 0, image.width, image.height, 0, 0, false, false);
				}
			}
		}
	}

	/**
	 * Tests one grid cell against the object and fills state. tileLeft gets the tile's left x and
	 * tileTop its top y. phase gets the tile's collision type, and position gets the surface point
	 * under pos.x. Returns false without touching state when the object is null or the cell is off
	 * the grid. Types other than 0 and 2..7 never collide.
	 */
	public boolean collideTile(GameObject object, int x, int y, MapIconState state ) {
		if (object == null) {
			return false;
		}
		Vector2 pos = object.position;	
		MapTileInfo tile = this.getTileAt(x, y); 
		
		if (tile == null) {
			return false;
		}
		
		// tileLeft and tileTop include the grid offset, so the slope heights below come out in the
		// same space as the object's position.
		state.tileLeft = (int)(this.offsetX + this.tileWidth * x);
		state.tileTop = (int)(this.offsetY + this.tileHeight * y);
		state.phase = tile.col;
		float len = 0.6008606f;
		float deltaY = 0;
		float deltaX = 0;
		// slope tiles: compute the surface height at the object's x
		switch (tile.col) {
		// The surface starts at tileTop+tileHeight at the left edge and moves 0.6 per pixel of x.
		// For example, 10 px in gives tileTop+tileHeight-6.0.
		case 2:
			deltaX = pos.x - (float)state.tileLeft;
			deltaY = state.tileTop + this.tileHeight - len * deltaX;
			state.position.set(pos.x, deltaY);
			// The comparison flips when facing is 1 and the object is not pickable: then pos.y <=
			// deltaY counts as a hit instead of pos.y >= deltaY.
			if (object.facing == 1 && !object.isPickable()) {
				return (pos.y <= deltaY);
			}
			return (pos.y >= deltaY);
		case 3:
			deltaX = pos.x - (float)state.tileLeft;
			// Starts 0.4 tile heights below the top and grows in y by 0.6 per pixel: 10 px in
			// gives tileTop + 0.4 * tileHeight + 6.0.
			deltaY = state.tileTop + this.tileHeight * 0.4f + len * deltaX;
			state.position.set(pos.x, deltaY);
			// The odd types 3, 5 and 7 flip the other way: facing 1 or a pickable object uses
			// pos.y >= deltaY, and anything else uses pos.y <= deltaY.
			if (object.facing == 1 || object.isPickable()) {
				return (pos.y >= deltaY);
			}
			return (pos.y <= deltaY);
		case 4:
			deltaX = pos.x - (float)state.tileLeft;
			// A 45 degree slope from the bottom-left corner: 10 px in gives tileTop+tileHeight-10.
			deltaY = state.tileTop + this.tileHeight - deltaX;
			state.position.set(pos.x, deltaY);
			if (object.facing == 1 && !object.isPickable()) {
				return (pos.y <= deltaY);
			}
			return (pos.y >= deltaY);
		case 5:
			deltaX = pos.x - (float)state.tileLeft;
			// A 45 degree slope from the top-left corner: 10 px in gives tileTop+10.
			deltaY = state.tileTop + deltaX;				
			state.position.set(pos.x, deltaY);
			if (object.facing == 1 || object.isPickable()) {
				return (pos.y >= deltaY);
			}
			return (pos.y <= deltaY);

		case 6:
			deltaX = pos.x - (float)state.tileLeft;
			// Starts 0.4 tile heights below the top and moves about 0.4 per pixel: 10 px in gives
			// about tileTop + 0.4 * tileHeight - 4.0.
			deltaY = state.tileTop + this.tileHeight * 0.4f - 0.39999777f * deltaX;
			state.position.set(pos.x, deltaY);
			if (object.facing == 1 && !object.isPickable()) {
				return (pos.y <= deltaY);
			}
			return (pos.y >= deltaY);

		case 7:
			deltaX = pos.x - (float)state.tileLeft;
			// Starts at the tile top: 10 px in gives about tileTop + 4.0.
			deltaY = state.tileTop + 0.39999777f * deltaX;
			state.position.set(pos.x, deltaY);
			if (object.facing == 1 || object.isPickable()) {
				return (pos.y >= deltaY);
			}
			return (pos.y <= deltaY);
			
		case 0:
			// Type 0 is a flat solid tile. It always hits, with the surface at the tile's top.
			deltaX = pos.x;
			deltaY = state.tileTop;
			state.position.set(deltaX, deltaY);
			return true;

		default:
			return false;
		}
	}
	
	/**
	 * Probes cells around the object and, on a hit, writes a corrected position into
	 * tileState.position and returns true. Side probes at half offset.x to the left and right, 10
	 * px above position, push x out of solid type-0 tiles. Floor probes set y to the surface. This
	 * method only sets active and done and never clears them, so the caller resets them; a flag
	 * that is already true skips probes and forces a true return.
	 */
	public boolean checkCollision(GameObject object, MapIconState tileState) {
		if (object == null) {
			return false;
		}
		float xPos = object.position.x;
		float yPos = object.position.y;
		float x = object.position.x;
		float y = object.position.y;
		Vector2 offset = object.offset;
		boolean isEntering = false;
		// visible works as an on-ground marker: it is cleared here and set only when a floor probe
		// hits.
		object.visible = false;
		
		// check if we can walk first
		if (collideTile(object, 
				(int)(xPos - offset.x * 0.5f - this.offsetX)/this.tileWidth, 
				(int)(yPos - 10 - this.offsetY)/this.tileHeight, 
				tileState)) {
			if (tileState.phase == 0) {
				// Pushes the object 1 px to the right of the tile: tileLeft 64, width 32 and
				// offset.x 20 give 64 + 32 + 10 + 1 = 107.
				x = tileState.tileLeft + this.tileWidth + offset.x * 0.5f + 1; 
				tileState.active = true;	// walk hit
				if (tileState.phase != 0 && tileState.phase != 1) {
					isEntering = true;
				}
			}
		} 
		// The right probe runs only if the left one did not set active, and it places the object 1
		// px left of the tile.
		if (!tileState.active && collideTile(object, 
				(int)(xPos + offset.x * 0.5f - this.offsetX)/this.tileWidth, 
				(int)(yPos - 10 - this.offsetY)/this.tileHeight, 
				tileState)) {
			if (tileState.phase == 0) {
				x = tileState.tileLeft - offset.x * 0.5f - 1; 
				tileState.active = true;	// walk hit
				if (tileState.phase != 0 && tileState.phase != 1) {
					isEntering = true;
				}
			}
		}
		
		int xTile = (int)(xPos - this.offsetX) / this.tileWidth;

		// The floor is checked 2 px above position first, then 1 px below if that misses, so an
		// object just past a cell boundary still finds its floor.
		int yTile = (int)(yPos - 2 - this.offsetY)/this.tileHeight;
		if (object.priority == 1) {
		}
		
		if (collideTile(object, 
				xTile,
				yTile, 
				tileState)) {
			tileState.done = true;
			y = tileState.position.y;			
			object.visible = true;
			// Slope types (anything but 0 or 1) set isEntering, which later keeps the original x
			// and drops any wall push.
			if (tileState.phase != 0 && tileState.phase != 1) {
				isEntering = true;
			}
		}
		if (!tileState.done && collideTile(object, 
				(int)(xPos - this.offsetX)/this.tileWidth, 
				(int)(yPos + 1 - this.offsetY)/this.tileHeight, 
				tileState)) {
			tileState.done = true;
			y = tileState.position.y;						
			object.visible = true;
			if (tileState.phase != 0 && tileState.phase != 1) {
				isEntering = true;
			}
		}
		// This is an exact class match, so subclasses of CharacterModel skip it. Models with index
		// 4 or 5 probe 0.6 offset.y above position, and a solid tile there sets y to that tile's
		// bottom edge plus 0.6 offset.y.
		if (!tileState.done && object.getClass() == CharacterModel.class ) {
			if (((CharacterModel)object).index == 4 || ((CharacterModel)object).index == 5) {
				if ( collideTile(object, 
						(int)(xPos - this.offsetX)/this.tileWidth, 
						(int)(yPos - offset.y * 0.6f - this.offsetY)/this.tileHeight, 
						tileState)) {
					if (tileState.phase == 0) {
						tileState.done = true;
						y = tileState.tileTop + this.tileHeight + offset.y * 0.6f;
					}
				}
			}
		}
		
		
		if (!tileState.done && !tileState.active) {
			return false;
		}
		if (isEntering) {
			x = xPos;
		}
		// x and y start as the input position, so an axis that no probe corrected passes through
		// unchanged.
		tileState.position.x = x;
		tileState.position.y = y;
		return true;
	}

	/**
	 * Rows whose first column contains "ID" start a new set. The second column is the set ID,
	 * stored in setId for findTileSet to match, and the third goes to setType. The rows
	 * that follow are grid rows. Returns false when the file gives no rows or no ID rows.
	 */
	public boolean loadTileSet(String filepath) {
		ArrayList<String[]> tokens = new ArrayList<String[]>();
		CsvLoader.readTableFile(filepath, tokens);
		
		if (tokens == null || tokens.size() == 0) {
			AssetUtil.logVerbose( "load TileSet, no datas");
			return false;
		}
		
		int tileSets = 0;
		String[] cols = null;
		// The first pass counts ID rows with the same test as the fill loop below, so index never
		// passes tileSetCount - 1.
		for (int i = 0; i < tokens.size(); i++) {
			cols = (String[]) tokens.get(i);
			if (cols.length >= 2) {
				if (cols[0].contains("ID")) {
					tileSets++;
				}
			}
		}
		if (this.tileSets != null) {
			this.tileSets = null;
		}
		System.out.println("TileMap loadTileSet : count="+tileSets);
		
		this.tileSetCount = tileSets;
		if (this.tileSetCount == 0) {
			return false;
		}
		
		this.tileSets = new MapGridCell[this.tileSetCount];
		for (int i = 0; i < this.tileSetCount; i++) {
			this.tileSets[i] = new MapGridCell();
		}
		
		if (this.tileSets == null) {
			return false;
		}

		int index = 0;
		int row = 0;
		// Row 0 is taken as the first ID row without checking and must have at least three
		// columns; the fill loop therefore starts at row 1.
		cols = (String[]) tokens.get(0);
		int nextID = AssetUtil.parseIntOrNegOne(cols[1]);
		
		this.tileSets[0].setId = nextID;
		this.tileSets[0].setType = AssetUtil.parseIntOrNegOne(cols[2]);
		this.tileSets[0].cells = new int[280];
        for (int i = 1; i < tokens.size(); i++) {
            cols = tokens.get(i);
            if (cols.length < 2) {
                continue;
            }

            if (cols[0].contains("ID")) {
                // read next entryID
                index ++;
                nextID = AssetUtil.parseIntOrNegOne(cols[1]);
                this.tileSets[index].setId = nextID;
                this.tileSets[index].setType = AssetUtil.parseIntOrNegOne(cols[2]);
                this.tileSets[index].cells = new int[280];
                // Grid rows restart at 0 for each set, so at most 14 rows per set are kept.
                row = 0;
            } else {
                // load cells
                int cellValue;
                for (int j = 0; j < cols.length; j++) {
                    cellValue = AssetUtil.parseIntOrNegOne(cols[j]);
                    this.setTileSetEntry(this.tileSets[index], j, row, cellValue);
                }
                row++;
            }
        }        
               
        tokens.clear();
		return true;
	}

	public boolean loadTiles(String filepath, int worldID) {
		ArrayList<String[]> tokens = new ArrayList<String[]>();
		CsvLoader.readTableFile(filepath, tokens);
		
		if (tokens == null || tokens.size() == 0) {
			AssetUtil.logVerbose( "load tile, no datas");
			return false;
		}
		
		if (this.tiles != null ) {
			this.tiles = null;
		}
		
		// world 13 always reserves 120 tiles
		this.tileCount = tokens.size();
		if (worldID == 13) {
			this.tileCount = 120;
		}
		
		this.tiles = new MapTileInfo[this.tileCount];

		for (int i = 0; i < this.tileCount; i++) {
			this.tiles[i] = new MapTileInfo();
		}

		if (this.tiles == null) {
			return false;
		}
		
		// The level's textures go into the cache before loadTileImage looks them up by name.
		MapTextureCache.getInstance().loadLevel(worldID);
		
		String[] cols = null;
		int index = 0;
		int col = 0;
		// Row 0 is skipped, and each later row with exactly two columns gives a tile index and its
		// collision type; slots the file never names keep a fresh MapTileInfo.
		for (int i = 1; i < tokens.size(); i++) {
			cols = (String[]) tokens.get(i);
			if (cols.length != 2) continue;
			
			index = AssetUtil.parseIntOrNegOne(cols[0]);
			col = AssetUtil.parseIntOrNegOne(cols[1]);
			this.loadTileImage(index, col, worldID);
		}
		
		tokens.clear();		
		return true;
	}
	
	public boolean buildMap(int[] tileSets, int regionCount) {
		if (regionCount <= 0) {
			return false;
		}
		// Regions sit side by side: regionCount 2 gives 40 columns and 560 cells, and cell (3, 5)
		// of the second template lands at column 23, row 5. tileSets needs at least regionCount
		// entries.
		this.columns = regionCount * 20;
		this.rows = 14;
		this.cellCount = this.columns * this.rows;
		this.tileIndices = new int[this.cellCount];
		
		if (this.tileIndices == null) {
			return false;
		}
		
		MapGridCell tileSet = null;
		for (int i = 0, tile; i < regionCount; i++) {
			tileSet = this.findTileSet(tileSets[i]);
			// A missing template leaves its 20 columns at 0 from the fresh array.
			if (tileSet == null) {
				AssetUtil.logVerbose( String.format("createTileMap, tileSet %d is null", i));
				continue;
			}
			for (int x, y = 0; y < 14; y++) {
				for (x = 0; x < 20; x++) {
					tile = tileSet.cells[y * 20 + x];
					this.setTileIndex(i * 20 + x, y, tile);
				}
			}
		}		
		
		return true;
	}

	public long getTileHeight() {
		return this.tileHeight;
	}
	
	/**
	 * Matches on setId, and the first match wins.
	 */
	public MapGridCell findTileSet(int setID) {
		if (this.tileSets == null) {
			return null;
		}
		
		MapGridCell tSet = null;
		for (int i = 0; i < this.tileSetCount; i++) {
			tSet = this.tileSets[i];
			if (tSet.setId == setID) {
				return tSet;
			}
		}
		
		return null;
	}

	/**
	 * The texture name is mapID_index.png, fetched from MapTextureCache, and index 0 never gets
	 * one, which matches draw's skip. col holds the collision type that collideTile switches on,
	 * and row holds mapID.
	 */
	public void loadTileImage(int index, int col, int mapID) {
		if (index < 0 || index >= this.tileCount) return;
		
		String imagePath = String.format("%d_%d.png", mapID, index);

		this.tiles[index].index = index;
		if (index > 0) {
			this.tiles[index].texture = MapTextureCache.getInstance().getTexture(imagePath);
		}
		this.tiles[index].col = col;
		this.tiles[index].row = mapID;
	}	
	
	public void clear() {
		this.tileIndices = null;
		this.tiles = null;
		if (this.tileSets != null) {
			for (int i = 0; i < this.tileSetCount; i++) {
				MapGridCell tSet = this.tileSets[i];
				if (tSet != null) {
					tSet.cells = null;					
				}
			}
			this.tileSets = null;
		}
		// The texture cache is a single shared instance, so this also drops textures for any other
		// user of it.
		MapTextureCache.getInstance().clear();
	}
}
