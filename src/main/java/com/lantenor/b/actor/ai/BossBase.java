package com.lantenor.b.actor.ai;

import com.lantenor.b.actor.MonsterData;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.game.World;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class BossBase extends CharacterModel
{
  public int attackType;
  /**
   * A 0 entry means no attack has been recorded in that slot yet.
   */
  int[] history;//most recent atkT at index 0, least recent at index last
  /** Attack power and range used when no queued monster row covers the attack type. */
  int defaultAttackPower, defaultAttackRange;
  ArrayList attackPowers, attackRanges; 
  
  @Override
  public void getInstance()
  {
     int i;
     super.getInstance();
     history = new int[2];
     for (i = 0; i < 2; i++)
        history[i] = 0;
     // Values are stored as decimal strings and parsed back by getAttackPower and getAttackRange.
     attackPowers = new ArrayList();
     attackRanges = new ArrayList();
  }
  
 /* Reads power and range of count consecutive monster ids, starting at monsterId. A missing id
  * keeps its slot with the default power and range, so later ids stay aligned.
  */
  public void queueMonsterAttacks(int count, int monsterId)
  {
      for (int i0 = 0; i0 < count; i0 = i0+1)
      {
	MonsterData localMonsterData = RoleDataManager.getInstance().getMonster(monsterId);
	
	if (localMonsterData == null)
	{
	    AssetUtil.log(String.format("Set boss monster attack, nil monsterData, monsterID=%d", monsterId));
	    attackPowers.add(String.format("%d", defaultAttackPower));
	    attackRanges.add(String.format("%d", defaultAttackRange));
	}
	else
	{
	    String str1 = String.format("%d", localMonsterData.attack);
	    String str2 = String.format("%d", localMonsterData.range);
	    attackPowers.add(str1);
	    attackRanges.add(str2);
	}
	monsterId = monsterId+1;
      }
  }
 
  public void recordAttack(int attackTypeSubclass)
  {
    if (history != null)
    {
        // This shifts the history by one and drops the oldest entry. For example, [a, b] becomes
        // [c, a] after recordAttack(c).
        for (int i = 1; i > 0; i--)
          history[i] =  history[i-1]; 
        history[0] = attackTypeSubclass;
    }
  }
  
  @Override
  public void drawHpBar(GL10 gl)
  {
    // The hp bar is drawn only when the world has a cpu player.
    if (World.getInstance().hasCpuPlayer)
       super.drawHpBar(gl);
  }
  
  public int getAttackPower(int i)
  {
    int i0 = attackPowers.size();
    
    // Out-of-range indices, including any index into an empty list, fall back to
    // defaultAttackPower.
    if ((i >= 0) && (i < i0))
        return AssetUtil.parseIntOrNegOne((String)attackPowers.get(i));
    
    return defaultAttackPower;
  }
  
  // Returns the only alive player, or else the nearest eligible actor.
  @Override
  public CharacterModel findNearestTarget()
  {
    CharacterModel nearest = World.getInstance().getOnlyAlivePlayer();
    int distance, closest = 99999;
    
    if (nearest == null)
    {
      Iterator localIterator = World.getInstance().getMonsters().entrySet().iterator();
      while (localIterator.hasNext())
      {
           Map.Entry entry = (Map.Entry)localIterator.next();
          CharacterModel candidate = (CharacterModel)entry.getValue();
          if ((candidate != null) && (!candidate.isDead()) && (isEnemyOf(candidate)))
          {
                if (candidate.index != 4)
                {
                    float distX = candidate.position.x - position.x;
                    float distY = candidate.position.y - position.y;
                
                    distance = (int)Math.sqrt(distX * distX + distY * distY);
                    if (distance > closest)//only decreases in value
                    {
                      distance = closest;
                      candidate = nearest;
                    }
                    closest = distance;
                    nearest = candidate;
                }
           }
      }
    }
    return nearest;
  }
  
  public int getAttackRange(int i)
  {
    int i0 = attackRanges.size();
    
    if ((i >= 0) && (i < i0))
        return AssetUtil.parseIntOrNegOne((String)attackRanges.get(i));
    
    return defaultAttackRange;
  }
  
  @Override
  public int getValueMonster(int i)
  {
    // Attack type t reads entry t - 1, so the queued order must follow attack type order.
    if (i == 3)//get executing attack's AtkPower
       return getAttackPower(attackType - 1);
    if (i == 4)//get executing attack's AtkRange
       return getAttackRange(attackType - 1);
    
    return super.getValueMonster(i);
  }
  
  // Returns the attack type if the whole history holds the same one, else 0.
  public int getRepeatedAttack()
  {
    // For example, [3, 3] gives 3, [3, 2] gives 0, and [0, 0] gives 0.
    int i, result = 0;
    if (history == null)
       return result;
    result = history[0];
    if (result != 0)
    { 
      for (i = 1; i < 2; i++)
        if (result != history[i])
            return 0;
    }
    else
      return result;
    
    return result;
  }//END getRepeatedAttack
}
