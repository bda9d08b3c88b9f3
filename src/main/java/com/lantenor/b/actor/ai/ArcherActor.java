/*
 * Runs a boss with three attack modes, taken from consecutive attack definitions. setMonsterProp
 * loads the modes. loadMonsterFile runs updateAnimation, which calls chooseTarget to pick
 * attackType from the players' positions and states, then points monsterProp at the matching mode.
 * loadMonsterFile then plays the sub-state animation for that mode, so attackType links the mode
 * choice, the attack definition and the animation. reduceStateTimer drains the timer faster as hp
 * falls.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.math.MathUtil;
import com.lantenor.game.World;
import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.util.SoundManager;

public class ArcherActor 
        extends BossBase {
    
    /**
     * Modes 1 to 3 come from attack ids prop.id, prop.id + 1 and prop.id + 2.
     */
    AttackProp modeProp1;
    AttackProp modeProp2;
    AttackProp modeProp3;

    @Override
    public void setMonsterProp(AttackProp prop) {
        modeProp1 = prop;
        int nextAttackId = prop.id + 1;
        modeProp2 = AttackManager.getInstance().getAttack(nextAttackId);
        modeProp3 = AttackManager.getInstance().getAttack(nextAttackId + 1);
        monsterProp = modeProp1;
        // attackType starts at 1 so that it matches monsterProp, which starts as mode 1.
        attackType = 1;
    }

    @Override
    public void reduceStateTimer(float deltaTime) {
        // Below 10% hp the timer drains four times as fast, and below 50% twice as fast. For
        // example, maxHp 1000 and hp 80 gives deltaTime * 4.
        if (hp < maxHp * 0.1f) {
            stateTimer -= deltaTime * 4;
        } else if (hp < maxHp * 0.5f) {
            stateTimer -= deltaTime * 2;
        } else {
            stateTimer -= deltaTime;
        }
    }

    @Override
    public void loadMonsterFile() {
        updateAnimation();
        
        // Mode 1 plays sub-state 2, mode 2 plays sub-state 4, and any other mode plays sub-state
        // 5; printPlayers treats these three as attacking.
        if (attackType == 1) {
            subState = 2;
        } else if (attackType == 2) {
            subState = 4;
        } else {
            subState = 5;
        }
        sprite.playAction(subState, false, 0);
    }
    
    
    public void chooseTarget() {
        // When getRepeatedAttack reports a mode, a different one is forced: rolling the same value
        // moves to the next mode, wrapping to 1 from 4 or above.
        int repeat = getRepeatedAttack();
        if (repeat > 0) {
            attackType = MathUtil.randomInt(1, 4);
            if (attackType == repeat) {
                attackType = repeat + 1;
                if (repeat >= 4) {
                    attackType = 1;
                }
            }
            // attackType is passed as the time delta, so the timer drops by the chosen mode number
            // times the hp multiplier.
            reduceStateTimer(attackType);
        } else if (hasEnemyNearby()) {
            attackType = MathUtil.randomInt(1, 6);
            // Each later branch folds rolls above 3 into one mode, biasing the choice. Rolls go to
            // 2 when some player has index 4, to 1 when the living players are bunched, and to 3
            // when the target is within 300 units horizontally.
            if (attackType > 3) {
                attackType = 2;
            }
        } else if (isOutnumbered()) {
            attackType = MathUtil.randomInt(1, 6);
            if (attackType > 3) {
                attackType = 1;
            }
        } else if (Math.abs(target.position.x - this.position.x) < 300) {
            attackType = MathUtil.randomInt(1, 6);
            if (attackType > 3) {
                attackType = 3;
            }
        } else {
            attackType = MathUtil.randomInt(1, 4);
        }
    }
    
    @Override
    public boolean printPlayers() {
        return (subState == 2 || subState == 4 
                || subState == 5);
    }

    
    @Override
    public void onAttackHit() {
        SoundManager.getInstance().playSoundById(23);
    }

    
    public void updateAnimation() {
        chooseTarget();
        
        if (attackType == 1) {
            // Any value other than 1 or 2 falls through to mode 3.
            monsterProp = modeProp1;
        } else if (attackType == 2) {
            monsterProp = modeProp2;
        } else {
            monsterProp = modeProp3;
        }
    }
    
    public boolean hasEnemyNearby() {
        boolean hasEnemy = false;
        // Checks the three players in turn and returns true on the first whose index is 4;
        // hasEnemy itself never changes.
        int playerIndex1 = World.getInstance().player1.index;
        if (playerIndex1 == 4) {
            return true;
        }
        playerIndex1 = World.getInstance().player2.index;
        if (playerIndex1 == 4) {
            return true;
        }
        playerIndex1 = World.getInstance().player3.index;
        if (playerIndex1 == 4) {
            return true;
        }
        
        return hasEnemy;
    }
    
    // true when the living players stand within 200 units of each other
    public boolean isOutnumbered() {
        int deadCount = 0;
        if (World.getInstance().player1.isDead()) {
            deadCount += 1;
        }
        if (World.getInstance().player2.isDead()) {
            deadCount += 1;
        }
        if (World.getInstance().player3.isDead()) {
            deadCount += 1;
        }
        // With two or more players dead there is no group to measure, so the result is false.
        if (deadCount >= 2) {
            return false;
        }
        
        float x1 = World.getInstance().player1.position.x;
        float x2 = World.getInstance().player2.position.x;
        float x3 = World.getInstance().player3.position.x;
        
        // A dead player's x copies a living player's, so its gaps become zero or duplicates. With
        // player2 dead, x1 at 100 and x3 at 250, the gaps are 0, 150 and 150.
        if (World.getInstance().player1.isDead()) {
            x1 = x2;
        }
        if (World.getInstance().player2.isDead()) {
            x2 = x1;
        }
        if (World.getInstance().player3.isDead()) {
            x3 = x2;
        }
        
        float a = Math.abs(x2 - x1);
        float b = Math.abs(x3 - x1);
        float c = Math.abs(x3 - x2);
        // t becomes the widest of the three gaps; in that example the widest is 150, which is
        // under 200, so the result is true.
        float t = a;
        if (t < b) {
            t = b;
        }
        if (t < c) {
            t = c;
        }
        if (t < 200) {
            return true;
        }
        
        return false;
    }
    
}
