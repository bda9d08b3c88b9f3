/*
 * Flies an attack sprite from the owner along a closed-form path. execute picks the start point
 * and then either aims at the target (launch) or fires at a fixed angle (launchAtAngle); both
 * store the velocity in the inherited origin vector. Each tick, advance computes the position from
 * elapsed time, adding gravity for arrow and fall-down types, and turns the sprite toward its
 * direction of travel. isActive ends the flight on map collision, timeout, a hit when flags is not
 * 1, or leaving the view.
 */
package com.lantenor.attack;

import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.game.World;
import com.lantenor.gfx.Texture2D;
import com.lantenor.math.MathUtil;
import com.lantenor.sprite.FrameMark;
import com.lantenor.util.AssetUtil;

import javax.microedition.khronos.opengles.GL10;

public class ProjectileAttack extends BaseAttack {
	/**
	 * Vertical acceleration used by advance and launch; shared by all instances.
	 */
	static float gravity = 300.0f;
	public ProjectileType type;   //飞行轨迹	
	public Texture2D effect;	
	public Vector2 startPos;
	public Vector2 prevPos;
	public float elapsed;	 
	public float angle;
	public float speed;    //弹道飞行速度
	public boolean directed;       //是否按角度飞行
	public boolean moving;
	
	public ProjectileAttack() {
		super();
	}
	
	@Override
	public int execute() {
		if (owner == null
				|| attackData == null) {
			AssetUtil.log(String.format("Add attObj(%s) EAT_PROJECTILE, nil model or mountPoint",
					owner == null ? null : owner.name));
			return 3;
		}
		CharacterModel target = owner.target;
		// target is required
		if (target == null) {
			AssetUtil.log(String.format("Add attObj(%s) EAT_PROJECTILE, nil target", owner.name));
			return 3;
		}	
		
		// Only a positive duration makes the flight time out, and owners with job 1 never time
		// out.
		this.moving = duration > 0;
		if(owner.job == 1){
			this.moving = false;
		}
		
		Vector2 start = null;
		if (facing == 0) {
			start = new Vector2(owner.position.x + attackData.offsetY,
					owner.position.y + attackData.width);
		} else {
			start = new Vector2(owner.position.x - attackData.offsetY,
					owner.position.y + attackData.width);
		}

		if (this.directed) {
			setPositionVector(start);
			// Degrees with 90 added, negated for an owner facing 0. So height 0 fires at 90
			// degrees, velocity (speed, 0), or at -90 degrees, velocity (-speed, 0).
			float angle = attackData.height + 90;
			if(owner.facing == 0){
				angle = -angle;
			}
			launchAtAngle(angle, speed);
		}else{
			//投掷起点固定在 y=50
			if(attackType == 10){
				start.set(start.x, 50);
			}
			// The aim is spread by a random x offset from -40 to 40 and points half the target
			// sprite's height below its position.
			float x_offset = MathUtil.randomInt(-40, 40);
			if(target.position == null){
				return 3;
			}
			Vector2 end = new Vector2(target.position.x + x_offset, target.position.y - target.sprite.size.y / 2);
			
			setPositionVector(start);
			this.launch(end, speed);
			this.sprite.play();
		}
		return 1;
	}
	
	@Override
	public void update(float dt) {
		if(this.moving) this.duration -= dt;
		
		this.advance(dt);
		if (this.sprite != null) {			
			this.sprite.update(dt);
			this.sprite.rotation = (float) MathUtil.toDegrees(this.angle); 
			this.sprite.position.set(this.position.x, this.position.y);
		}
	}
	
	public void setPositionVector(Vector2 position) {
		float x = position.x;
		float y = position.y;

		this.startPos.set(x, y);
		this.prevPos.set(x, y);
		this.position.set(x, y);
	}

