/*
 * A timed status on one character. init applies its flag or slow to the owner and loads a
 * kind-specific sprite. update counts down the duration and ticks damage for kinds 3 and 4. When
 * time runs out, it undoes the flags and clears alive.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.sprite.Sprite;
import com.lantenor.b.effect.EffectManager;
import com.lantenor.b.effect.NumDirection;
import com.lantenor.util.AssetUtil;

import javax.microedition.khronos.opengles.GL10;

public class StatusEffect
{
	int kind;
	int value;
	float remaining;
	float tickTimer;
	boolean alive;
	CharacterModel owner;
	Sprite sprite;
	public static String spritePath( int status)
	{
		if (status==1)
		{
			return "spr/eff_20011.spr";
		}
		else if (status==2)
		{
			return "spr/eff_20012.spr";
		}
		else if (status==3)
		{
			return "spr/eff_20013.spr";
		}
		else if (status==4)
		{
			return "spr/eff_20010.spr";
		}			
		return null;
	}
	public void update(float dt)
	{
		remaining -= dt;
		if (this.kind==3 || this.kind==4)
		{
			// 每0.5秒fire一次
			tickTimer += dt;
			// Damage fires when the accumulator passes 0.5 s and then restarts from zero; with dt
			// 0.2, that is every third update.
			if (tickTimer>0.5f)
			{
				tickTimer = 0;
				owner.addHp(-this.value);	
				// 作一个特效
				EffectManager.getInstance().addFloatingEffect(this.value, this.owner, NumDirection.NUM_RANDOM);
			}
		}
		if (remaining<=0)
		{
			this.applyToOwner(false);
			this.alive = false;
		}
		if (sprite!=null)
		{
			sprite.position = owner.position;
			sprite.update(dt);
		}
	}
	public void init(int kind, int value, float duration, CharacterModel owner)
	{
		// A null owner leaves the effect uninitialised, with alive still false.
		if (owner!=null)
		{
			this.kind = kind;
			this.value = value;
			this.remaining = duration;
			this.alive = true;
			this.owner = owner;
			applyToOwner(true);
			String path = spritePath(this.kind);
			if (path!=null)
			{
				Sprite spr = new Sprite();
				spr.load(path);
				sprite = spr;
				AssetUtil.logVerbose("ExtraStatus init: init sprite");
			}			
		}			
	}
	public void draw(GL10 gl)
	{
		if (this.sprite!=null)
		{
			this.sprite.drawAtDefaultSize(gl);
		}
	}
	public void applyToOwner(boolean add)
	{
		if (this.kind==1)
		{			
			owner.invulnerable = add;
		}
		else if (this.kind==2)
		{
			owner.slowed = add;
			if (add)
			{
				// A value of 30 gives slowScale 0.7; values above 100 would go negative and are
				// set to 0.01 instead.
				float factor = this.value/100.0f;
				owner.slowScale = 1-factor;
				if (owner.slowScale<0.0f)
				{
					owner.slowScale = 0.01f;
				}
			}
			else {
				owner.slowScale = 1.0f;
			}		
		}
	}
}
