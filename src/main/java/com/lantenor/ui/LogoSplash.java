/*
 * Splash screen that shows a logo centred on a white background cleared with OpenGL, and picks a
 * different logo file when MainController.marketShow is set.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;

import javax.microedition.khronos.opengles.GL10;

public class LogoSplash extends UIView implements GLDrawable {
	String logoPath = "common/purplemaru.png";
	
	public LogoSplash(Context context) {
		super(context);
		
		if (MainController.marketShow)
			logoPath = "common/lantenor91_direct_logo.png";
		
		Vector2 center = new Vector2(DeviceInfo.halfWidth, DeviceInfo.halfHeight);

		Bitmap logo = AssetUtil.loadBitmap(logoPath);
		// A missing asset is only logged, and the splash then shows just the white background.
		if (logo == null) {
			AssetUtil.log("Korea version, logo bitmap is null, path = " + logoPath);
		} else {
			// Scales both axes by the vertical screen factor, so the logo keeps its aspect ratio
			// while matching the screen height.
			ImageView img = WidgetFactory.addImageView(this, AssetUtil.scaleBitmap(logo, DeviceInfo.screenScale.y, DeviceInfo.screenScale.y), 
																		center, true);
			if (img == null) {
				AssetUtil.log("Korea version, imageView is null");			
			}
		}		
	}
	
	/**
	 * Each frame only clears to opaque white; the logo is an Android ImageView drawn separately.
	 */
	@Override
	public void draw(GL10 gl) {
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		
	}
}
