/*
 * Runs a boss that alternates idle waits with one of three attack modes, each backed by
 * consecutive attack definitions. updateAi drains stateTimer, steps through the active attack's
 * sub-states frame by frame, and spawns attacks once per new animation frame. When the timer runs
 * out while idle, it calls loadMonsterFile, which runs updateAnimation to pick attackType via
 * chooseAttackMode and point monsterProp at that mode. loadMonsterFile then starts sub-state 2,
 * sub-state 4, or the dash sequence 5, 6, 7. A finished attack returns to sub-state 0 with the
 * timer refilled from getAttackX.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.math.MathUtil;
import com.lantenor.game.World;
import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.util.SoundManager;

public class SoldierActor 
        extends BossBase {
    
    AttackProp modeProp1;
    AttackProp modeProp2;
    AttackProp modeProp3;
    boolean isCharging;

    @Override
    public void updateAi(float deltaTime) {
                
        reduceStateTimer(deltaTime);
        if (subState == 2 || subState == 4) {

            int curFrame = sprite.getFrameIndex();
            // A frame index lower than the last one seen means the animation has wrapped, so the
            // attack is over.
            if (curFrame < lastAttackCount) {
                subState = 0;
                lastAttackCount = -1;
                stateTimer = getAttackX();
            } else {
                // Spawning only when the frame changes stops one frame's attacks from firing again
                // on every tick.
                if (lastAttackCount != curFrame) {
                    spawnFrameAttacks();
                    lastAttackCount = curFrame;
                }
            }
            
        } else if (subState >= 5 && subState <= 7) {
            
            if (subState == 6) {
                float x = position.x;
                float y = position.y;
                if (facing == 0) {
                    // The dash moves 500 units per second in the facing direction, with facing 0
                    // toward larger x. At deltaTime 0.02 that is 10 units per tick.
                    x += 500 * deltaTime;
                } else {
                    x -= 500 * deltaTime;
                }
                World world = World.getInstance();
                // Keeps the sprite's centre at least half its width inside the view on both sides.
                float minX = sprite.size.x * 0.5f;
                float maxX = world.tileMap.viewSize.width
                        - minX;
                if (x <= minX) {
                    x = minX;
                } else if (x >= maxX) {
                    x = maxX;
                }
                setPosition(x, y);
                // The clamp assigns the bounds exactly, so equality detects reaching an edge,
                // which cuts the dash short into sub-state 7.
                if (x == minX || x == maxX) {
                    subState = 7;
                    sprite.playAction(subState, false, 0);
                    lastAttackCount = -1;
                    return;
                }
            }

            int curFrame = sprite.getFrameIndex();
            if (curFrame < lastAttackCount) {
                // When wind-up sub-state 5 finishes, the dash loop in sub-state 6 starts.
                if (subState == 5) {
                    subState = 6;
                    sprite.playAnimation(subState);
                    lastAttackCount = -1;
                    // turn around when starting the dash too close to a map edge
                    if (position.x <= 150.0f 
                            && facing == 1) {
                        setFacing(0);
                    } else if (position.x >=
                    (World.getInstance().tileMap.viewSize.width
                                    - 150.0f) 
                                    && facing == 0) {
                        setFacing(1);
                    } 
                    // Returns so that the new dash animation's frames are read from the next tick.
                    return;
                } else if (subState == 7) {
                    subState = 0;
                    sprite.playAnimation(subState);
                    lastAttackCount = -1;
                    stateTimer = getAttackX();
                    return;
                }
            }

            if (lastAttackCount != curFrame) {
                spawnFrameAttacks();
                lastAttackCount = curFrame;
            }
            
        } else if (stateTimer <= 0) {
            // A new attack begins only when idle and the timer has expired.
            loadMonsterFile();
        }
    }
    
    @Override
    public void setMonsterProp(AttackProp prop) {
        modeProp1 = prop;
        int nextAttackId = prop.id + 1;
        modeProp2 = AttackManager.getInstance().getAttack(nextAttackId);
        modeProp3 = AttackManager.getInstance().getAttack(nextAttackId + 1);
        // Mode 1 stays active until the first choice is made.
        monsterProp = modeProp1;
        attackType = 1;
    }

    @Override
    public void reduceStateTimer(float deltaTime) {
        if (hp < maxHp * 0.1) {
            stateTimer -= deltaTime * 4;
        } else if (hp < maxHp * 0.5) {
            stateTimer -= deltaTime * 2;
        } else {
            stateTimer -= deltaTime;
        }
    }
    
    public void chooseAttackMode() {
        int repeat = getRepeatedAttack();
        if (repeat > 0) {            
           // A repeated mode 3 rerolls and any other repeat forces mode 3; the timer is then
           // drained by the mode number.
           if (repeat == 3) {
               attackType = MathUtil.randomInt(1, 3);
           } else {
               attackType = 3;
           }
           reduceStateTimer(attackType); 
        } else {
            
            int distPlayer = 0;
            float dx = target.position.x - position.x;
            float dy = target.position.y - position.y;
            
            // Straight-line distance, truncated to int. dx 300 and dy 400 give exactly 500, which
            // is not under 500, so mode 1 is chosen.
            distPlayer = (int)java.lang.Math.sqrt(dx * dx + dy * dy);
            
            if (distPlayer < 500) {
                // A close target gets mode 3 when its job is 0 and mode 2 otherwise.
                if (target.job == 0) {
                    attackType = 3;
                } else {
                    attackType = 2;
                }
            } else {
                attackType = 1;
            }
            reduceStateTimer(attackType);
        }
        
    }

    @Override
    public void loadMonsterFile() {
        updateAnimation();
        // isCharging is reset for every new attack and set only for mode 2.
        isCharging = false;
        if (attackType == 1) {
            subState = 2;
        } else {
            if (attackType == 2) {
                subState = 4;
                isCharging = true;
            } else {
                subState = 5;
                // Mode 3 starts sub-state 5 with 6 as the third argument, then returns, skipping
                // the shared playAction call with 0 below.
                sprite.playAction(subState, false, 6);
                return;
            }
        }
        
        sprite.playAction(subState, false, 0);
    }
    
    @Override
    public boolean printPlayers() {
        // Counts the whole dash sequence, sub-states 5 to 7, as attacking, along with 2 and 4.
        return (subState == 2 || subState == 4 
                || (subState >= 5 && subState <= 7 ));
    }

    
    @Override
    public void onAttackHit() {
        SoundManager.getInstance().playSoundById(24);
    }

    
    @Override
    public boolean isTargetInReach() {
        boolean inReach = false;
        // Compares squared distances to avoid a square root; a target exactly at the getAttackY
        // distance is in reach.
        float attackRange = getAttackY();
        
        float dx = target.position.x - position.x;
        float dy = target.position.y - position.y;
        float dd = dx * dx + dy * dy;
        float range2 = attackRange * attackRange;
        if (dd <= range2) {
            inReach = true;
        }
        
        return inReach;
    }

    @Override
    public boolean isStunned() {
        return true;
    }

    
    public void updateAnimation() {
        chooseAttackMode();
        
        if (attackType == 1) {
            monsterProp = modeProp1;
        } else if (attackType == 2) {
            monsterProp = modeProp2;
        } else {
            monsterProp = modeProp3;
        }
    }

}
