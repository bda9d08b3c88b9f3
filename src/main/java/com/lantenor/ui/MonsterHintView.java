/*
 * Builds a hint window: a background texture and an optional animated monster sprite drawn through
 * OpenGL in draw, plus a text view, a close button and, for bosses, a face image as child views.
 * showHint sets everything up, and draw shows nothing until it has loaded the background and, for
 * regular monsters, the sprite.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantenor.math.MathUtil;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.sprite.Sprite;
import com.lantenor.b.actor.MonsterData;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.actor.Vector2;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

import javax.microedition.khronos.opengles.GL10;

public class MonsterHintView extends UIView implements GLDrawable {
	Texture2D background;
	Sprite monsterSprite;
	Vector2 scale;
	float hintOffset;

	ImageButton closeButton;

	View.OnTouchListener touchListener = new EmptyTouchListener(this);

	public MonsterHintView(Context context) {
		super(context);
	}

	public void showHint(String hint, int monsterModelID) {
		// A negative id means no portrait, so the text starts 6 px from the left instead of
		// leaving 60 px for the image.
		float rightOffset = monsterModelID < 0 ? 6 : 60;

		String bgPath = GameResources.toPngName("UI/SD/window_info.png");
		background = TextureCache.getInstance().loadTexture(bgPath);

		// Without the background texture nothing else is set up, and draw has nothing to show.
		if (background == null) {
			AssetUtil.logVerbose("MonsterHintView, init, bg image is nil");
			return;
		}

		Bitmap bgBitmap = AssetUtil.loadBitmap(bgPath);
		float width = (float) bgBitmap.getWidth();
		// Text width is the background bitmap's width minus 15 and the left offset; a 250-wide
		// background with a portrait leaves 175.
		float w1 = width - 15 - rightOffset;
		float h1 = 100 + 30;
		float w0 = 480f * DeviceInfo.screenScale.x;
		float h0 = MathUtil.clampFloat(69, 160, h1);

		setLayoutParams(new AbsoluteLayout.LayoutParams((int) w0, (int) h0, 0, 0));
		if (this == null) {
			return;
		}

		setBackgroundColor(android.graphics.Color.alpha(0));
		hintOffset = 10;
		loadMonsterImage(monsterModelID);
		TextView hTextView = new TextView(MainController.context);
		hTextView.setLayoutParams(new AbsoluteLayout.LayoutParams((int) w1, (int) h0, (int) rightOffset, 3));
		hTextView.setTextSize(17);
		hTextView.setTextColor(Color.BLACK);
		hTextView.setBackgroundColor(android.graphics.Color.alpha(0));
		hTextView.setText(hint);
		addView(hTextView);
		
		// The close button (id 1) sits 20 px in from the background's right edge.
		closeButton = WidgetFactory.addImageButtonFromPath(this, touchListener, width -20, 0, "UI/SD/window_close1.png");
		closeButton.setId(1);

		// The 0.5 horizontal factor is fixed, while the vertical one stretches a 138-unit height
		// to h0; for h0 of 130 it is about 0.94.
		scale = new Vector2(0.5f, h0 / 138f);
	}

	@Override
	public void draw(GL10 gl) {
		float dt = MainController.deltaTime;
		// background
		if (background != null) {
			// Drawn at the origin each frame before the sprite, so the sprite lands over it.
			background.drawPart(gl, Vector2.ZERO, scale, Vector2.ZERO);
		}

		// monster image
		if (monsterSprite != null) {
			// update
			monsterSprite.update(dt);
			// draw
			monsterSprite.drawAtDefaultSize(gl);
		}
	}

	public void loadMonsterImage(int monsterModelID) {
		if (monsterModelID < 0) {
			return;
		}

		// Boss ids get a static face image view; every other id gets an animated sprite drawn in
		// draw, so monsterSprite stays null for bosses.
		int bossIndex = getBossIndex(monsterModelID);
		if (bossIndex > 0) {
			Vector2 offset = new Vector2(15f, 20f);
			String imgPath = GameResources.toPngName(String.format("boss/bossface%d.png", bossIndex));
			WidgetFactory.addImageViewFromPath(this, imgPath, offset, false);
		} else {
			MonsterData mData = RoleDataManager.getInstance().getMonster(monsterModelID);
			if (mData == null) {
				AssetUtil.logVerbose(String.format("initImageWithMonsterID, nil data,  monsterID = %d", monsterModelID));
				return;
			}

			String sprPath = String.format("spr/npc_%d.spr", mData.npcId);
			Sprite sprite = new Sprite();
			sprite.load(sprPath);
			monsterSprite = sprite;

			Vector2 position = new Vector2(30, 60);
			// Ids 38 and 100 are drawn 20 and 10 px lower; id 59 is drawn at 0.3 scale instead of
			// 0.5.
			if (monsterModelID == 38) {
				position.y += 20;
			} else if (monsterModelID == 100) {
				position.y += 10;
			}
			monsterSprite.position = position;

			Vector2 spriteScale = monsterModelID == 59 ? new Vector2(0.3f, 0.3f) : new Vector2(0.5f, 0.5f);
			monsterSprite.scale = spriteScale;
			monsterSprite.playAnimation(1);
			monsterSprite.play();
		}
	}

	/**
	 * Maps six boss model ids to face image numbers 1 to 6; any other id returns -1, which
	 * loadMonsterImage treats as not a boss.
	 */
	public int getBossIndex(int monsterModelID) {
		int boss_index = -1;
		if (monsterModelID == 16) {
			boss_index = 1;
		} else if (monsterModelID == 29) {
			boss_index = 2;
		} else if (monsterModelID == 44) {
			boss_index = 3;
		} else if (monsterModelID == 62) {
			boss_index = 4;
		} else if (monsterModelID == 82) {
			boss_index = 5;
		} else if (monsterModelID == 96) {
			boss_index = 6;
		}
		return boss_index;
	}

}
