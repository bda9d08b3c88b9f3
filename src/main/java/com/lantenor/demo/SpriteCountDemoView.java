/*
 * Stress test that adds randomly chosen NPC sprites on demand and reports how long drawing them
 * takes. The constructor registers with the GL view, so draw runs every frame. SpriteMenuListener
 * calls addSprite for button 1, and draw updates and draws every entry in sprites, timing only
 * that loop. The controller's frame rate, the loop's own time and rate, and the sprite count are
 * printed with a bitmap font.
 */
package com.lantenor.demo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.lantenor.sprite.Sprite;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui.WidgetFactory;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.BitmapFont;
import com.lantenor.util.GameResources;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class SpriteCountDemoView extends UIView  implements GLDrawable{

	String[] spriteNames =
    {
        "warrior1",
        "warrior2",
        "warrior3",
        "priest",
        "thief1",
        "thief2",
        "thief3","mage",
        "lakooop",
        "att_6217",
        "att_6218",
        "att_6219",
        "eff_20021",
        "eff_20022",
        "eff_20023",
        "eff_6492",
        "att_6301",
        "att_6302",
        "att_6303",
        "att_6304",
        "att_6100",
        "att_6306",
        "att_6307",
        "att_6308",
        "att_6320",
        "att_6309",
        "att_6310",
        "att_6311",
        "att_6312",
        "att_6313",
        "att_6314",
        "att_6315",
        "att_6316",
        "att_6317",
        "att_6318",
        "att_6390",
        "att_6319",
        "att_6320",
        "att_6321",
        "att_6322",
        "att_6323",
        "att_6324",
        "att_6325",
        "att_6326",
        "att_6327",
        "att_6328",
        "att_6410",
        "att_6329",
        "att_6392",
        "att_6330",
        "att_6331",
        "att_6332",
        "att_6333",
        "att_6334",
        "att_6335",
        "att_6336",
        "att_6337",
        "att_6338",
        "att_6339",
        "att_6340",
        "att_6341",
        "att_6342",
        "att_6343",
        "att_6391",
        "att_6401",
        "att_6407",
        "att_6408",
        "att_6409",
        "att_6410",
        "col_7001",
        "col_7011",
        "col_7012",
        "col_7013",
        "col_7014",
        "col_7101",
        "att_6001",
        "att_6002",
        "att_6003",
        "att_6004",
        "att_6005",
        "att_6006",
        "att_6007",
        "att_6008",
        "att_6009",
        "att_6011",
        "att_6012",
        "att_6013",
        "att_6014",
        "att_6015",
        "att_6016",
        "att_6017",
        "att_6018",
        "att_6018",
        "att_6021",
        "att_6022",
        "att_6023",
        "att_6024",
        "att_6025",
        "att_6026",
        "att_6027",
        "att_6028",
        "att_6029",
        "att_6030",
        "att_6031",
        "att_6032",
        "att_6033",
        "att_6034",
        "att_6035",
        "att_6036",
        "att_6037",
        "att_6038",
        "att_6039",
        "att_6040",
        "att_6041",
        "att_6042",
        "att_6043",
        "att_6044",
        "att_6045",
        "att_6046",
        "att_6047",
        "att_6100",
        "att_6101",
        "att_6102",
        "att_6103",
        "att_6104",
        "att_6500",
        "att_6501",
        "att_6502",
        "att_6503",
        "att_6504",
        "att_6505",
        "att_6506",
        "att_6400",
        "att_6200","att_6201","att_6202","att_6203","att_6204",
        "att_6205","att_6206",
        "att_6207","att_6208","att_6209","att_6210","att_6211",
        "att_6212","att_6213","att_6214","att_6215",
        "att_6216",
        "att_6217","att_6218","att_6507","att_6508","att_6509",
        "att_6510","att_6562","att_6563","att_6564","att_6565",
        "att_6566","att_6567","att_6568","att_6569","att_6570",
        "att_6571","att_6572","att_6573","att_6574","att_6575",
        "att_6576","att_6577",
        "col_7001",
        "eff_20010",
        "eff_20011",
        "eff_20013","eff_20012"
    };
	Sprite sprite = new Sprite();
	Random random = new Random();
	/**
	 * Raw list; draw casts each entry back to Sprite.
	 */
	ArrayList sprites;
	BitmapFont font;
	
	View.OnClickListener clickListener;
	
	public SpriteCountDemoView(Context context) {
		super(context);
		// 注册渲染器
		MainController.glView.addDrawable(this);
		clickListener = new SpriteMenuListener(this);
		sprites = new ArrayList();
		font = new BitmapFont("bitmapFont.png",16);
		createButtons();
	}

	final void addSprite(){
		Sprite sprite = new Sprite();
		// nextInt(30) gives 0 to 29, so the files run from spr/npc_10001.spr to spr/npc_10030.spr.
		int i1 = random.nextInt(30);
		sprite.load("spr/npc_" + (10001+i1) + ".spr");
		sprite.play();
		// Position is picked in x 0 to 399 and y 0 to 299.
		int x = random.nextInt(400);
		int y = random.nextInt(300);
		sprite.setPosition(new Vector2(x,y));
		sprites.add(sprite);
	}
	
	private void createButtons() {
		View widget = WidgetFactory.addBackButton(this,clickListener);
		widget.setId(0);
		

		// "Add Sprite" sits at 0,285 and is 80 by 35.
		widget = WidgetFactory.addButton(this, clickListener, 0, 285, 80, 35, "Add Sprite");
		widget.setId(1);		
		UIView view = new UIView(MainController.context);
		// Color.alpha(0) is 0, so the overlay's background colour is 0, which is fully
		// transparent.
		view.setBackgroundColor(Color.alpha(0));
		
		// Covers the whole screen and, being added after the buttons, lies above them in child
		// order.
		this.addView(view, new AbsoluteLayout.LayoutParams(
				GameResources.getScreenWidth(), GameResources.getScreenHeight(),
				0,0));
	}
	
	@Override
	public void draw(GL10 gl) {
		float deltaTime = MainController.deltaTime;
		// A deltaTime of 0.02 s shows 50; the cast truncates, so 0.03 s shows 33.
		int fps = (int) (1 / deltaTime);
		font.drawText(gl, "fps:" + fps, 80, 305, 1.0f);

		// Wall-clock milliseconds around the update-and-draw loop only, so the text drawing is not
		// counted.
		long startTime = System.currentTimeMillis();
		for(int i = 0; i < sprites.size(); i ++){
			Sprite item = (Sprite)sprites.get(i);
			item.update(deltaTime);
			item.drawAtDefaultSize(gl);
		}
		long endTime = System.currentTimeMillis();
		// Converts milliseconds to seconds: 20 ms gives 0.02 and a rate of 50.
		float d = (endTime - startTime) * 0.001f;
		// A loop that finishes in under one millisecond reads 0; d becomes 1 so the rate shows 1
		// rather than the result of dividing by zero.
		if (d == 0.0f) {
			d = 1.0f;
		}
		// The truncated int is stored as a float, so the text shows values like "50.0".
		float fps2 = (int) (1 / d);
		font.drawText(gl, "draw time:" + (endTime - startTime) + " fps:" + fps2, 80, 280, 1.0f);
		
		font.drawText(gl, "Sprite Count:" + sprites.size(), 150, 305, 1.0f);
		
	}
}
