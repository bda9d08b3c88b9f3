/*
 * Owns every live AttackEffect in one shared list. spawn creates and starts an effect and plays
 * its configured sound, update advances all effects and prunes the finished ones, draw renders
 * what is left, and clear releases every sprite and empties the list.
 */
package com.lantenor.combat;

import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class AttackEffectManager {
	private AttackEffectManager() {
		effects = new ArrayList();
	}
	
	private static AttackEffectManager instance = null;
	
	public static AttackEffectManager getInstance() {
		if (instance == null) {
			instance = new AttackEffectManager();
		}
		return instance;
	}
	
	ArrayList effects;
	
	public void update(float dt) {
		ArrayList removeList = new ArrayList();
		// Finished effects are collected first and removed after the scan, so removing them never
		// shifts the indices the loop is walking.
		for (int i = 0; i < effects.size(); ++i) {
			AttackEffect effect = (AttackEffect)effects.get(i);
			if (null == effect) continue;
			
			effect.update(dt);
			
			if (!effect.active) {
				removeList.add(effect);
				continue;
			}
		}
		
		for (int i = 0; i < removeList.size(); ++i) {
			AttackEffect effect = (AttackEffect)removeList.get(i);
			effects.remove(effect);
		}
		removeList.clear();
	}
	
	/**
	 * The effect is added even if init rejected its arguments; the next update removes it.
	 */
	public void spawn(CharacterModel attacker, CharacterModel defender, int facing, Vector2 pos, int attackEffect) {
		AttackEffect effect = new AttackEffect();
		effect.init(attacker, defender, facing, pos, attackEffect);
		effects.add(effect);
		
		// play sound
		{
			// The sound id is looked up by the same effect number; only ids above zero are played.
			int soundid = SoundManager.getInstance().getConfigSoundId(attackEffect);
			if (soundid > 0) {
				SoundManager.getInstance().playSoundById(soundid);
			}
		}
	}
	
	public void draw(GL10 gl) {
		if (null == effects) return;
		
		for (int i = 0; i < effects.size(); ++i) {
			AttackEffect effect = (AttackEffect)effects.get(i);
			effect.draw(gl);
		}
	}
	
	/**
	 * Releases each sprite before dropping the references, so their sprite data is freed and not
	 * just dereferenced.
	 */
	public void clear() {
		if (null == effects) return;
		
		for (int i = 0; i < effects.size(); ++i) {
			AttackEffect effect = (AttackEffect)effects.get(i);
			if (effect != null) {
				effect.release();
			}
		}
		effects.clear();
	}
}
