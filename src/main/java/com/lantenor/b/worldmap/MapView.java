/*
 * Keeps one map's camera, view size and background layers, and draws them behind a tile grid held
 * in a static TileMap that every instance shares. The static highMemory flag, set by
 * updateMemoryLevel, must be in place before init. It decides whether the two backgrounds load as
 * separate textures or are merged into bg1, and draw reads it again to choose which layers to
 * paint. init sizes the view, derives zoom and scroll speed, then builds the grid. release frees
 * the textures and clears the shared grid.
 */
package com.lantenor.b.worldmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lantenor.b.actor.Size;
import com.lantenor.b.actor.Transform;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.Rect;
import com.lantenor.gfx.Texture2D;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

import javax.microedition.khronos.opengles.GL10;

public class MapView {

	public static int highMemory;

	/**
	 * Adds the camera offset, then multiplies by scale, and toWorldPoint undoes these steps in
	 * reverse order. With camera (5, 0) at scale 2, world (10, 20) becomes screen (30, 40), and 30
	 * / 2 - 5 gives back 10.
	 */
	public static Vector2 toScreenPoint(Vector2 world, Transform camera) {
		float x = world.x;
		float y = world.y;
		x += camera.x;
		y += camera.y;
		x *= camera.scale;
		y *= camera.scale;
		return new Vector2(x, y);
	}

	public static Vector2 toWorldPoint(Vector2 screen, Transform camera) {
		float x = screen.x;
		float y = screen.y;
		x /= camera.scale;
		y /= camera.scale;
		x -= camera.x;
		y -= camera.y;
		return new Vector2(x, y);
	}

	public Transform camera;
	public float diagonal;
	public Size viewSize;
	public Rect viewRect;
	
	public float zoom;
	public float scrollSpeed;
	public int mapId;
	
	static TileMap tileMap = new TileMap();	
	
	Texture2D bg1 = null;
	Texture2D bg2 = null;
	Texture2D overlay = null;
	String mapPath;
	int tileSetCount;
	int bg1Count;
	int bg2Count;
	Vector2 bgScale = new Vector2(1.001f, 1.001f);

	float cameraY;
 
	public static TileMap getTileMap() {
		return MapView.tileMap;
	}

	/**
	 * Sets highMemory to 0 when the reported maximum CPU frequency is below 1048576, and to 1
	 * otherwise; init and draw only test for 1.
	 */
	public static void updateMemoryLevel() {

		if (DeviceInfo.getMaxCpuFreq() < 1048576) { /* 1G 1024*1024 */
			highMemory = 0;
		} else {
			highMemory = 1;
		}
	}
	
	public void initBackgroundSize() {
		String path = String.format("tile/map/%d_bg1.png",mapId);	
		bg1 = Texture2D.fromPath(path);
		// When bg1 is missing, bg2 is not loaded either, so drawBg2 also returns early.
		if (bg1 == null) {
			AssetUtil.logVerbose("init map, bg1 image is nil");
			return;
		}

		int width = (int) viewSize.width;	
		int bg1Width = bg1.getDisplayWidth();
		
		// Integer ceiling of view width over image width, so the tiled copies cover the whole
		// view: width 800 with a 300 px image gives 2 + 1 = 3 copies.
		bg1Count = width/bg1Width + ((width%bg1Width>0)? 1 : 0);
		
		path = String.format("tile/map/%d_bg2.png",mapId);
		bg2 = Texture2D.fromPath(path);
		if (bg2 == null) {
			AssetUtil.logVerbose("init map, bg2 image is nil");
			return;
		}
	
		int bg2Width = bg2.getDisplayWidth();
		bg2Count = width/bg2Width + ((width%bg2Width>0)? 1 : 0);
	}

