/*
 * Shows the level result: level number, background and a crown meter drawn through OpenGL by draw,
 * with head portraits, a time label and two buttons as child views. init must run first; it
 * records the level, time and rank, derives per-frame steps, schedules DismissTask after three
 * seconds, then builds images and buttons. Once restartAnimation sets the animating flag, each
 * draw call counts remaining time down and fills the crown meter in equal steps while a
 * crown-light effect hops across three spots. onConfirm and onCancel forward to the GameView
 * passed to init.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.game.World;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Transform;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;

import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

public class LevelResultView extends UIView {
	Texture2D backgroundImage;
	Texture2D levelImage;
	Texture2D crownImage;
	Texture2D crownEmptyImage;
	ImageButton confirmButton;
	ImageButton skipButton;
	TextLabel headLabel;

	int level;
	float remainTime;
	/**
	 * Fraction of the empty-crown texture's width drawn in draw; grows by rankStep per frame while
	 * animating.
	 */
	float elapsed;
	float timeStep;
	float rankStep;
	boolean animating;
	Timer timer;
	UIView listener;

	Animation2 rankAnimation;
	Vector2 animPosition;
	/**
	 * Which of the three crown spots the light effect sits at; values above 2 map off-screen in
	 * positionFor.
	 */
	int stage3;
	/**
	 * Number of finished passes over the three spots; init does not reset it.
	 */
	int cycle;

	View.OnTouchListener touchListener = new MapTouchListener(this);

	public LevelResultView(Context context) {
		super(context);
	}

	private void createButtons() {
		// Confirm button (id 1) sits at (340, 205) and skip button (id 2) at (100, 205), in design
		// units scaled to the screen.
		float x0 = 340f * DeviceInfo.screenScale.x;
		float y0 = 205f * DeviceInfo.screenScale.y;
		confirmButton = WidgetFactory.addImageButtonAt(this, touchListener, x0, y0, GameResources.goIcon1);
		confirmButton.setId(1);

		x0 = 100f * DeviceInfo.screenScale.x;
		skipButton = WidgetFactory.addImageButtonAt(this, touchListener, x0, y0, GameResources.resetIcon1);
		skipButton.setId(2);
	}

	private void loadImages() {
		backgroundImage = Texture2D.fromPath("purchase/bg-charge.png");
		levelImage = Texture2D.fromPath("UI/SD/num_level.png");

		float x0 = 125f * DeviceInfo.screenScale.x;
		float y0 = 90f * DeviceInfo.screenScale.y;
		WidgetFactory.addImageViewFromPath(this, "UI/SD/level.png", new Vector2(x0, y0), true);

		x0 = 290f * DeviceInfo.screenScale.x;
		y0 = 80f * DeviceInfo.screenScale.y;
		float w = 100f * DeviceInfo.screenScale.x;
		float h = 25f * DeviceInfo.screenScale.y;
		Rect rect = new Rect(x0, y0, w, h);
		float fontSize = 18f * DeviceInfo.screenScale.x;
		float strokeWidth = 2f * DeviceInfo.screenScale.y;
		int textColor = android.graphics.Color.argb(255, 64, 33, 11);
		int strokeColor = android.graphics.Color.argb(255, 255, 236, 191);
		headLabel = WidgetFactory.addOutlineLabel(this, GameResources.formatTime((int) remainTime), Paint.Align.CENTER,
				rect, fontSize, strokeWidth, textColor, strokeColor, "font/MAFT____.TTF");

		int job1 = World.getInstance().player1.job;
        int job2 = World.getInstance().player2.job;
        int job3 = World.getInstance().player3.job;

		// The three portraits share a row spaced 85 scaled units apart, each head drawn over its
		// own frame image.
		float offset = 85f * DeviceInfo.screenScale.y;
		x0 = 155f * DeviceInfo.screenScale.x;
		y0 = 147f * DeviceInfo.screenScale.y;
		WidgetFactory.addImageViewFromPath(this, "UI/SD/player_head_bg1.png", new Vector2(x0, y0), true);
		WidgetFactory.addImageViewFromPath(this, CharacterModel.getHeadImagePath(job1), new Vector2(x0, y0), true);

		x0 += offset;
		y0 = 147f * DeviceInfo.screenScale.y;
		WidgetFactory.addImageViewFromPath(this, "UI/SD/player_head_bg2.png", new Vector2(x0, y0), true);
		WidgetFactory.addImageViewFromPath(this, CharacterModel.getHeadImagePath(job2), new Vector2(x0, y0), true);

		x0 += offset;
		y0 = 147f * DeviceInfo.screenScale.y;
		WidgetFactory.addImageViewFromPath(this, "UI/SD/player_head_bg3.png", new Vector2(x0, y0), true);
		WidgetFactory.addImageViewFromPath(this, CharacterModel.getHeadImagePath(job3), new Vector2(x0, y0), true);

		crownImage = Texture2D.fromPath("UI/SD/crown_level1.png");
		crownEmptyImage = Texture2D.fromPath("UI/SD/crown_level0.png");
	}

	private Vector2 positionFor(int index) {
		Transform viewport = GameView.viewport;
		Vector2 position;
		// Indexes 0 to 2 are three points in a row at y 221, converted through the viewport; any
		// other index gives a point far off-screen, so the effect is drawn out of view.
		if (index == 0) {
			position = MapView.toScreenPoint(new Vector2(194 * DeviceInfo.screenScale.x, 221 * DeviceInfo.screenScale.y), viewport);
		} else if (index == 1) {
			position = MapView.toScreenPoint(new Vector2(243 * DeviceInfo.screenScale.x, 221 * DeviceInfo.screenScale.y), viewport);
		} else if (index == 2) {
			position = MapView.toScreenPoint(new Vector2(287 * DeviceInfo.screenScale.x, 221 * DeviceInfo.screenScale.y), viewport);
		} else {
			position = new Vector2(-99999, -99999);
		}

		return position;
	}

	public void init(Rect tempRect, int levelNumber, float time, float rank, UIView startPoint) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), GameResources.getScreenHeight(), 0, 0));

		AssetUtil.logVerbose(String.format("-------->>level =%d  remainTime:%f  rank=%f", levelNumber, time, rank));

		elapsed = 0;
		stage3 = 0;
		animating = false;
		listener = startPoint;
		level = levelNumber;
		remainTime = time;

		rankAnimation = EffectPresets.getInstance().createCrownLight();

		setRates(time, rank);

		// DismissTask runs on the Timer's own background thread after 3000 ms.
		timer = new Timer();
		timer.schedule(new DismissTask(this), 3000);

		// loadImages must follow the remainTime assignment above because the head label formats
		// it.
		loadImages();
		createButtons();
	}

	private void updateAnimation(float dt) {
		if (rankAnimation != null) {
			rankAnimation.update(dt);
			// Each time the effect finishes it moves to the next spot: starting from cycle 0,
			// stage3 goes 0, 1, 2, then 3 bumps cycle to 1 and wraps to 0; on the second pass
			// cycle reaches 2, stage3 is no longer reset and later plays use the off-screen point
			// from positionFor.
			if (!rankAnimation.isPlaying()) {
				stage3++;
				if (stage3 > 2) {
					cycle++;
					if (cycle < 2) {
						stage3 = 0;
					}
				}
				animPosition = positionFor(stage3);
				rankAnimation.play();
			}
		}
	}

	/**
	 * Longer remaining time means more frames for the countdown: 300 or more gives 5, above 240
	 * gives 4, above 180 gives 3.5, anything else 3.
	 */
	public float scaleFor(float time) {
		float scale = 3;
		if (time >= 300) {
			scale = 5;
		} else if (time > 240) {
			scale = 4;
		} else if (time > 180) {
			scale = 3.5f;
		} else {
			scale = 3;
		}

		return scale;
	}

	/**
	 * Both steps divide by the same 30 × scale frames, so remainTime hits zero and elapsed reaches
	 * mapSpeed(rank) on about the same frame. Example: time 200 and rank 2.0 give scale 3.5, 105
	 * frames, timeStep about 1.905 and rankStep about 0.0062, so elapsed ends near 0.65.
	 */
	public void setRates(float time, float rank) {
		float scale = scaleFor(time);
		timeStep = time / (30 * scale);
		rankStep = mapSpeed(rank) / (30 * scale);
	}

	public void draw(GL10 gl) {
		Transform viewport = GameView.viewport;
		Vector2 offset1 = MapView.toScreenPoint(new Vector2(GameResources.getHalfWidth(),
				GameResources.getHalfHeight()), viewport);
		// Every texture is drawn at the viewport's scale on both axes.
		Vector2 scale = new Vector2(1 * viewport.scale, 1 * viewport.scale);

		if (backgroundImage != null) {
			backgroundImage.drawAtSize(gl, offset1, scale);
		}

		if (levelImage != null) {
			float x0 = 185f * DeviceInfo.screenScale.x;
			float y0 = 90f * DeviceInfo.screenScale.y;
			offset1 = MapView.toScreenPoint(new Vector2(x0, y0), viewport);
			GlPrimitives.drawNumberWithTexture(gl, levelImage, level, offset1, 19, 26, 22, scale);
		}

		float x0 = 240f * DeviceInfo.screenScale.x;
		float y0 = 220f * DeviceInfo.screenScale.y;
		if (crownImage != null) {
			offset1 = MapView.toScreenPoint(new Vector2(x0, y0), viewport);
			crownImage.drawAtSize(gl, offset1, scale);
		}

		if (crownEmptyImage != null) {
			// Only the left elapsed fraction of the empty-crown texture is sampled and drawn at
			// the same point after the full crown; at elapsed 0 its width is zero.
			Rect textureRect = new Rect(0, 0, crownEmptyImage.width * elapsed, crownEmptyImage.height);
			offset1 = MapView.toScreenPoint(new Vector2(x0, y0), viewport);
			crownEmptyImage.drawTransformed(gl, (int) offset1.x, (int) offset1.y, 0, scale.x, scale.y,
					textureRect.position.x, textureRect.position.y, textureRect.size.width, textureRect.size.height,
					0.5f * crownEmptyImage.width, 0.5f * crownEmptyImage.height, false, false);
		}

		// Steps advance once per draw call, not per unit of time, so the countdown speed follows
		// the frame rate; the final step can take remainTime below zero, which onEnter clamps.
		if (animating) {
			remainTime -= timeStep;
			elapsed += rankStep;
			if (remainTime <= 0) {
				animating = false;
			}

			if (rankAnimation != null) {
				updateAnimation(MainController.deltaTime);
				// GL_DST_COLOR with GL_ONE adds src × dst to what is already drawn, brightening
				// it; the standard alpha blend is restored right after so later draws use it.
				gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
				rankAnimation.drawAt(gl, animPosition);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}

	/**
	 * Only the six exact ranks 0.5 to 3.0 in half steps map to a fill fraction from 0.15 to 1; any
	 * other value gives 0.
	 */
	public float mapSpeed(float rank) {
		return rank == 0.5f ? 0.15f : rank == 1.0f ? 0.29f : rank == 1.5f ? 0.5f : rank == 2.0f ? 0.65f
				: (rank == 2.5f ? 0.86f : (rank == 3.0f ? 1 : 0));
	};

	public void onConfirm() {
		SoundManager.getInstance().playSoundById(1001);
		// listener must be a GameView, or the cast throws ClassCastException.
		if (listener != null) {
			((GameView) listener).startChallengeReplay();
		}
	}

	public void onCancel() {
		SoundManager.getInstance().playSoundById(1001);
		if (listener != null) {
			((GameView) listener).startChallengeBarrier();
		}
	}

	/**
	 * Requires init to have run, since rankAnimation is created there.
	 */
	public void restartAnimation() {
		animating = true;
		animPosition = positionFor(stage3);
		rankAnimation.play();
	}

	@Override
	public void onEnter() {
		// Clamps a negative time left by the last countdown step so the label shows 0 rather than
		// a negative time.
		if (remainTime <= 0) {
			remainTime = 0;
		}
		headLabel.text = GameResources.formatTime((int) remainTime);
		headLabel.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
