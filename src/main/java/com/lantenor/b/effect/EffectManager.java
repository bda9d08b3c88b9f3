/*
 * Keeps one shared list of active gain and number effects and drives their lifetime. The add
 * methods build an effect, set it up from an actor and a value, and append it; update advances
 * every effect and drops those that report finished; draw renders the list in insertion order, so
 * later effects paint over earlier ones.
 */
package com.lantenor.b.effect;

import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class EffectManager {
	    /**
	     * Created lazily by getInstance, with no synchronization.
	     */
	    private static EffectManager instance = null;	
	    ArrayList effects;
	    /**
	     * Scratch list reused by update each frame; created lazily and emptied before and after
	     * use.
	     */
	    ArrayList finishedEffects;
	    
	    private EffectManager(){
	    	effects = new ArrayList();
	    }
	    public static EffectManager getInstance(){		    			
            if (instance == null){	
            	instance = new EffectManager();
            }	
		    return instance;	
	   }	  
	    
	    
	    public void update(float delta) {
	    	if (finishedEffects == null) {
	    		finishedEffects = new ArrayList();
	    	}
	    	finishedEffects.clear();
	    	for (int i = 0; i < effects.size(); ++i) {
	    		FloatingEffect effect = (FloatingEffect) effects.get(i);
	    		if (effect != null) {
	    			boolean finished = effect.update(delta);
	    			//'finish' means that we should wipe it.
	    			if (finished) {
	    				finishedEffects.add(effect);
	    			}
	    		}
	    	}
	    	// Removal waits until the scan is done, because removing inside the index loop above
	    	// would shift the next effect into the current slot and skip its update.
	    	for (int i = 0; i < finishedEffects.size(); ++i) {
	    		FloatingEffect effect = (FloatingEffect) finishedEffects.get(i);
	    		effects.remove(effect);
	    	}
	    	finishedEffects.clear();
	    }
	    
        public void addExpGain(int num, CharacterModel actor){    				    
    		    ExpGainEffect effect = new ExpGainEffect();
    		    effect.setupExp(num, actor);		    
    		    effects.add(effect);	    	
	    }
        
        public void addFloatingEffectAt(int num, CharacterModel actor, Vector2 origin, NumDirection dir) {
    		    FloatingEffect effect = new FloatingEffect();
    		    effect.launch(num, actor, origin, dir);    		    
    		    effects.add(effect);
    	}
        
        public void addFloatingEffect(int num, CharacterModel actor, NumDirection dir) {
    		    // UNSET_POS makes FloatingEffect.draw anchor to the actor's current position each
    		    // frame instead of a fixed point.
    		    addFloatingEffectAt(num, actor, FloatingEffect.UNSET_POS, dir);
        }
	    
        
	    public void draw(GL10 gl){
	    	if (effects == null) return;
	    	for (int i = 0; i < effects.size(); ++i) {
	    		FloatingEffect effect = (FloatingEffect) effects.get(i);
	    		effect.draw(gl);
	    	}
	    }
	    
	    
		public void clear() {
			if (this.effects != null) {
				effects.clear();
			}
		}

		public void addItemGain(int num, CharacterModel actor) {	
   				    
		    ItemGainEffect effect = new ItemGainEffect();
		    effect.setupItem(num, actor);		    
		    effects.add(effect);
		    
		}

}