	/**
	 * The local duration is the flight time (distance over speed) and shadows the lifetime field.
	 * For arrows, the vertical speed is solved so that gravity lands the shot on the target: dx
	 * 300, dy 0 and speed 300 give T 1, vx 300, vy -150, and y at T = 150 - 150 = 0. A target at
	 * the start point gives T 0.
	 */
	public void launch(Vector2 target, float speed) {
		elapsed = 0;

		float dx = target.x - startPos.x;
		float dy = target.y - startPos.y;
		float duration = (float) Math.sqrt(dx * dx + dy * dy) / speed;
		origin.x = dx / duration;
		if (type == ProjectileType.P_TYPE_ARROW) {
			origin.y = (dy - 0.5f * gravity * duration * duration) / duration;
		} else {
			origin.y = dy / duration;
		}

		angle = (float) Math.atan2(dy, dx);

		advance(0);
	}
	
	
	/**
	 * The effect texture is drawn rotated about its own center before the sprite.
	 */
	public void draw(GL10 gl) {
		if (effect != null) {
			effect.drawTransformed(gl, (int)position.x, (int)position.y, 
					angle, 1, 1,
					0, 0,
					effect.getDisplayWidth(), effect.getDisplayHeight(), 
					0.5f * effect.getDisplayWidth(),
					0.5f * effect.getDisplayHeight(),
					false,
					false);
			
		}
		
		if (sprite != null) {
			sprite.position.set(this.position.x, this.position.y);
			sprite.rotation = (float) MathUtil.toDegrees(this.angle);
			sprite.drawAtDefaultSize(gl);
		}
	}
	/**
	 * Position is recomputed from elapsed time rather than accumulated. Angle follows the movement
	 * since the last call and is kept when nothing moved, which is why advance(0) after a launch
	 * leaves the launch angle.
	 */
	public void advance(float dt) {
		this.elapsed += dt;

		this.position.x = origin.x * elapsed + startPos.x;

		if (type == ProjectileType.P_TYPE_ARROW
				|| type == ProjectileType.P_TYPE_FALL_DOWN) {
			this.position.y = 0.5f * gravity * elapsed * elapsed + origin.y
					* elapsed + startPos.y;
		} else {
			this.position.y = origin.y * elapsed + startPos.y;
		}

		float dx = position.x - prevPos.x;
		float dy = position.y - prevPos.y;

		if (dx != 0 || dy != 0) {
			angle = (float) Math.atan2(dy, dx);
		}

		this.prevPos.set(position.x, position.y);
	}
	
	/**
	 * Sine goes to x and cosine to y, so angle 0 fires along +y.
	 */
	public void launchAtAngle(float angle, float speed) {
		this.elapsed = 0;

		double radians = MathUtil.toRadians(angle);
		origin.x = (float) (speed * Math.sin(radians));
		origin.y = (float) (speed * Math.cos(radians));

		this.angle = (float) radians;

		advance(0);
	}

	public boolean isActive() {
		if (sprite == null)
			return false;
		if (sprite.state == 4)
			return false;
		if (moving) {
			if (this.duration <= 0) {
				return false;
			}			
		}
		
		MapIconState cs = new MapIconState();
		// Hitting one of the collision phases ends the projectile. Types 8, 9, 10 and 14 on the
		// normal sprite first spawn an actor at the impact, with cs.tileTop as y.
		if (checkCollision(cs)) {
			// crash to the ground
			if (!useAltSprite && (attackType == 8
					|| attackType == 9
					|| attackType == 10
					|| attackType == 14)) {
				FrameMark mp = new FrameMark();
				mp.reset();
				mp.offsetY = (short)position.x;
				mp.width = (short)cs.tileTop;
				ActorManager.getInstance().createActor(owner, mp, true, true, new Vector2(position.x, cs.tileTop));  						
			}
			return false;
		}

		// A hit sets state 2, which ends the projectile unless flags is 1.
		if (flags != 1 && index == 2) {
			return false;
		}

		// arrows are kept even outside the map
		if (type == ProjectileType.P_TYPE_ARROW) {
			return true;
		}

		// Non-arrow projectiles end outside 0 to the view width and height.
		if (position.x < 0 || position.x > World.getInstance().tileMap.viewSize.width
				|| position.y < 0
				|| position.y > World.getInstance().tileMap.viewSize.height) {
			return false;
		}

		return true;
	}
	
	public void reset() {
		super.reset();
		
		this.type = ProjectileType.P_TYPE_ARROW;
		this.effect = null;
		this.sprite = null; 
		this.startPos = new Vector2();
		this.prevPos = new Vector2();
		this.elapsed = 0;
		this.angle = 0;
		this.speed = 300;
		this.origin = new Vector2(0, 0);
		this.directed = false;
	}
}
