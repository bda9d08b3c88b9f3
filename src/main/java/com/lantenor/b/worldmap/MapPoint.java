/*
 * A selectable point on the world map with a normal and a dim texture set. setup stores the
 * point's place and index and loads six textures through TextureCache. getTexture and
 * getDimTexture pick one by state, checking current first, then selected, then idle, and draw
 * renders the normal choice scaled at the position, truncated to whole pixels.
 */
package com.lantenor.b.worldmap;

import com.lantenor.b.actor.Vector2;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;

import javax.microedition.khronos.opengles.GL10;

public class MapPoint {
	
	public Vector2 position;
	public int index;
	
	//texture for a point that is neither current nor selected.
	Texture2D idleTexture;
	//texture for a selected point.
	Texture2D selectedTexture;
	//texture for the current point.
	Texture2D currentTexture;
	

	//dim variants of the three textures above.
	Texture2D dimIdleTexture;
	Texture2D dimSelectedTexture;
	Texture2D dimCurrentTexture;

	
	public boolean selected;

	public boolean visited;
	//takes precedence over selected when choosing a texture.
	public boolean current;
	public Vector2 offset;
	
	public Texture2D getTexture(){
		// Same priority as getDimTexture, so both sets agree on which state is shown.
		if(current) return currentTexture;
		if(selected) return selectedTexture;
		return idleTexture;
	}
	
	public void setup(Vector2 position, int index, boolean selected){
		// Stored by reference, not copied.
		this.position = position;
		this.index = index;
		this.selected = selected;
		
		// setup clears visited but leaves current as it was.
		this.visited = false;
		
		
		idleTexture = TextureCache.getInstance().loadTexture("WorldMap/map-point1.png");
		currentTexture = TextureCache.getInstance().loadTexture("WorldMap/map-point5.png");
		selectedTexture = TextureCache.getInstance().loadTexture("WorldMap/map-point3.png");

		// Dim idle loads the same image as idleTexture.
		dimIdleTexture = TextureCache.getInstance().loadTexture("WorldMap/map-point1.png");
		dimCurrentTexture = TextureCache.getInstance().loadTexture("WorldMap/map-point6.png");
		dimSelectedTexture = TextureCache.getInstance().loadTexture("WorldMap/map-point2.png");

	}
	
	/**
	 * Draws nothing when the chosen texture is null.
	 */
	public void draw(GL10 gl, Vector2 scale) {
		Texture2D texture = getTexture();

		if(texture != null){
			texture.drawScaled(gl, (int)position.x,(int)position.y, scale.x, scale.y);
		}
	}
	
	public Texture2D getDimTexture() {
		if(current) return dimCurrentTexture;
		if(selected) return dimSelectedTexture;
		return dimIdleTexture;
	}
	
	public void release() {
		if (idleTexture != null) {
			idleTexture.release();
		}
		if (currentTexture != null) {
			currentTexture.release();
		}
		if (selectedTexture != null) {
			selectedTexture.release();
		}
		if (dimCurrentTexture != null) {
			dimCurrentTexture.release();
		}
		if (dimIdleTexture != null) {
			dimIdleTexture.release();
		}
		if (dimSelectedTexture != null) {
			dimSelectedTexture.release();
		}
	}


}