	public void init(Size mapSize, int mapId, int[] tileSets, int tileSetCount) {
		// viewSize aliases the caller's Size, so the width cap and the height change below also
		// alter the object passed in.
		this.viewSize = mapSize;  
		// limit the view width to two tile set widths
		if (this.viewSize.width > MapIconState.ICON_WIDTH * 20  * 2) {
			this.viewSize.width = MapIconState.ICON_WIDTH * 20  * 2; 
		}

		// A negative id marks a fight map. Its absolute value is stored, so both kinds load the
		// same image files, and fight maps keep the given height instead of bg1's.
		boolean isFightMap = mapId < 0;
		if (isFightMap) {
			this.mapId = -mapId;
		} else {
			this.mapId = mapId;
		}
		
		if (MapView.highMemory == 1) {
			initBackgroundSize();
		} else {
			// low memory: merge both backgrounds into one texture
			buildBackground();			
		}
		
		// Runs after the backgrounds load and before the diagonal, zoom and tile offset are
		// computed, because all three read the height.
		if (bg1 != null && !isFightMap) {
			this.viewSize.height = bg1.getDisplayHeight();
		}		
	
		this.diagonal = (float) Math.sqrt(
				viewSize.width * viewSize.width 
				+ viewSize.height * viewSize.height);
		// z is view height over screen height, and zoom adds 0.15 times the vertical screen scale
		// to it. scrollSpeed divides by z - 1, so a view exactly as tall as the screen makes it an
		// infinite or NaN float.
		float z = viewSize.height / GameResources.getScreenHeight();
		this.zoom = 0.15f * DeviceInfo.screenScale.y + z;
		this.scrollSpeed = 
			(GameResources.getScreenHeight() - viewSize.height / this.zoom)
			/(z - 1);
		// Must be set before initTiles, since buildMap reads this count as the number of tile sets
		// to place side by side.
		this.tileSetCount = tileSetCount;

		initTiles(tileSets);
		
		// The camera starts at y = 300 with scale 1, and cameraY keeps that starting value.
		this.camera = new Transform(0, 300.0f, 1.0f);
		this.cameraY = 300.0f;
		this.viewRect = new Rect(
				0,
				0,
				viewSize.width,
				viewSize.height);
	}

	public void setCamera(Transform camera) {
		this.camera = camera;
	}

	/**
	 * On low memory, buildBackground has already drawn bg2 into bg1, so drawing bg1 alone shows
	 * both layers.
	 */
	public void draw(GL10 gl, Rect clip) {
		if (MapView.highMemory == 1) {
			drawBg1(gl, clip);
			drawBg2(gl, clip);
		} else {
			drawBg1(gl, clip);
		}
	}

	public void initTiles(int[] tileSets) {
		// Tile sets must already be in the shared map from loadTileSet; otherwise every region is
		// logged as missing and its cells stay 0.
		this.tileMap.buildMap(tileSets, this.tileSetCount);
		// Bottom-aligns the 14 grid rows with the view: height 480 with 32 px tiles gives an
		// offset of 480 - 448 = 32.
		this.tileMap.setOffset(0, viewSize.height
				- this.tileMap.getTileHeight() * 14);
	}
	
	public void release() {
		this.mapPath = null;
		if (this.bg1 != null) {
			this.bg1.release();
			this.bg1 = null;
		}
		
		if (this.bg2 != null) {
			this.bg2.release();
			this.bg2 = null;
		}
		
		// Clearing the shared grid also empties MapTextureCache, which affects every MapView.
		if (this.tileMap != null) {
			this.tileMap.clear();
		}
		
		if (this.overlay != null) {
			this.overlay.release();
			this.overlay = null;
		}
	}

	public void drawBg1(GL10 gl, Rect clip) {
		if (bg1 == null) {
			return;
		}		
		
		float bg1Width = bg1.getDisplayWidth();
		float bg1Height = bg1.getDisplayHeight();
		
		// bg1 scrolls at half the scaled camera offset and bg2 at a quarter, so the two layers
		// move at different speeds.
		float xOffset = camera.x * camera.scale * 0.5f;
		float x = xOffset;
		
		float cX = 0;
		for (int i = 0; i < bg1Count; i++) {
			// Copies step by the width minus 1, so neighbours overlap by a pixel. With a 300 px
			// image and xOffset -50, copies start at -50, 249 and 548, and only those meeting clip
			// are drawn.
			cX = (bg1Width -1) * i + x;
			Rect dest = new Rect(cX, 0, cX + bg1Width, bg1Height);
			
			if (dest.intersects(clip)) {
				bg1.drawTransformed(
						gl,
						(int) (cX),
						0,
						0,
						bgScale.x * DeviceInfo.screenScale.x,
						bgScale.y * DeviceInfo.screenScale.y,
						0,
						0,
						bg1.width,
						bg1.height,
						0,
						0,
						false,
						false);				
			}		
		}
	}

	public void update() {
	}
	
