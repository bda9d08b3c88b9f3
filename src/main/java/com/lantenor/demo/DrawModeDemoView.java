/*
 * Demonstrates several ways of drawing one texture around the point 200,200, with drawMode
 * choosing the way. The constructor registers the view with the shared GL view so that draw runs
 * each frame. It then loads the texture and adds a back button plus six numbered buttons. A
 * DrawModeListener created with this view writes each button's id into drawMode, so pressing "case
 * N" shows mode N on the next frame.
 */
package com.lantenor.demo;

import android.content.Context;
import android.view.View;

import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.ui.WidgetFactory;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.GlColor;

import javax.microedition.khronos.opengles.GL10;

public class DrawModeDemoView extends UIView implements GLDrawable {
	Texture2D image;
	/**
	 * 0 and any value outside 1 to 6 draw only the blue marker.
	 */
	int drawMode;
	
	View.OnClickListener clickListener;
	
	public DrawModeDemoView(Context context) {
		super(context);
		image = null;
		drawMode = 0;
		// 注册渲染器
		MainController.glView.addDrawable(this);
		
		image = TextureCache.getInstance().loadTexture("png/4043.png");
		
		// Created before createButtons, which hands this listener to every button.
		clickListener = new DrawModeListener(this);//添加一个后退按钮
		
		createButtons();
	}

	@Override
	public void draw(GL10 gl) {
		float width = image.width;
		float height = image.height;
		GlColor color = GlColor.RED;
		switch(drawMode)
		{
			case 1:
				// Case 1 draws at unit scale with the origin at the texture centre. It then draws
				// a red rectangle of the texture's size, centred on 200,200, over the image; a 64
				// by 64 texture gives a rectangle starting at 168,168.
				image.drawTransformed(gl, 200, 200, 0.0f, 1, 1, 0.0f, 0.0f, width, height, width *0.5f, height*0.5f, false, false);
				GlPrimitives.drawFilledRect(gl, 200-width *0.5f, (float) (200-height *0.5), width, height, color);
				break;
			case 2:
				// Same as case 1 but with both scale arguments at 2; the red rectangle doubles to
				// match, so a 64 by 64 texture gives 128 by 128 starting at 136,136.
				image.drawTransformed(gl, 200, 200, 0.0f, 2, 2, 0.0f, 0.0f, width, height, width *0.5f, height*0.5f, false, false);
				GlPrimitives.drawFilledRect(gl, 200-width, 200-height, width*2, height*2, color);
				break;
			case 3:
				// Rotation argument is half of pi, a quarter turn in radians.
				image.drawTransformed(gl, 200, 200, 3.141592653589f * 0.5f, 1, 1, 0.0f, 0.0f, width, height, width *0.5f, height*0.5f, false, false);
				break;
			case 4:
				// Cases 4 and 5 pass half the texture width as the source width, starting at 0 and
				// at half the width respectively, with the origin at 0,0.
				image.drawTransformed(gl, 200, 200, 0.0f, 1, 1, 0.0f, 0.0f, width*0.5f, height, 0.0f, 0.0f, false, false);
				break;
			case 5:
				image.drawTransformed(gl, 200, 200, 0.0f, 1, 1, width*0.5f, 0.0f, width*0.5f, height, 0.0f, 0.0f, false, false);
				break;	
			case 6:
				// Differs from case 1 only in the last flag.
				image.drawTransformed(gl, 200, 200, 0.0f, 1, 1, 0.0f, 0.0f, width, height, width *0.5f, height*0.5f, false, true);
				break;
			default:
		}
		// Drawn after the switch, so the marker at 200,200 appears in every mode, including 0.
		GlPrimitives.drawPoint(gl, 200, 200,5,GlColor.BLUE);
	}
	
	public void createButtons() {
		View widget = WidgetFactory.addBackButton(this, clickListener);
		// Id 0 is what the listener treats as the back action.
		widget.setId(0);
		
		int y = 0;
		// Buttons stack at x 400 with y rising by 30 from 0, so "case 6" sits at y 150.
		widget = WidgetFactory.addButton(this, clickListener, 400, y, 80, 35, "case 1");
		widget.setId(1);

		y += 30;
		widget = WidgetFactory.addButton(this, clickListener, 400, y, 80, 35, "case 2");
		widget.setId(2);
		
		y += 30;
		widget = WidgetFactory.addButton(this, clickListener, 400, y, 80, 35, "case 3");
		widget.setId(3);
		
		y += 30;
		widget = WidgetFactory.addButton(this, clickListener, 400, y, 80, 35, "case 4");
		widget.setId(4);
		
		y += 30;
		widget = WidgetFactory.addButton(this, clickListener, 400, y, 80, 35, "case 5");
		widget.setId(5);

		y += 30;
		widget = WidgetFactory.addButton(this, clickListener, 400, y, 80, 35, "case 6");
		widget.setId(6);
	}
}
