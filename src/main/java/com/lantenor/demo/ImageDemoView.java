/*
 * Shows a single map texture drawn two ways. The constructor registers with the GL view, adds a
 * back button, then asks the map texture cache to load level 1 and takes its "1_1.png" entry. If
 * loading fails, image stays null and draw returns at once, so nothing is drawn.
 */
package com.lantenor.demo;

import android.content.Context;
import android.view.View;

import com.lantenor.gfx.Texture2D;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.worldmap.MapTextureCache;
import com.lantenor.ui.WidgetFactory;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;

import javax.microedition.khronos.opengles.GL10;

public class ImageDemoView extends UIView implements GLDrawable {
	Texture2D image;
	View.OnClickListener clickListener;

	public ImageDemoView(Context context) {
		super(context);
		image = null;
		// 注册渲染器
		MainController.glView.addDrawable(this);
		clickListener = new ImageDemoBackListener(this);// 添加一个后退按钮
		WidgetFactory.addBackButton(this, clickListener).setId(0);
		if (MapTextureCache.getInstance().loadLevel(1)) {
			image = (Texture2D) MapTextureCache.getInstance().textures.get(String.format("%d_%d.png", 1, 1));
		} else {
			System.out.println("ret is false");
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (image == null) {
			return;
		}
		// First copy at 100,100 with unit scale; the second copy goes through drawRect with a 48
		// by 48 Rect.
		image.drawScaled(gl, 100, 100, 1, 1);
		image.drawRect(gl,new Rect(100,200,48,48));
	}
}
