/*
 * White logo screen. The constructor loads a logo bitmap, scales it so its width is a quarter of
 * the screen width, and centres it on the screen. If the bitmap does not load, it logs the problem
 * and shows no image. On the GL path, draw only clears the colour buffer to opaque white, which
 * matches the view's white background.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import javax.microedition.khronos.opengles.GL10;

import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;

public class LogoScreen2 extends UIView implements GLDrawable {
	
	public LogoScreen2(Context context) {
		super(context);
		
		setBackgroundColor(0xffffffff);
		
		Vector2 center = new Vector2(DeviceInfo.halfWidth, 
				DeviceInfo.halfHeight);

		// logo
		String nm = "common/logokr.png";
		Bitmap bmp = AssetUtil.loadBitmap(nm);
		if (bmp == null) 
			AssetUtil.log("Korea version, logo bitmap is null, path = " + nm);
		else {
			// Uniform factor that makes the logo's width 25% of the screen: a 1080-pixel screen
			// and a 540-pixel-wide bitmap give 1080 * 0.25 / 540 = 0.5.
			float scale = DeviceInfo.screenWidth * 0.25f / bmp.getWidth();
			bmp = AssetUtil.scaleBitmap(bmp, scale, scale);
			ImageView imageView = WidgetFactory.addImageView(this, bmp, center, true);
			// addImageView returns null when it is handed a null bitmap, and then nothing is
			// added.
			if (imageView == null)
				AssetUtil.log("Korea version, imageView is null");
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClearColor(1,1,1,1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

}
