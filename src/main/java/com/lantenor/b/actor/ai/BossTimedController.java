/*
 * Runs a boss that moves between an idle sub-state and four attack sub-states (2, 4, 5, 6) and
 * spawns adds on a timer and at hp thresholds. Each tick updateAi drains stateTimer, faster at low
 * hp, and either steps the current attack animation or, once the idle timer runs out, calls
 * loadMonsterFile. That calls updatePath, which calls chooseNextAttack to roll and record an
 * attack type, selects the matching AttackProp, and then maps the type to a sub-state. Sub-state 4
 * also pulls all three players toward x = 600 for its early frames. updateTimers calls
 * updateSpawns before the base timers; spawnMonster adds a monster only while
 * World.getDefaultValue() is below 20.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.effect.EffectManager;
import com.lantenor.b.effect.NumDirection;
import com.lantenor.game.World;
import com.lantenor.math.MathUtil;
import com.lantenor.util.SoundManager;

public class BossTimedController extends BossBase{
    /**
     * Seconds counted toward the next timed spawn; the count stops while the world is upgrading.
     */
    float attackTimer;
    /**
     * Props read by the id given to setMonsterProp and the next three ids, one for each attack
     * type.
     */
    AttackProp routeStart, routeMid, routeEnd, routeBoss;
    /**
     * Each flag makes its hp-threshold wave spawn at most once; setMonsterProp clears all of them.
     */
    boolean spawnedWaveOne, spawnedWaveTwo, spawnedWaveThree,spawnedWaveFour,spawnedWaveFive;

    @Override
    public void updateAi(float f)
    {
        float targetShift;
        int sx;
        Vector2 localPosition;
        // Captured before subState can change, so the pull check below uses the sub-state the tick
        // started in.
        int state = subState;//curr state
        
        reduceStateTimer(f);
        if (printPlayers())
        {  
            sx = sprite.getCurrentFrame();
            // A frame lower than the last one seen means the attack animation has wrapped, and the
            // boss returns to idle 0 with a fresh timer.
            if (sx < lastAttackCount)
            {
                subState = 0;
                lastAttackCount = -1;
                stateTimer = getAttackX();
            }
            else
            {
              // Only during frames below 17 of sub-state 4. Players move 2.5 * 160 = 400 units per
              // second, so a tick of f = 0.05 moves each one 20 units. A player standing exactly
              // at 600 moves right.
              if ((state == 4) && (sx < 17))
                {
                  // pull each player towards x = 600
                  targetShift = 2.5f * 160.0f * f;
                  
                  localPosition = World.getInstance().player1.position;
		  if (localPosition.x > 600.0f)
		      localPosition.x -= targetShift;
		  else
		      localPosition.x += targetShift;
                  World.getInstance().player1.setPositionVector(localPosition);
                  localPosition = World.getInstance().player2.position;
		  if (localPosition.x > 600.0f)
		      localPosition.x -= targetShift;
		  else
		      localPosition.x += targetShift;
                  World.getInstance().player2.setPositionVector(localPosition);
                  localPosition = World.getInstance().player3.position;
		  if (localPosition.x > 600.0f)
		      localPosition.x -= targetShift;
		  else
		      localPosition.x += targetShift;
                  World.getInstance().player3.setPositionVector(localPosition);
               }
               // lastAttackCount holds the last frame handled, so attack spawns run once per new
               // frame and not once per tick.
               if (lastAttackCount != sx)
               {
                  spawnFrameAttacks();
                  lastAttackCount = sx;
               }
            }
        }//END printPlayers() if
        else if (stateTimer <= 0.0f)
        {
           loadMonsterFile();
        }  
    }//END updateAi

    public void spawnMonster(int monsterID, Vector2 position) 
    {
        int id;
	// At 20 or more, the request is dropped and monsterIdCursor is not advanced.
	if (World.getInstance().getDefaultValue() < 20)
	{
	    id = World.getInstance().monsterIdCursor;
	    World.getInstance().addMonster(id, monsterID, position);
	    World.getInstance().monsterIdCursor = (1 + World.getInstance().monsterIdCursor);
	}
    }//END spawnMonster
    
    @Override
    public void showDamageNumber(int effectID, Vector2 position, boolean showOnLeft)
    {
        NumDirection num;
        // showOnLeft picks which side the floating damage number moves toward.
        if (showOnLeft) 
            num = NumDirection.NUM_LEFT;
        else
            num = NumDirection.NUM_RIGHT;
            
        EffectManager.getInstance().addFloatingEffectAt(effectID, this, position, num);
    }

    @Override
    public void setMonsterProp(AttackProp paramMonsterProp)
    {
        int tmpVar0;
        routeStart = paramMonsterProp;
        // routeMid, routeEnd and routeBoss use the three ids after the given prop's id.
        tmpVar0 = 1 + paramMonsterProp.id;
        routeMid = AttackManager.getInstance().getAttack(tmpVar0);
        tmpVar0 = 2 + paramMonsterProp.id;
        routeEnd = AttackManager.getInstance().getAttack(tmpVar0);
        routeBoss = AttackManager.getInstance().getAttack(tmpVar0+1);
        monsterProp = routeStart;
        // The boss starts on type 1 with the given prop, and all spawn state is reset, so a new
        // setup starts with no waves spawned.
        attackType = 1;
        spawnedWaveOne = false;
        spawnedWaveTwo = false;
        spawnedWaveThree = false;
        spawnedWaveFour = false;
        spawnedWaveFive = false;
        attackTimer = 0;
    }//END setMonsterProp

    @Override
    public boolean isInAttackRange(CharacterModel target)
    {
      // Every target counts as in attack range.
      return true;
    }

    @Override
    public void reduceStateTimer(float f)
    {
        // Below 10% hp the timer drains four times as fast, below 50% twice. For example, with
        // maxHp 2000 and hp 900, the drain is 2 * f.
        if (hp < maxHp * 0.1f)
            stateTimer -= (f * 4.0f);
        else if (hp < maxHp * 0.5f)
        {
            stateTimer -= (f * 2.0f);
        }
        else
            stateTimer -= f;
    }

    // Spawns a random add every 60 seconds, plus one wave per hp threshold.
    public void updateSpawns(float f)
    {
        int monsterIdx;
        float px0, py;
        float moveAmount;
        Vector2 localVector2 = new Vector2();
        // While the world is upgrading the timer holds still, so no timed spawn can fall due then.
        if ( ! World.getInstance().isUpgrading)
        {
            attackTimer += f;
        }
        // Fires after 60 counted seconds. The timer resets to 0, so any time past 60 is dropped.
        if (attackTimer/60.0f >= 1.0f)
            {
                attackTimer = 0;
                // A random monster id in the 107 to 115 range. Below half hp, a randomInt(1, 5)
                // result of 1 forces 115.
                monsterIdx = MathUtil.randomInt(107, 115);
                if (hp < maxHp * 0.5f && MathUtil.randomInt(1, 5) == 1)
                    monsterIdx = 115;
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                // Adds appear at y 0, at a random x between the boss's x and 280 past it. For
                // example, a boss at x 400 spawns between 400 and 680.
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(monsterIdx, localVector2);
            }
        // Wave thresholds are 80%, 65%, 50%, 30% and 15% of maxHp. Each flag is set before
        // spawning, so a wave whose adds the spawn cap drops is not tried again.
        if ((hp < maxHp * 0.8f) && (!spawnedWaveOne))
        {
	     spawnedWaveOne = true;
	     
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(107, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(107, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(108, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(108, localVector2);
        }
        // The second wave repeats the first: two 107 and two 108.
        if ((hp < maxHp * 0.65f) && (!spawnedWaveTwo))
        {
	     spawnedWaveTwo = true;
                px0 = position.x;
                py = 0.0f;
                localVector2.set(px0, py);// reutilizando var
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(107, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(107, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(108, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(108, localVector2);
        }
        // The third wave adds 109 and 110 to the two 107 and two 108, making six adds.
        if ((hp < maxHp * 0.5f) && (!spawnedWaveThree))
        { 
            spawnedWaveThree = true;
                px0 = position.x;
                py = 0.0f;
                localVector2.set(px0, py);// reutilizando var
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(107, localVector2);
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(107, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(108, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(108, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(109, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(110, localVector2);
        }
        // The fourth wave is two 111.
        if ((hp < maxHp * 0.3f) && (!spawnedWaveFour))
        {
                spawnedWaveFour = true;
                px0 = position.x;
                py = 0.0f;
                localVector2.set(px0, py);// reutilizando var
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(111, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(111, localVector2);
        }
        // The fifth wave is two 114.
        if ((hp < maxHp * 0.15f) && (!spawnedWaveFive))
        { 
            spawnedWaveFive = true;
                px0 = position.x;
                py = 0.0f;
                localVector2.set(px0, py);// reutilizando var
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(114, localVector2);
                
                px0 = position.x;
                py = 0.0f;
                moveAmount = 280;
                localVector2.set(MathUtil.randomFloat(0.0f, moveAmount) + px0, py);
                spawnMonster(114, localVector2);
        }
    }//END updateSpawns

    @Override
    public void loadMonsterFile()
    {
        // updatePath rolls the new attackType before the switch below. Types 1 to 4 map to
        // sub-states 2, 4, 5 and 6; for any other value subState is kept and its animation is
        // played again.
        updatePath();
        if (attackType == 1)
        {
            subState = 2;
        }
        else if (attackType == 2)
        {
            subState = 4;
        }
        else if (attackType == 3)
        {
            subState = 5;
        }
        else if (attackType == 4)
        {
            subState = 6;
        }
        sprite.playAnimation(subState,  false, 0);
    }//END loadMonsterFile    

    @Override
    public void updateTimers(float f) {
        // Spawns are checked each tick before the base class timers run.
        updateSpawns(f);
        super.updateTimers(f);
    }

    @Override
    public boolean printPlayers() {
        // These four sub-states are attacks; anything else is treated as idle and waits for
        // stateTimer.
        return (this.subState == 2) || (this.subState == 4) || (this.subState == 5) || (this.subState == 6);
    }

    @Override
    public void onAttackHit() {
        SoundManager.getInstance().playSoundById(25);
    }

    @Override
    public boolean isTargetInReach() {
        // Squared distance is compared with the squared reach of getAttackY, so no square root is
        // needed; target must not be null.
        float maxShift = getAttackY();
        float distX = this.target.position.x - this.position.x;
        float distY = this.target.position.y - this.position.y;
        return distX * distX + distY * distY <= maxShift * maxShift;
    }
        
    public void updatePath()
    {
        // Each call rolls and records a new attack, so calling updatePath twice in one turn would
        // add two history entries. looping is reset first, so only type 2 loops.
        chooseNextAttack();
        looping = false;
        if (attackType == 1)
        {
           monsterProp = routeStart;
        }
        else if (attackType == 2)
        {
           monsterProp = routeMid;
           looping = true;
        }
        else if (attackType == 3)
        {
           monsterProp = routeEnd;
        }
        else//attackType == 4
           monsterProp = routeBoss;
    }//END updatePath

  @Override
  public boolean isBlocked()
  {
    // Always reports blocked.
    return true;
  }
  
  public void chooseNextAttack()//next subState chosen
  {
      int repeatedAtk;
      // When both history entries match, the next type is forced to differ: a repeated 4 gives 2
      // and any other repeat gives 4. For example, history [1, 1] gives 4.
      repeatedAtk = getRepeatedAttack();
      if (repeatedAtk > 0)//same attack type across the whole history
      { 
          if (repeatedAtk == 4)
              attackType = 2;
          else
              attackType = 4;
          recordAttack(attackType);
      }
      else
      {
          // target is dereferenced here without a null check. A target whose index is 4 gets type
          // 4 when the roll is 1 and type 1 otherwise.
          if (target.index == 4)
          {
              if ( MathUtil.randomInt(1,3)==1)
                 attackType = 4;
              else
                 attackType = 1;
          } else {
              float dist = target.position.x - this.position.x;
              if (dist > 0.0f)//target is to the right of this
              {
                 // For a target to the right, rolls of 5 or more become type 2 and lower rolls are
                 // used as the type; for example, a roll of 3 gives type 3.
                 int processVal = MathUtil.randomInt(1, 7);
                 if (processVal >= 5)
                     attackType = 2;
                 else
                     attackType = processVal;
              }
              else if (dist < 200.0f)
              { 
                 // Here rolls of 5 or more become type 3, and lower rolls are used as the type.
                 int processVal = MathUtil.randomInt(1, 7);
                 if (processVal >= 5)
                     attackType = 3;
                 else
                     attackType = processVal;
             }
             else attackType = MathUtil.randomInt(1, 5);
          }
          // Recording after the choice lets the next getRepeatedAttack see this attack at index 0.
          recordAttack(attackType);//stores the attack in the history
      }
  }//END chooseNextAttack
}
