/*
 * Pops a number up from an actor and lets it fall back. launch picks a random sideways and upward
 * speed and a downward pull, update integrates them into an offset, and draw adds that offset to a
 * start point. The effect is done once the offset sinks below where it started.
 */
package com.lantenor.b.effect;

import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.math.MathUtil;
import com.lantenor.gfx.GlPrimitives;

import javax.microedition.khronos.opengles.GL10;

public class FloatingEffect {
	int number;
	CharacterModel actor;
	Vector2 velocity, gravity, offset, origin;
	public static final Vector2 UNSET_POS = new Vector2(-1, -1);
	
	public void launch(int num, CharacterModel actor, Vector2 origin, NumDirection dir) {
		if (actor == null) return;
		this.number = num;
		this.actor = actor;
		this.origin = new Vector2(origin.x, origin.y);
		// Only NUM_RIGHT flips the drift to negative x; NUM_LEFT and NUM_RANDOM keep it positive.
		float vx = MathUtil.randomFloat(30, 50);
		if (dir == NumDirection.NUM_RIGHT) {
			vx = -vx;
		}
		float vy = -MathUtil.randomFloat(250, 350);
		float gy = MathUtil.randomFloat(450, 600);
		gravity = new Vector2(0, gy);
		velocity = new Vector2(vx, vy);
		offset = new Vector2(0, 0);
	}
	
	
	public void draw(GL10 gl) {
    	if (actor == null) return;
    	
    	float nx = origin.x;
    	float ny = origin.y;
    	
    	if(nx == UNSET_POS.x && ny == UNSET_POS.y){
    		nx = actor.position.x - 20;
    		ny = actor.position.y - 40;    		
    	}
    	
    	nx += offset.x;
    	ny += offset.y;
    	//fade out while falling
    	float a = 1.0f;
    	if(velocity.y > 0) {
    		// Fades only while falling: at velocity.y 20 the alpha is 0.5, and at 10 or less it
    		// stays 1.
    		a = 10.0f/velocity.y;
    		if (a > 1) a = 1;
    	}
    	
    	GlPrimitives.setColor(gl, 1, 1, 1, a);
        if(actor.side == 1){
        	GlPrimitives.drawNumber(gl, number, nx, ny);
        }else{
        	GlPrimitives.drawNumberScaled(gl, number, nx, ny, 2);
        }
    	GlPrimitives.setColor(gl, 1, 1, 1, 1);
	}
	
	
    //returns true once the number has dropped below its starting height.
    public boolean update(float deltaTime) {
    	velocity.x += gravity.x * deltaTime;
    	velocity.y += gravity.y * deltaTime;
    	boolean wipe = false;
    	
    	
    	velocity.set(velocity.x, velocity.y);
    	float newOx = velocity.x * deltaTime + offset.x;
    	float newOy = velocity.y * deltaTime + offset.y;
    	// Velocity is updated before position; for example vy -300, gy 500 and delta 0.1 give vy
    	// -250 and offset.y -25.
    	offset.set(newOx, newOy);
    	if (offset.y > 0) {
    		wipe = true;
    	}
    	return wipe;
    }

}
