/*
 * Shows an experience gain above an actor as a bounce animation, then a tinted coin icon with the
 * amount drawn as digits beside it. setupExp builds and starts the animation and loads both
 * textures, and update reports finished once the animation stops. draw places everything relative
 * to the actor's current position, so the effect follows the actor.
 */
package com.lantenor.b.effect;

import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;

import javax.microedition.khronos.opengles.GL10;

public class ExpGainEffect extends FloatingEffect {
	Animation2 expAnim;
	Texture2D coinTexture;
	Texture2D numberTexture;
	
	public void setupExp(int num, CharacterModel actor) {
		if (actor != null){
			this.number = num;
    		this.actor = actor;
    		origin = new Vector2();
    		gravity = new Vector2();
    		velocity = new Vector2();
    		offset = new Vector2();
    		String animPath = "UI/SD/exp.png";
    		animPath = GameResources.toLocalizedPngName(animPath, false);
    		expAnim = EffectPresets.getInstance().createBounceAnimation(animPath);
       		
    		// Must start playing here: update treats a non-playing animation as finished, so
    		// without this the effect would be removed on its first update.
    		expAnim.play();  
    		numberTexture = TextureCache.getInstance().loadTexture("pickitem/numadd.png");
    		coinTexture = TextureCache.getInstance().loadTexture("pickitem/addponit.png");
		}
	}
	
	
	
	@Override
	public void draw(GL10 gl) {
    	if (actor == null) return;
    	Vector2 scale = Vector2.ONE;
    	// The anchor sits 80 units above the actor's position.
    	Vector2 p = new Vector2(actor.position.x, actor.position.y-80);

    	if (expAnim != null) {
    		expAnim.setScale(scale);
    		expAnim.drawAt(gl, p);
    	}
    	drawNumEffect(gl, p);
	}
	
	
	public void drawNumber(GL10 gl, int num, Vector2 p, Vector2 scale) {
		if (num < 0) return;
    	float dx = 15 * DeviceInfo.screenScale.x;
		String str = Integer.toString(num);
		for (int i = 0; i < str.length(); ++i) {
			// Each digit picks a 22x25 cell from a horizontal strip; for 305 the source x values
			// are 66, 0 and 110, drawn 15*screenScale.x apart.
			int digit = str.charAt(i) - '0';
			numberTexture.drawRegion(gl, (int)(p.x+i*dx), (int)p.y,
					scale.x, scale.y,
					digit*22, 0, 22, 25,
					0.5f*22, 0.5f*25);
		}
	}
	
	public void drawNumEffect(GL10 gl, Vector2 p){
		
		if(expAnim == null){
			AssetUtil.logVerbose("ExpNumObj drawNumEffect: mGetExpNumAi is null");
			return;
		}
		Vector2 numEffectPos = new Vector2(expAnim.getPosition().x, expAnim.getPosition().y);
		
		float alpha = expAnim.getAlpha();
		Vector2 scale = Vector2.ONE;
		// The animation's own position acts as an offset from p, so the coin moves with the
		// bounce, shifted 32*screenScale.x to the right.
		numEffectPos.x += p.x + 32 * DeviceInfo.screenScale.x;
		numEffectPos.y += p.y;
				
		GlPrimitives.setColor(gl, 0.69f, 1, .12f, alpha);
		coinTexture.drawScaled(gl, (int)numEffectPos.x, (int)numEffectPos.y,
				scale.x, scale.y);
		
		numEffectPos.x += 15 * DeviceInfo.screenScale.x;
	
		drawNumber(gl, number, numEffectPos, scale);
		// Reset to opaque white so later draws are not tinted.
		GlPrimitives.setColor(gl, 1, 1, 1, 1);
		
    }
	
	
    @Override
    public boolean update(float deltaTime) {
    	if(expAnim == null){
    		return true;
    	}    	
    	else if (!expAnim.isPlaying()){
    		return true;
    	}
    	
    	expAnim.update(deltaTime);

    	return false;
    }
	
    
    
}
