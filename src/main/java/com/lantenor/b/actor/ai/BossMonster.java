/*
 * Drives a boss that idles in subState 0 until its state timer runs out, then picks one of four
 * attack patterns and plays the matching attack animation. While an attack subState is active,
 * updateAi watches the frame index: each new frame fires that frame's marks as attacks, and a drop
 * in the index means the animation wrapped, which returns the boss to idle with a fresh timer.
 * Pattern 4 is a multi-step sequence over subStates 6 to 8, run by updateAttackState, which may
 * teleport the boss or show a second sprite at a target point and fire attacks from it.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.math.MathUtil;
import com.lantenor.sprite.FrameMark;
import com.lantenor.sprite.Sprite;
import com.lantenor.game.World;
import com.lantenor.b.actor.MonsterData;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.actor.Vector2;
import com.lantenor.attack.ActorManager;
import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.combat.AttackEffectManager;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BossMonster extends BossBase
{
	AttackProp patternOne;
	AttackProp patternTwo;
	public AttackProp patternThree;
	AttackProp patternFour;
	int attackMode;
	/**
	 * Second sprite that attack mode 3 shows at the target point and fires attacks from.
	 */
	Sprite sprite2;
	Vector2 savedPosition;
	/**
	 * Counts down once per attack choice; when it drops below zero, pattern 4 is forced, so
	 * starting at 3 the fourth choice is the first forced one.
	 */
	int cooldown;
	boolean attackQueued;
	@Override
	public void getInstance()
	{
		String path = String.format("spr/npc_%d.spr", 11008);
		sprite2 = new Sprite();
		sprite2.load(path);
		savedPosition = new Vector2(0,0);
		this.cooldown = 3;
		this.attackMode = 0;
		super.getInstance();
	}
	@Override
	public void updateAi(float dt)
	{
		this.reduceStateTimer(dt);
		// Attack subStates are 2, 4, 5 and 6 to 8; a new attack starts only outside them, once the
		// timer is used up.
		if (this.printPlayers())
		{
			if (subState == 2 || subState == 4 ||
				subState == 5)
			{
				int frameIndex = sprite.getFrameIndex();
				// A frame index below the last handled one means the animation looped back, so the
				// attack is over.
				boolean reset = frameIndex<lastAttackCount;
				if (reset)
				{
					subState = 0;
					sprite.playAnimation(subState);
					lastAttackCount = -1;	// 和初始值同步
					this.stateTimer = this.getAttackX();
				}
				else if (lastAttackCount != frameIndex)
				{
					this.fireFrameEvents(sprite);
					this.lastAttackCount = frameIndex;
				}							
			}
			else if (subState>=6 && subState<=8)
			{
				this.updateAttackState();
			}
		}
		else if (this.stateTimer <=0)
		{
			this.loadMonsterFile();
		}
	}
	// Monster的信息
	@Override
	public void queueMonsterAttacks(int count, int start)
	{
		int power, range;
		MonsterData data;
		// Reads count monsters from consecutive ids, as every boss does.
		super.queueMonsterAttacks(count, start);
				
		// 在增添boss自己的技能
				data = RoleDataManager.getInstance().getMonster(10001);
				if (data==null)
				{
					AssetUtil.log(String.format("Set boss monster attack, nil monsterData, monsterID=%d", 10001));
				}
				else {					
						power = data.attack;
						range = data.range;
						String powerText = String.format("%d", power);
						attackPowers.add(powerText);
						String rangeText = String.format("%d",range);
						attackRanges.add(rangeText);
				}			
	}
	@Override
	public void setMonsterProp(AttackProp prop) 
	{
		this.patternOne = prop;
		// Patterns 2 and 3 are the props with the next two consecutive ids; pattern 4 is always
		// prop 10001.
		int prop_id = prop.id+1;
		this.patternTwo = AttackManager.getInstance().getAttack(prop_id);
		this.patternThree = AttackManager.getInstance().getAttack(prop_id+1);			
		this.patternFour = AttackManager.getInstance().getAttack(10001);
		
		this.monsterProp = this.patternOne;
		this.attackType = 1;
	}
	
	// 攻击特效的的参考-----------------------------
	public void fireFrameEvents(Sprite sprite)
	{ 
		ArrayList marks = sprite.getPoints();
		if (marks !=null) {
			// For prop types 1 and 3, a param above 1 caps how many type-0 marks spawn attacks;
			// for example, param 3.0 stops after the third, otherwise the first mark ends the
			// loop.
			int count = 1;
			if ((this.monsterProp.type == 3 ||
					this.monsterProp.type == 1) && this.monsterProp.param>1.0f)
			{
				count = (int)this.monsterProp.param;
			}
			for(int i=0;i<marks.size();i++)
			{
				FrameMark mark = (FrameMark)marks.get(i);
				if (mark.type==0)
				{						
					// Type 2 sets frozenTimer from param and still falls through to spawning an
					// attack below.
					if (this.monsterProp.type==2)
					{
						this.frozenTimer = monsterProp.param;
					}
					if (this.monsterProp.type==6)
					{
						if (this.target!=null)
						{
							Vector2 src;
							// Hits the target directly instead of spawning an attack actor.
							src = new Vector2(this.target.position.x, this.target.position.y-this.target.sprite.size.y/2);
							int effId = this.attacking ? this.monsterProp.specialCollisionSpriteId : this.monsterProp.collisionSpriteId;
							this.target.takeAttack(this, src, this.attacking, false);
							AttackEffectManager.getInstance().spawn(this, this.target, this.facing, src, effId);
						}
					}
					else if (this.monsterProp.type!=8 &&
							this.monsterProp.type!=9 &&
							this.monsterProp.type!=10 &&
							this.monsterProp.type!=14)
					{
						if (sprite!=sprite2)
						{
							ActorManager.getInstance().createActor(this, mark, this.attacking);
						}
						else {
							// Attacks from the second sprite use a copy of the mark whose offsetY
							// holds the horizontal distance from the boss to that sprite, signed
							// by facing; for example, facing 0 with the boss at x 400 and the
							// sprite at x 250 gives 150.
							FrameMark mark2 =new FrameMark();
							mark2.reset();
							mark2.width = mark.width;
							mark2.type = mark.type;								
							mark2.offsetX = mark.offsetX;
							Vector2 src = this.position;
							Vector2 mkDst = this.sprite2.position;
							if (this.facing==0)
							{									
								mark2.offsetY = (short)(src.x-mkDst.x);								
							}
							else {
								mark2.offsetY = (short)(mkDst.x-src.x);
							}
							// 以分身的位置为准，暂时反转朝向来生成攻击
							int saveface = this.facing;
							this.facing = 1 - this.facing;
							ActorManager.getInstance().createActor(this, mark2, this.attacking);
							this.facing  =saveface;
						}
						// 如果属性満足的话可以直接退出
						if (this.monsterProp.type==3 ||
								this.monsterProp.type==1)
						{
							count--;
							if (count<=0)
							{
								return;
							}								
						}
					}
					else {
						// Types 8, 9, 10 and 14 spawn with attacking forced to false and ignore
						// the count limit.
						ActorManager.getInstance().createActor(this, mark, false);
					}	
				}
			}					
		}								
	}	
	@Override
	public void draw(GL10 gl)
	{
		super.draw(gl);
		// 在画一层
		if (sprite2!=null)
		{
			if (sprite2.isPlaying())
			{					
				sprite2.drawAtDefaultSize(gl);
			}
		}
	}
	// 特殊的计算
	public Vector2 computeTargetPoint()
	{
		float x1, y1;							
		x1 = this.position.x; y1 = this.position.y;
		// Records the position that mode 2 returns to in subState 8 (a copy: position moves).
		savedPosition = new Vector2(this.position.x, this.position.y);
		// The point lies getAttackY ahead in the facing direction (facing 0 is +x) and is clamped
		// so half the sprite width stays in view; for example, x 100, distance 200 and facing 1
		// give -100, which is clamped up to half the sprite width.
		float dx = this.getAttackY();
		if (this.facing==0)
		{
			x1 = x1 + dx;	
		}
		else {
			x1 = x1 - dx;	
		}

		x1 = MathUtil.clampFloat(this.sprite.size.x*0.5f,World.getInstance().tileMap.viewSize.width-this.sprite.size.x*0.5f,x1);
		return new Vector2(x1,y1);
	}
	@Override
	public void reduceStateTimer(float dt)
	{
		// Below half hp the timer runs twice as fast, and below a tenth four times; for example,
		// hp 80 of 1000 subtracts dt*4.
		if (this.hp<this.maxHp*0.5f)
		{
			if (this.hp<this.maxHp*0.1f)
			{
				this.stateTimer -= dt*4;
			}
			else {
				this.stateTimer -= dt*2;
			}
		}
		else {
			this.stateTimer -= dt;
		}
	}
	@Override
	public void loadMonsterFile()
	{
		this.selectPattern();
		this.attackQueued = false;	
		if (this.attackType==1)
		{
			this.subState = 2;
			this.attackQueued = false;
		}
		else {
			if (this.attackType==2)
			{					
				this.subState = 4;
			}
			else {
				if (this.attackType==3)
				{
					this.subState = 5;					
				}
				else {
					this.subState = 6;
					this.attackQueued = false;
					this.sprite.playAnimation(this.subState, false, 7);
					return;
				}					
			}					
		}
		this.sprite.playAnimation(this.subState,false,0);
	}	
	@Override
	public void updateTimers(float dt)
	{
		super.updateTimers(dt);
		if (this.sprite2!=null) 
		{
			if (this.sprite2.isPlaying())
			{
				this.sprite2.update(dt);
			}
		}
	}
	@Override
	public boolean printPlayers()
	{
		return (this.subState==2 ||
		this.subState == 4 ||
			this.subState==5 ||
			(this.subState>=6 && this.subState<=8));			
	}
	@Override
	public void onAttackHit()
	{
		
		SoundManager.getInstance().playSoundById(21);
	}
	@Override
	public boolean isTargetInReach() {
		float dx = this.getAttackY();
		float dy = this.target.position.x - this.position.x;
		float dz = this.target.position.y - this.position.y;
		return ((dy*dy+dz*dz)<=dx*dx);
		 
	}
	//-----boss专属的-----------------------------------------------------------------------
	public void selectPattern()
	{
		chooseNextAttack();
		if (this.attackType==1)
		{
			this.monsterProp = this.patternOne;
		}
		else if (this.attackType==2)
		{				
			this.monsterProp = this.patternTwo;
		}
		else if (this.attackType==3)
		{
			this.monsterProp = this.patternThree;
		}	
		else
		{	
			this.monsterProp = this.patternFour;
		}
	}
	public void chooseNextAttack()
	{
		this.cooldown--;
		if (this.cooldown<0)
		{
			// The forced pattern 4 resets the cooldown from randomInt(3, 6) and picks its attack
			// mode at random.
			cooldown = MathUtil.randomInt(3, 6);
			this.attackType = 4;
			this.attackMode = MathUtil.randomInt(1, 4);
			this.recordAttack(this.attackType);
		}
		else {
			int last_moves;
			last_moves = this.getRepeatedAttack();
			if (last_moves>0)
			{
				// 不要连着放一样的法术
				int moves =  MathUtil.randomInt(1, 4);
				if (moves==last_moves)
				{
					// A roll equal to the repeated type moves up one, wrapping 4 to 1; for
					// example, last 2 and roll 2 give 3.
					moves = last_moves + 1;
					if (last_moves>=4)
					{
						moves = 1;
					}
				}
				this.attackType = moves;
				this.recordAttack(this.attackType);
				return;
			}
			int default_value;
			float weat_agi;
			// Otherwise the world's getDefaultValue decides: below 6, rolls above 3 fold into type
			// 3; at 18 or more, the roll 1 to 3 is used directly; in between, the choice depends
			// on the target.
			default_value =  World.getInstance().getDefaultValue();
			if (default_value< 6)
			{
				int room = 5;
				int selected = MathUtil.randomInt(1, room);
				if (selected>3)
				{
					this.attackType = 3;
				}
				else {
					this.attackType = selected;
				}
			}
			else if (default_value>=18)
			{
				int selected = MathUtil.randomInt(1,3);					
				this.attackType = selected;
			}
			else {
				// 根据目标的职业和距离选择攻击
				if (this.target.index==4)
				{
					int room = 6;
					int select = MathUtil.randomInt(1, room);
					
					if (select>3)
					{
						this.attackType = 2;
					}
					else {
						this.attackType = select;
					}									
				}
				else {					
					// For other target indexes, horizontal distance decides: under 300, high rolls
					// become type 1 and the rest keep their roll; at 300 or more, only types 1 or
					// 2 result.
					weat_agi = Math.abs((this.target.position.x-this.position.x));
					if (weat_agi<300)
					{
						int room = 6;
						int select = MathUtil.randomInt(1, room);
						if (select>3)
						{
							this.attackType = 1;
						}
						else {
							this.attackType = select;
						}
					}
					else {
						int room = 6;
						int select = MathUtil.randomInt(1, room);
						if (select>3)
						{
							this.attackType = 1;
						}
						else {
							this.attackType = 2;
						}
					}		
				}		
			}			
			this.recordAttack(this.attackType);
		}				
	}
	public void updateAttackState()
	{
		int frameIndex = sprite.getFrameIndex();
		boolean reset = frameIndex<lastAttackCount;
		boolean endState = false;
		if (reset)
		{
			// The point is computed, and the current position saved, before facing changes, so it
			// lies in the direction the boss faced.
			if (this.subState==6)
			{
				Vector2 dst = computeTargetPoint();
				this.subState = 7;
				sprite.playAnimation(this.subState);
				lastAttackCount = -1;	// 和初始值同步
				// Modes 1 and 2 turn the boss around and teleport it to the point, so it then
				// faces back toward where it stood.
				if (this.attackMode==1 ||
						this.attackMode==2)
				{
					if (this.facing==0)
					{
						this.setFacing(1);
					}
					else {
						this.setFacing(0);
					}	
					this.setPositionVector(dst);
				}
				else if (this.attackMode==3)
				{
					// Mode 3 leaves the boss in place and plays the second sprite's animation 7 at
					// the point, flipped horizontally when the boss faces 0.
					sprite2.play();
					sprite2.playAnimation(7);
					sprite2.position = dst;
					if (this.facing==0)
					{
						sprite2.setFlipX(true);
					}
					else {
						sprite2.setFlipX(false);
					}
				}
			}
			else if (this.subState==7)
			{
				// When subState 7 ends, mode 1 is done, mode 2 goes on to the return step in
				// subState 8, and mode 3 plays the second sprite's animation 8 once and ends.
				if (this.attackMode==1)
				{
					endState = true;
				}
				else if (this.attackMode==2)
				{
					this.subState = 8;
					sprite.playAnimation(this.subState);
					lastAttackCount = -1;
				}
				else if (this.attackMode==3)
				{
					sprite2.playAnimation(8);
					sprite2.loop = false;
					endState = true;
				}
			}
			else if (this.subState==8)
			{
				// Mode 2 turns back and returns to the position saved by computeTargetPoint.
				if (this.attackMode==2)
				{
					if (this.facing==0)
					{
						this.setFacing(1);
					}
					else {
						this.setFacing(0);
					}	
					this.setPositionVector(this.savedPosition);
					endState = true;
				}
			}
			if (endState)
			{
				this.subState = 0;
				sprite.playAnimation(this.subState);
				lastAttackCount = -1;	// 和初始值同步
				this.stateTimer = this.getAttackX();
			}
		}
		else {	
			
			if (lastAttackCount != frameIndex)
			{
				fireFrameEvents(sprite);					
				if (this.subState==7) 
				{
					if (this.attackMode==3)
					{
						this.fireFrameEvents(sprite2);
					}
				}
				this.lastAttackCount = frameIndex;
			}							
		} 
	}
}
