/*
 * Keeps the status effects of one character, at most one per kind; init must run first, since it
 * creates the list the other methods use.
 */
package com.lantenor.b.actor.ai;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class StatusEffectManager
{
	ArrayList statuses;
	CharacterModel owner;
	ArrayList pending = null;
	public void clear()
	{
		this.statuses.clear();
	}
	public void update(float dt)
	{
		// 可能是buff, debuff
		if (!owner.isDead())
		{
			StatusEffect effect = null;
			if (pending==null) {
				pending = new ArrayList();
			}
			// Expired effects are collected and removed after the loop, so removal does not shift
			// the indices being walked.
			pending.clear();
			for(int i=0;i<statuses.size();i++)
			{
				effect = (StatusEffect)statuses.get(i);
				effect.update(dt);
				if (!effect.alive)
				{
					pending.add(effect);
				}
			}
			for(int i=0;i<pending.size();i++)
			{
				statuses.remove(pending.get(i));
			}
			pending.clear();
			// Runs after all ticks, which may have lowered hp.
			this.owner.checkDeath();
		}	
	}
	public void add(int kind, int value, float duration)
	{
		// 一次只能一样
		StatusEffect effect = null;
		boolean found = false;
		for (int  i = 0; i < this.statuses.size(); i++) 
		{
			effect = (StatusEffect)this.statuses.get(i);
			if (effect.kind == kind)
			{
				found = true;
				break;
			}				
		}
		if (found)
		{
			// A same-kind effect is replaced, and the new effect's init reapplies the owner flags.
			this.statuses.remove(effect);
		}
		effect = new StatusEffect();
		effect.init(kind, value, duration, owner);
		this.statuses.add(effect);
	}
	public void init(CharacterModel model)
	{
		if (model!=null)
		{
			statuses = new ArrayList();
			owner = model;
		}		
	}
	public void draw(GL10 gl) 
	{
		StatusEffect effect;
		for (int i=0;i<this.statuses.size();i++) 
		{	
			effect =(StatusEffect)statuses.get(i);
			effect.draw(gl);
		}
	}
	/**
	 * Unlike clear, this first undoes each effect's owner flags.
	 */
	public void removeAll()
	{
		StatusEffect effect;
		for(int i=0;i<statuses.size();i++)
		{
			effect = (StatusEffect)statuses.get(i);
			effect.applyToOwner(false);
		}
		statuses.clear();
	}
}
