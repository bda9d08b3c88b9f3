/*
 * Viewer for one sprite at a time, loaded from the spr file named by spriteNames. The constructor
 * registers with the GL view and loads the first name through createSprite, then builds the font,
 * listener and buttons. SpriteControlListener swaps sprite1 through nextSprite, cycles its
 * animations through nextFrame, and calls the playback and overlay toggles on it. draw updates and
 * draws sprite1 each frame, then prints the frame rate and draws two fixed rectangles. m_spI is
 * the index of the current name and spriteName is its path; only createSprite and nextSprite
 * change them.
 */
package com.lantenor.demo;

import android.content.Context;
import android.view.View;

import com.lantenor.gfx.GlPrimitives;
import com.lantenor.sprite.Sprite;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui.WidgetFactory;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.BitmapFont;
import com.lantenor.util.GlColor;

import javax.microedition.khronos.opengles.GL10;

public class SpriteDemoView extends UIView implements GLDrawable {
	
	/**
	 * Order sets the Spr >> sequence; a name that appears more than once is simply loaded again
	 * when it is reached.
	 */
	String[] spriteNames =
    {
        "att_6400",
        "warrior1", "warrior2", "warrior3", "priest", "thief1", "thief2", "thief3", "mage",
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
	/**
	 * Static, so every instance shares these colour objects; the 0.8 and 0.5 alphas make red and
	 * yellow translucent.
	 */
	static GlColor redColor = new GlColor(1, 0, 0, 0.8f);
	static GlColor yellowColor = new GlColor(1, 0.9f, 0, 0.5f);
	static GlColor blackColor = new GlColor(0, 0, 0, 1f);
	BitmapFont font;
	String spriteName;
	Sprite sprite[] = new Sprite[20];

	Sprite sprite1;

	int m_spI;
	/**
	 * Set by the listener's "Play one" button.
	 */
	boolean playOnce;
	float playOnceTime;

	View.OnClickListener clickListener;

	public SpriteDemoView(Context context) {
		super(context);
		
		MainController.glView.addDrawable(this);
		// sprite1 stays null until createSprite runs, and draw checks for that.
		sprite1 = null;
	
		createSprite();
		font = new BitmapFont("bitmapFont.png", 16);
		// Must exist before createButtons, which hands it to every button.
		clickListener = new SpriteControlListener(this);
	
		createButtons();// 创建菜单按钮
	}

	@Override
	public void draw(GL10 gl) {
		float deltaTime = MainController.deltaTime;
		if(sprite1 != null)
		{
			// Updated before drawing, so the drawn frame reflects this frame's time step.
			sprite1.update(deltaTime);
			sprite1.drawAtDefaultSize(gl);
		}
		// A deltaTime of 0.025 s prints 40.
		int fps = (int) (1 / deltaTime);
		font.drawText(gl, "fps:" + fps, 100, 5, 1.0f);
		// Fixed shapes in the static colours, drawn after the sprite every frame.
		GlPrimitives.drawBorderedRect(gl,50,100,100,100,20,1,redColor,yellowColor,yellowColor);
		GlPrimitives.drawFilledRect(gl,200,200,100,10,blackColor);
	}

	// 创建精灵
	public void createSprite() {
		//初始化精灵索引
		m_spI = 0;
		// With the first name this gives "spr/att_6400.spr".
		String name = "spr/" + spriteNames[m_spI] + ".spr";
		spriteName = name;
		sprite1 = null;
		sprite1 = new Sprite();//创建精灵实例
		sprite1.load(name);
		if (sprite1 == null) {
			System.out.println("sprite is null");
			return;
		}
		else {
			Vector2 position = new Vector2();
			position.setInts(240, 200);
			sprite1.setPosition(position);
			// Overlays start on; the listener's Bound, coll and Spot buttons flip them.
			sprite1.setShowBox(true);
			sprite1.setShowCollisionBoxes(true);
			sprite1.setShowPoints(true);
			sprite1.play();
		}
	}
	
	// 创建菜单按钮
	public void createButtons() {
		View widget = WidgetFactory.addBackButton(this, clickListener);
		widget.setId(0);

		// Column at x 400 with rows 30 apart from y 0, so View (id 11) ends up at y 300.
		int x = 400;
		int y = 0;
		int offY = 30;
		int w = 80;

		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Spr >>");
		widget.setId(1);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Ani >>");
		widget.setId(2);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Play");
		widget.setId(3);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Pause");
		widget.setId(4);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Stop");
		widget.setId(5);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Play one");
		widget.setId(6);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Next");
		widget.setId(7);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Bound");
		widget.setId(8);

		y += offY;
 		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"coll");
		widget.setId(9);
			
		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"Spot");
		widget.setId(10);

		y += offY;
		widget = WidgetFactory.addButton(this, clickListener, x, y, w, 35,"View");
		widget.setId(11);
	}
	
	/**
	 * m_spI wraps at the end of spriteNames, so this cycles through every name. The loaded sprite is
	 * placed at 240,200.
	 */
	public void nextSprite() {
		// The index advances before loading, so a failed load still moves on and the next press
		// tries the following name.
		m_spI += 1;
	    if (m_spI >= spriteNames.length) {
	        m_spI = 0;
    }
    String s1 = "spr/" + spriteNames[m_spI] + ".spr";
	    	spriteName = s1;
	        Sprite sprite2 = new Sprite();
	        // A null here keeps the previous sprite1 on screen, though spriteName already holds
	        // the failed path.
	        if (sprite2.load(s1) == null) {
	            System.out.println("init " + s1 + " is null");
	            return;
	        } else {
	            // Unlike createSprite, the overlays and play are not set here.
	            sprite1 = sprite2;
	            Vector2 position = new Vector2();
	        	position.setInts(240, 200);
				sprite1.setPosition(position);
	    }
	}
	
	public void nextFrame() {
		if (sprite1 == null) {
			return;
		}
		// Wraps to 0 after the last animation: with 3 animations, index 2 becomes 3, which is not
		// below 3, so animation 0 plays.
		int j1 = sprite1.getAnimationIndex() + 1;
		if (j1 >= sprite1.getAnimationCount()) {
			j1 = 0;
		}
		sprite1.playAnimation(j1);
	}
}
