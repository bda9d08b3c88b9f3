/*
 * A world map marker that shows a skull or a flag at a stored position, or nothing when neither
 * flag is set. setup loads its textures and clears both flags; release frees them.
 */
package com.lantenor.b.worldmap;

import com.lantenor.b.actor.Vector2;
import com.lantenor.gfx.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class MapMarker {
	public Vector2 position;	
	public boolean skulled;
	public boolean flagged;
	Texture2D baseTexture;
	Texture2D flagTexture;
	Texture2D skullTexture;
	public int iconType;

	public Texture2D getTexture(){
		// The skull wins when both flags are set.
		if(skulled) return skullTexture;
		if(flagged) return flagTexture;
		return null;
	}
	
	public void setup(Vector2 position, int iconType){
		// Kept by reference, so later changes to the caller's vector move the marker.
		this.position = position;
		this.iconType = iconType;
		
		baseTexture = Texture2D.fromPath("WorldMap/mapskull.png");
		
		skullTexture = Texture2D.fromPath("WorldMap/mapskull.png");
		flagTexture = Texture2D.fromPath("WorldMap/mapflag.png");
		
		skulled = false;
		flagged = false;	
	}

	public void draw(GL10 gl, Vector2 scale, float alpha) {
		Texture2D texture = getTexture();
	
		if(texture != null){
			Vector2 newPos = new Vector2();
			newPos.set(position.x, position.y);
			texture.drawScaled(gl, (int)newPos.x,(int)newPos.y, scale.x, scale.y);
		}				
	}
	
	
	public void release() {
		// Each field is nulled after release, so a second call does nothing.
		if (baseTexture != null) {
			baseTexture.release();
			baseTexture = null;
		}		
		if (skullTexture != null) {
			skullTexture.release();
			skullTexture = null;
		}
		if (flagTexture != null) {
			flagTexture.release();
			flagTexture = null;
		}		
	}

}
