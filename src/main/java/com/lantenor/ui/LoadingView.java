/*
 * Draws the loading screen with OpenGL: a centred background texture, a progress bar track, and a
 * front bar whose width follows the progress percentage. The constructor loads the textures, and
 * setProgress only stores the value that the next draw reads.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.UIView;
import com.lantenor.b.actor.Vector2;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

public class LoadingView extends UIView implements GLDrawable {
	
	Texture2D backgroundTexture;
	Texture2D loadingBarTexture;
	Texture2D loadingBarFrontTexture;
	float progress;
	
	public LoadingView(Context context) {
		super(context);
		
		loadTextures();
	}
	
	/** set global progress percentage */
	public void setProgress(int p) {
		progress = p;
	}
	
	@Override
	public void draw(GL10 gl) {
		Vector2 scale = new Vector2(1.0f, 1.0f);
		final float barW = (float)GameResources.getHalfWidth();
		// The bar is centred horizontally at 252 scaled pixels down.
		final float barH = 252.0f * DeviceInfo.screenScale.y;
		// Nested checks: the track is drawn only if the background loaded, and the front bar only
		// if the track loaded too.
		if ( backgroundTexture != null ) {
			backgroundTexture.drawScaled(gl,
					GameResources.getHalfWidth(), GameResources.getHalfHeight(),
					scale.x, scale.y);
			if ( loadingBarTexture != null ) {
				// Size of the bar's source region in texture pixels.
				final float iW = 206.0f;
				final float iH = 20.0f;
				float x = barW;
				float y = barH;
				loadingBarTexture.drawSized(gl, (int)x, (int)y, scale.x, scale.y, 0.0f, 0.0f, iW, iH, iW * 0.5f, iH * 0.5f);
				
				// Converts the percentage to a width in source pixels: progress 40 gives 40 × 206
				// / 100 = 82.4. It reuses the track's position and pivot arguments so the front
				// bar overlays it.
				float sx = progress * iW / 100.0f;
				if ( loadingBarFrontTexture != null ) {
					loadingBarFrontTexture.drawSized(gl, (int)x, (int)y, scale.x, scale.y, 0.0f, 0.0f, sx, iH, iW * 0.5f, iH * 0.5f);
				}
			}
		}
	}
	
	/** load the background and progress bar textures */
	public void loadTextures() {
		setBackgroundColor(Color.argb(255, 204, 166, 97));	// loading bg color
		
		String bgPath = GameResources.toLocalizedPngName("loadingbg.png", false);
		
		// load background image
		backgroundTexture = TextureCache.getInstance().loadTexture("UI/SD/" + bgPath);
		
		bgPath = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("loadingbar0.png", true));
		
		// load global progress image: bar background
		loadingBarTexture = TextureCache.getInstance().loadTexture(bgPath);
		
		bgPath = GameResources.getOtherImagePath(GameResources.toLocalizedPngName("loadingbar.png", true));
		
		// load global progress image: bar
		loadingBarFrontTexture = TextureCache.getInstance().loadTexture(bgPath);
		
		// Resets the progress, so a reload starts again from an empty bar.
		progress = 0.0f;
	}
}
