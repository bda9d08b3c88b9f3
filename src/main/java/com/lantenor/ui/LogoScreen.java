/*
 * Plays the startup logo. init loads a non-looping logo sprite, a three-keyframe tweened
 * background animation and a sound. Each draw call clears to white, advances both animations by
 * MainController.deltaTime and renders the background under the sprite. elapsed sums the frame
 * times so the sound starts once, on the first frame past 1.2. isFinished turns true when the
 * sprite stops, and onInit unloads the sound and disposes the background.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Color;

import com.lantenor.b.actor.Vector2;
import com.lantenor.effect.Animation2;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.sprite.Sprite;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

import javax.microedition.khronos.opengles.GL10;

public class LogoScreen extends UIView implements GLDrawable {
	int soundId = 0;
	
	float elapsed;
	
	boolean soundPlayed;

	Sprite logoSprite = new Sprite();
	Animation2 background = new Animation2();

	public LogoScreen(Context context) {
		super(context);
		
		init();
	}
	
	@Override
	public void onInit() {
		SoundManager.getInstance().unloadSound("logo");
		background.dispose();
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		float dt = MainController.deltaTime * 1.0f;
		
		elapsed += dt;
		
		// soundPlayed keeps the sound from restarting on every later frame.
		if (elapsed > 1.2f && !soundPlayed) {
			SoundManager.getInstance().playSound(soundId);
			
			soundPlayed = true;
		}

		background.setScale(Vector2.HALF);
		background.update(dt);
		background.drawAt(gl, new Vector2(GameResources.getHalfWidth(), GameResources.getHalfHeight()));
		
		logoSprite.update(dt);
		logoSprite.drawFrameUnscaled(gl);
		
		// Resets the shared GL color to opaque white after drawing, so whatever draws next starts
		// untinted.
		GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	public void init() {
		setBackgroundColor(Color.rgb(0xf2, 0xd3, 0x9b));
		
		Vector2 logoScale = new Vector2(0.5f, 0.5f);
		
		logoSprite.load("logo/lakooop.spr");
		
		logoSprite.position.set(GameResources.getHalfWidth(), GameResources.getHalfHeight());
		
		logoSprite.scale = logoScale;
		
		logoSprite.loop = false;
		
		logoSprite.play();
		
		background.loadSprite("logo/bg_ip4.png");
		
		// Frame durations evaluate to about 5.0, 2.5 and 0.042, the last keyframe passing 0 rather
		// than 1 as its final argument; with tweening on, the animation blends between them.
		background.addDefaultFrame(new Vector2(0, 0), 0.04167f * 80 * 3 / 2, new Vector2(1, 1), 0, 1);
		background.addDefaultFrame(new Vector2(0, 0), 0.04167f * 40 * 3 / 2, new Vector2(1, 1), 0, 1);
		background.addDefaultFrame(new Vector2(0, 0), 0.04167f, new Vector2(1, 1), 0, 0);
		
		background.setTweening(true);
		background.setLooping(false);
		background.play();

		// load sound, played later from draw
		soundId = SoundManager.getInstance().loadSound("logo", "sound/logo-2.ogg");
		
		// The timer restarts here, so the 1.2 delay in draw counts from this call.
		elapsed = 0;
		soundPlayed = false;
	}
	
	public boolean isFinished() {
		return !logoSprite.isPlaying();
	}
}
