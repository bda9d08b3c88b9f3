/*
 * Runs a boss through numbered sub-states, five attack types and three waves of adds. Each tick
 * updateAi drains stateTimer through reduceStateTimer, which drains faster at low hp. While
 * printPlayers reports an attack sub-state, updateAi steps that attack's animation. In idle it
 * calls loadMonsterFile once the timer reaches zero; loadMonsterFile uses chooseAttack and
 * updatePath to pick attackType and the matching AttackProp, then starts a sub-state. Every
 * animation step compares sprite.getCurrentFrame() with lastAttackCount: a lower frame means the
 * animation wrapped. Each sub-state change resets lastAttackCount to -1 so the first frame counts
 * as new.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.b.actor.MonsterData;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.actor.Vector2;
import com.lantenor.game.World;
import com.lantenor.math.MathUtil;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.SoundManager;

public class BossSweepController extends BossBase
{
  /**
   * The attack props that updatePath copies into monsterProp, one for each attack type: 1, 2, 3,
   * 4, then any other value.
   */
  AttackProp routeStart, routeMid, routeEnd, routeLeftBoss, routeRightBoss;
  /**
   * Set once when the matching hp threshold in updateTimers is crossed, so each wave spawns at
   * most once.
   */
  boolean spawnedWaveOne, spawnedWaveTwo, spawnedWaveThree;
  /**
   * Number of 11-12-13 slide loops left in an attack of type 4; updatePath sets it to a fresh
   * random value for each one.
   */
  int remainingAttacks;
  
  @Override
  public void getInstance()
  {
    super.getInstance();
    
    spawnedWaveOne = false;
    spawnedWaveTwo = false;
    spawnedWaveThree = false;
    remainingAttacks = 1;
  }
  
  @Override
  public void updateAi(float f)
  {
    // Captured before any branch changes subState, so each branch below acts on the sub-state the
    // tick started in.
    int prevState = subState;//this is the CURRENT state
    int sx;
    reduceStateTimer(f);
    
    // True for sub-states 2 and 4 through 14; 0 and 1 are idle, so only then can the timer start a
    // new attack.
    if (printPlayers())
    {
        if (prevState == 2 || prevState == 7 || prevState == 14)
        {
            sx = sprite.getCurrentFrame();
            // A frame lower than the last one seen means the single-part attack has wrapped. For
            // example, after frames 0 to 5, a read of 0 is below 5, so the boss goes back to idle
            // 0 with a fresh timer.
            if (sx < lastAttackCount)
            {
                subState = 0;
                sprite.setAnimation(subState);
                lastAttackCount = -1;
                stateTimer = getAttackX();
            }
            else if (lastAttackCount != sx)
            {
                // Comparing with lastAttackCount first makes spawnFrameAttacks run once per new frame, not
                // once per update.
                spawnFrameAttacks();
                lastAttackCount = sx;
            }
        }
        else if (prevState>=4 && prevState<=6)
        {
            // Sub-states 4 to 6 make up the attack of type 2: wind-up, slide, recovery.
            updateMoveAttack(f);
        }
        else if (prevState>=8 && prevState<=13)
        {
            // Sub-states 8 to 13 make up the attack of type 4, whose slides repeat
            // remainingAttacks times.
            updateAttackSequence(f);
        }
    }
    else if (stateTimer <= 0.0f)
        loadMonsterFile();
  }//END updateAi
  
  @Override
  public void queueMonsterAttacks(int count, int monsterId)
  {
    // getValueMonster reads index attackType - 1. For example, with count 3, types 1 to 3 use the
    // queued ids, type 4 uses 10002 at index 3 and type 5 uses 10003 at index 4.
    super.queueMonsterAttacks(count, monsterId);
    // The data of 10002 and 10003 is appended after the count entries. 10003 is read only when 10002
    // exists, so the power and range lists always grow together.
    MonsterData localMonsterData = RoleDataManager.getInstance().getMonster(10002);
    if (localMonsterData == null)
      AssetUtil.log(String.format("Set boss monster attack, nil monsterData, monsterID=%d", 10002));
    else
    {
      String str1 = String.format("%d", localMonsterData.attack);
      String str2 = String.format("%d", localMonsterData.range);
      attackPowers.add(str1);
      attackRanges.add(str2);
      localMonsterData = RoleDataManager.getInstance().getMonster(10003);
      if (localMonsterData == null)
        AssetUtil.log(String.format("Set boss monster attack, nil monsterData, monsterID=%d", 10003));
      else
      {
        str1 = String.format("%d", localMonsterData.attack);
        str2 = String.format("%d", localMonsterData.range);
        attackPowers.add(str1);
        attackRanges.add(str2);
      }
    }
  }//END queueMonsterAttacks
  
  @Override
  public void setMonsterProp(AttackProp paramMonsterProp)
  {
    routeStart = paramMonsterProp;
    // The three props are read by consecutive ids after the given one, and the last two by fixed
    // ids.
    routeMid = AttackManager.getInstance().getAttack(1 + paramMonsterProp.id);
    routeEnd = AttackManager.getInstance().getAttack(2 + paramMonsterProp.id);
    routeLeftBoss = AttackManager.getInstance().getAttack(10002);
    routeRightBoss = AttackManager.getInstance().getAttack(10003);
    // Starts as type 2, so updatePath sets monsterProp to routeMid with looping on.
    attackType = 2;
    updatePath();
  }//END setMonsterProp
  
  @Override
  public void reduceStateTimer(float f)
  {
    // Below 10% hp the timer drains four times as fast, below 50% twice. For example, with maxHp
    // 1000 and hp 80, a tick of f = 0.05 removes 0.2.
    if (hp < maxHp * 0.1f)
      stateTimer -= (f * 4.0f);
    else if (hp < maxHp * 0.5f)
    {
      stateTimer -= (f * 2.0f);
    }
    else
      stateTimer -= f;
  }
  
  public void updateMoveAttack(float f)
  {
    float maxPos, px0, py;
    float moveAmount;
    int flag ;
    int state = subState;
    
    // Sub-state 5 moves monsterProp.speed units per second along the facing direction. The move is
    // clamped to 50 units from each border, and the slide ends only there, not on a wrap.
    if (state == 5)
    {
      px0 = position.x;
      py = position.y;
      moveAmount = monsterProp.speed;
      if (facing == 0)
         px0 = px0 + moveAmount*f;
      else
         px0 = px0 - moveAmount*f;
      maxPos = World.getInstance().tileMap.viewSize.width - 50.0f;
      if (px0 <= 50.0f)//reach left border
          px0 = 50.0f;
      else if (px0 >= maxPos)//reach right border
          px0 = maxPos;
      setPosition(px0, py);
      // The exact float comparison works because the clamp above assigns the border value itself.
      if ((px0 == 50.0f) || (px0 == maxPos))
      {
         // The slide ends here and returns before the frame check, so recovery sub-state 6 starts
         // from lastAttackCount -1.
         subState = 6;
         sprite.playAnimation(subState, false, 0);
         lastAttackCount = -1;
         return;
      }
    }
    
    flag = sprite.getCurrentFrame();
    if (flag < lastAttackCount)//animation has wrapped around
    {
      // Turning at a border before the slide keeps the boss from sliding into the wall it stands
      // beside.
      if (state == 4)
      {
        subState = 5;
        sprite.setAnimation(subState);
        lastAttackCount = -1;
        checkEdgeTurn();
        return;
      }
      if (state == 6)
      {
        subState = 0;
        sprite.setAnimation(subState);
        lastAttackCount = -1;
        stateTimer = getAttackX();
        return;
      }
    }
    
    if (lastAttackCount != flag)
    {
      spawnFrameAttacks();
      lastAttackCount = flag;
    }
  }//END updateMoveAttack
  
  @Override
  public void loadMonsterFile()
  {
    // chooseAttack must run first, so updatePath selects the prop for the new type and, for type
    // 4, resets remainingAttacks.
    chooseAttack();
    updatePath();
    // Types map to sub-states 1 to 2, 2 to 4, 3 to 7, 4 to 8, and any other value to 14.
    if (attackType == 1)
      subState = 2;
    else if (attackType == 2)
    {
        subState = 4;
        sprite.playAnimation(subState, false, 5);
        return;
    }
    else if (attackType == 3)
      subState = 7;
    else if (attackType == 4)
    {
        subState = 8;
        sprite.playAnimation(subState, false, 11);
        return;
    }
    else
        subState = 14;
    
    sprite.playAnimation(subState,  false, 0);
  }//END loadMonsterFile
  
  public void updateAttackSequence(float f)
  {
    float maxPos, px, py;
    float moveAmount;
    int flag;
    int state = subState;
    
    // Sub-state 12 slides just as sub-state 5 does, and on reaching a border it starts recovery
    // sub-state 13.
    if (state == 12)//we are sliding to the edge of the map
    {
      px = position.x;
      py = position.y;
      moveAmount = monsterProp.speed;
      if (facing == 0)
          px = px + moveAmount*f;
      else
         px = px - moveAmount*f;
      maxPos = World.getInstance().tileMap.viewSize.width - 50.0f;
      if (px <= 50.0f)//reach left border
          px = 50.0f;
      else if (px >= maxPos)//reach right border
          px = maxPos;
      setPosition(px, py);
      if ((px == 50.0f) || (px == maxPos))
      {
         subState = 13;
         sprite.setAnimation(subState);
         lastAttackCount = -1;
         return;
      }
    }
        
    flag = sprite.getCurrentFrame();
    if (flag < lastAttackCount)//animation has wrapped around
    {
      // The chain on wraps runs 8 to 11 to 12, and then after 13 back to 11 while attacks remain,
      // or else to 10; after 10 comes idle 0. For example, with remainingAttacks 2, the first pass
      // through 13 drops it to 1 and loops, and the second drops it to 0 and ends in 10.
      if (state == 8)
      {
        subState = 11;
      } 
      else if (state == 11)
      {
        subState = 12;
        checkEdgeTurn();
      }
      else if (state == 13)
      {
        remainingAttacks--;
        if (remainingAttacks > 0)
            subState = 11;
        else
            subState = 10;
        checkEdgeTurn();
      }
      else if (state == 10)
      {
        subState = 0;
        stateTimer = getAttackX();
      }
      
      // On a wrap in any other sub-state, subState stays the same and its animation is set again.
      sprite.setAnimation(subState);
      lastAttackCount = -1;
    }
    else if (lastAttackCount != flag)
    {
      spawnFrameAttacks();
      lastAttackCount = flag;
    }
  }//END updateAttackSequence
  
  // Spawns each wave of adds once, when hp first drops below its threshold.
  @Override
  public void updateTimers(float f)
  {
    Vector2 localVector2 = null;
    int monsterIdx = 0;
    // The thresholds are 70%, 50% and 30% of maxHp. Each if stands alone, so one large hit can
    // start several waves in the same tick.
    if ((hp < maxHp * 0.7f) && (!spawnedWaveOne))
    {
         localVector2 = new Vector2(position.x, 0.0f);
         // Each add takes the current monsterIdCursor as its id, and the cursor then moves up by
         // one, so ids are handed out in order without reuse.
         monsterIdx = World.getInstance().monsterIdCursor;
         World.getInstance().addMonster(monsterIdx, 71, localVector2);
         World.getInstance().monsterIdCursor = (1 + World.getInstance().monsterIdCursor);
         monsterIdx = World.getInstance().monsterIdCursor;
         World.getInstance().addMonster(monsterIdx, 71, localVector2);
         World.getInstance().monsterIdCursor = (1 + World.getInstance().monsterIdCursor);
         monsterIdx = World.getInstance().monsterIdCursor;
         World.getInstance().addMonster(monsterIdx, 65, localVector2);
         World.getInstance().monsterIdCursor = (1 + World.getInstance().monsterIdCursor);
         monsterIdx = World.getInstance().monsterIdCursor;
         World.getInstance().addMonster(monsterIdx, 65, localVector2);
         World.getInstance().monsterIdCursor = (1 + World.getInstance().monsterIdCursor);
         spawnedWaveOne = true;
    }
    if ((hp < maxHp * 0.5f) && (!spawnedWaveTwo))
    {
        // The second wave places one add at the x of each of the three players, at y 0.
        localVector2 = new Vector2(World.getInstance().player1.position.x, 0.0f);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 78, localVector2);
        World.getInstance().monsterIdCursor =(1+World.getInstance().monsterIdCursor);
        localVector2 = new Vector2(World.getInstance().player2.position.x, 0.0f);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 78, localVector2);
        World.getInstance().monsterIdCursor = (1+World.getInstance().monsterIdCursor);
        localVector2 = new Vector2(World.getInstance().player3.position.x, 0.0f);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 78, localVector2);
        World.getInstance().monsterIdCursor = (1+World.getInstance().monsterIdCursor);
        spawnedWaveTwo = true;
    }
    if ((hp < maxHp * 0.3f) && (!spawnedWaveThree))
    {
        // localVector2 is not reset before the fourth add, so the last two adds of this wave both
        // appear at player3's x.
        localVector2 = new Vector2(World.getInstance().player1.position.x, 0.0f);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 67, localVector2);
        World.getInstance().monsterIdCursor = (1+World.getInstance().monsterIdCursor);
        localVector2 = new Vector2(World.getInstance().player2.position.x, 0.0f);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 67, localVector2);
        World.getInstance().monsterIdCursor = (1+World.getInstance().monsterIdCursor);
        localVector2 = new Vector2(World.getInstance().player3.position.x, 0.0f);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 67, localVector2);
        World.getInstance().monsterIdCursor = (1+World.getInstance().monsterIdCursor);
        monsterIdx = World.getInstance().monsterIdCursor;
        World.getInstance().addMonster(monsterIdx, 67, localVector2);
        World.getInstance().monsterIdCursor = (1+World.getInstance().monsterIdCursor);
        spawnedWaveThree = true;
    }
    // The base class timers run after the spawns.
    super.updateTimers(f);
    
  }
  
  public void chooseAttack()
  {
    int aType, repeatCount;
    // Below 10% hp the choice is random and the history check is skipped, with a roll of 3 turned
    // into 2.
    if ((hp < maxHp * 0.1f))//getting really low on HP
    {
        attackType = MathUtil.randomInt(2, 6);
        if (attackType == 3)
            attackType = 2;
        recordAttack(attackType);
    }
    else
    {
        // A non-zero result means both history entries hold the same type, so a different one is
        // forced: a repeated 3 gives 2, and any other repeat gives 3. For example, history [1, 1]
        // gives 3.
        repeatCount = getRepeatedAttack();
        if (repeatCount > 0)
        { 
            if (repeatCount == 3)
                attackType = 2;
            else
                attackType = 3;
            recordAttack(attackType);
        }
        else if (target != null)
        {
            // If target is null and there is no repeat, attackType keeps its old value and nothing
            // is recorded.
            if (target.index == 4)
            {
                aType = MathUtil.randomInt(1, 7);
                if (aType > 2)
                    attackType = 3;
                else
                    attackType = 2;
            }
            else
            {
                // A horizontal gap of 200 or more counts as far range.
                if (Math.abs(target.position.x - position.x) >= 200.0f)
                    attackType = MathUtil.randomInt(2, 6);
                else
                {
                  attackType = MathUtil.randomInt(1,6);
                  if (attackType == 3)//no type 3 attack at close range
                     attackType = 1;
                }
            }
            recordAttack(attackType);
        }
    }//end else
  }//END chooseAttack
  
  @Override
  public boolean printPlayers()
  {
    return (this.subState == 2) || (this.subState == 4) || (this.subState == 5) || (this.subState == 6) || (this.subState == 7) || ((this.subState >= 8) && (this.subState <= 13))|| (this.subState == 14);
  }
  
  @Override
  public void onAttackHit()
  {
      SoundManager.getInstance().playSoundById(22);
  }
  
  
  @Override
  public boolean isTargetInReach()
  {
    // Squared distance is compared with the squared reach of getAttackY, so no square root is
    // needed. For example, dx 30 and dy 40 give 2500, which is within a reach of 50. target must
    // not be null.
    float f1 = getAttackY();
    float f2 = this.target.position.x - this.position.x;
    float f3 = this.target.position.y - this.position.y;
    return f2 * f2 + f3 * f3 <= f1 * f1;
  }
 
  public void updatePath()
  {
    // looping is on for types 1, 2 and 4 and off for the others. Type 4 also rolls how many slide
    // loops the attack gets.
    if (attackType == 1)
    {
      monsterProp = routeStart;
      looping = true;
    }
    else if (attackType == 2)
    {
      monsterProp = routeMid;
      looping = true;
    }
    else if (attackType == 3)
    { 
      monsterProp = routeEnd;
      looping = false;
    }
    else if (attackType == 4)
    {
      remainingAttacks = MathUtil.randomInt(1, 3);
      monsterProp = routeLeftBoss;
      looping = true;
    }
    else
    {
      monsterProp = routeRightBoss;
      looping = false;
    }
  }//END updatePath
  
  // Turns around when standing near a map border and facing it.
  public void checkEdgeTurn()
  {
    // In the slides, facing 0 moves toward larger x. Within 150 units of a border and facing it,
    // the boss turns away.
    if ((position.x <= 150.0f) && (facing == 1))
      setFacing(0);
    else if ((position.x >= World.getInstance().tileMap.viewSize.width - 150.0f) && (facing == 0))
      setFacing(1);
  }
}