	public void drawBg2(GL10 gl, Rect clip) {
		// bg1 is required because bg2 is bottom-aligned to bg1's height.
		if (bg1 == null) {
			return;
		}
		if (bg2 == null) {
			return;
		}		
		float bg2Width = bg2.getDisplayWidth();
		float bg2Height = bg2.getDisplayHeight();
		Vector2 scale = new Vector2(1.001f, 1.001f);

		float xOffset = camera.x * camera.scale * 0.25f;
		float x = xOffset;
		float y = bg1.getDisplayHeight() - bg2Height;
		float cX = 0;
		for (int i = 0; i < bg2Count; i++) {
			cX = (bg2Width -1) * i + x;
			Rect dest = new Rect(cX, y, cX + bg2Width, y + bg2Height);
			
			if (dest.intersects(clip)) {
				bg2.drawTransformed(
						gl, (int)cX,
						(int)y, 0,
						scale.x * DeviceInfo.screenScale.x, scale.y * DeviceInfo.screenScale.y,
						0, 0,
						bg2.width,
						bg2.height, 0, 0, false, false);						
			}
		}
	}

	public Rect getViewRect() {
		return viewRect;
	}	

	public void drawTiles(GL10 gl, Rect clip) {
		this.tileMap.draw(gl, clip, viewSize.height);
	}

	public Rect getVisibleRect() {
		// return visible rect in world
		float x = camera.x * camera.scale;
		float y = camera.y * camera.scale;
		// w and h are the right and bottom edges, not sizes: the scaled screen size added to the
		// scaled camera origin.
		float w = GameResources.getScreenWidth() * camera.scale + x;
		float h = GameResources.getScreenHeight() * camera.scale + y;
		return new Rect(x, y, w, h);
	}

	public void buildBackground() {
		Bitmap bdBg1 = AssetUtil.loadBitmap(String.format("tile/map/%d_bg1.png",
				mapId));
		Bitmap bdBg2 = AssetUtil.loadBitmap(String.format("tile/map/%d_bg2.png",
				mapId));
		int bg1Width = bdBg1.getWidth();
		int bg1Height = bdBg1.getHeight();
		int bg2Width = bdBg2.getWidth();
		int bg2Height = bdBg2.getHeight();		
		Bitmap bg = null;
		// For the listed map ids the canvas keeps bg1's size; any other id stretches bg1
		// horizontally to bg2's width and keeps bg1's height. bg2 is drawn at y = bg1Height -
		// bg2Height, so its bottom edge meets bg1's.
		if (mapId == 13 || mapId == 16 || mapId == 17) {

			bg = Bitmap.createBitmap(bg1Width, bg1Height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bg);
			canvas.drawBitmap(bdBg1, 0, 0, null);			
			canvas.drawBitmap(bdBg2,0, bg1Height - bg2Height,null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();		
			
			// The source bitmaps are recycled once drawn, and the canvas bitmap keeps the pixels.
			bdBg1.recycle();
			bdBg2.recycle();		
		} else if (mapId == 8 || mapId == 9 || mapId == 19 
				|| mapId == 25 || mapId == 26) {
			
			bg = Bitmap.createBitmap(bg1Width, bg1Height, Bitmap.Config.RGB_565);					
			Canvas canvas = new Canvas(bg);
			canvas.drawBitmap(bdBg1, 0, 0, null);		
			canvas.drawBitmap(bdBg2, 0, bg1Height - bg2Height, null);
			
			canvas.save(Canvas.ALL_SAVE_FLAG);				
			canvas.restore();		
			
			bdBg1.recycle();
			bdBg2.recycle();		
		} else {
			// resize bg1 width to bg2 width
			Bitmap image1 = null;
			float newScaleX = 1;
			float newScaleY = 1;
			// Only x is scaled: bg1 480 px wide and bg2 960 px wide give newScaleX 2.0 with
			// newScaleY 1.
			newScaleX = (float)bg2Width/(float)bg1Width;
			image1 = AssetUtil.scaleBitmap(bdBg1, newScaleX, newScaleY);
			bg = Bitmap.createBitmap(bg2Width, bg1Height, Bitmap.Config.RGB_565);				
			Canvas canvas = new Canvas(bg);
			canvas.drawBitmap(image1, 0, 0, null);		
			canvas.drawBitmap(bdBg2, 0, bg1Height - bg2Height, null);
			
			canvas.save(Canvas.ALL_SAVE_FLAG);				
			canvas.restore();		
		
			image1.recycle();
			bdBg2.recycle();
		}		

		// The merged image becomes bg1 and bg2 stays null, so drawBg2 returns early on this path.
		bg1 = Texture2D.fromBitmap(bg);		
		
		if (bg1 == null) {
			AssetUtil.logVerbose("init map, bg1 image is nil");
			return;
		}

		int width = (int) viewSize.width;	
		int bgWidth = bg1.getDisplayWidth();
		
		bg1Count = width/bgWidth + ((width%bgWidth>0)? 1 : 0);
	}
}
