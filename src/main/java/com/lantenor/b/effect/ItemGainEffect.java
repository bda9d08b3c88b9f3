/*
 * Shows an item gain above an actor: a bounce animation built from the point icon, with the count
 * drawn as tinted digits next to it. It mirrors ExpGainEffect, except that no separate coin is
 * drawn and its offsets are fixed units not multiplied by DeviceInfo.screenScale. The effect
 * finishes once its animation stops playing.
 */
package com.lantenor.b.effect;

import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;

import javax.microedition.khronos.opengles.GL10;

public class ItemGainEffect extends FloatingEffect {
	Animation2 expAnim;

	Texture2D numberTexture;
	
	
	/**
	 * count is the number to show. With a null actor nothing is set, and the first update()
	 * reports finished.
	 */
	public void setupItem(int count, CharacterModel actor) {
		if (actor != null){
    		this.number = count;
    		this.actor = actor;
	
    		String animPath = "pickitem/addponit.png";
    		expAnim = EffectPresets.getInstance().createBounceAnimation(animPath);
    		
    		// Started here because update treats a non-playing animation as finished.
    		expAnim.play();
    		numberTexture = TextureCache.getInstance().loadTexture("pickitem/numadd.png");
		}
	}

	
	@Override
	public void draw(GL10 gl) {
    	if (actor == null) return;
    	Vector2 p = new Vector2(actor.position.x, actor.position.y-80);
    	Vector2 scale = new Vector2(1, 1);
    	
    	if (expAnim != null) {
    		expAnim.setScale(scale);
    		expAnim.drawAt(gl, p);
    	}
    	drawNumEffect(gl, p);
	}
	
	public void drawNumber(GL10 gl, int num, Vector2 p, Vector2 scale) {
		if (num < 0) return;
    	// Digit spacing is a fixed 15 units; 42 draws cells at source x 88 and 44.
    	float dx = 15;
		String str = Integer.toString(num);
		for (int i = 0; i < str.length(); ++i) {
			int digit = str.charAt(i) - '0';
			numberTexture.drawTransformed(gl, (int)(p.x+i*dx), (int)p.y, 0,
					scale.x, scale.y,
					digit*22, 0, 22, 25,
					0.5f*22, 0.5f*25, false, false);
		}
	}
	
	public void drawNumEffect(GL10 gl, Vector2 p){		
		if(expAnim == null)
			return;
		
		Vector2 numEffectPos = new Vector2(expAnim.getPosition().x, expAnim.getPosition().y);
		
		float alpha = expAnim.getAlpha();
		Vector2 scale = new Vector2(1, 1);
		// Digits start 20 units right of the bounced anchor, which itself sits 80 units above the
		// actor.
		numEffectPos.x += p.x + 20;
		numEffectPos.y += p.y;
				
		GlPrimitives.setColor(gl, 0.69f, 1, .12f, alpha);
		
		drawNumber(gl, number, numEffectPos, scale);
		// Restores opaque white after the tinted digits.
		GlPrimitives.setColor(gl, 1, 1, 1, 1);		
    }
	
	
    @Override
    public boolean update(float deltaTime) {
    	if(expAnim == null)
    		return true;
    	else if (!expAnim.isPlaying())
    		return true;
    	
    	expAnim.update(deltaTime);

    	return false;
    }


	

}
