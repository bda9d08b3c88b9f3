/*
 * Controls a monster that waits on stateTimer, then picks at random among a plain attack, an
 * attack using definition 10000, and a sneaking dash. The dash moves for a set time and ends with
 * a closing animation. loadPlayerFile retargets and sets the movement state outside attacks, and
 * updateAi advances the active attack frame by frame. spawnFrameAttacks creates one round of
 * attacks per attack through ActorManager. The static sharedTimer, taken from the first wolf's
 * attack definition, sets both the dash length and the effect time on sneaking attacks, and draw
 * makes the wolf blink blue while dashing.
 */
package com.lantenor.b.actor.ai;

import com.lantenor.math.MathUtil;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.sprite.FrameMark;
import com.lantenor.game.World;
import com.lantenor.attack2.AttackManager;
import com.lantenor.attack2.AttackProp;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.attack.ActorManager;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.SoundManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class WolfActor 
        extends CharacterModel {

    
    /**
     * normalProp is the definition passed to setMonsterProp and alternateProp is the one with id
     * 10000; monsterProp points at one of them for each attack.
     */
    AttackProp normalProp;
    AttackProp alternateProp;
    /**
     * Remaining dash time; it is counted down in updateAi and also drives the blink in draw.
     */
    float attackTimer;
    boolean isSneaking;
    /**
     * Set once an attack round has spawned, so spawnFrameAttacks does nothing more until
     * loadMonsterFile starts the next attack.
     */
    boolean hasFiredThisRound;

    /**
     * Static, so every wolf shares one value, and setMonsterProp captures it only while it is
     * still 0.
     */
    static float sharedTimer = 0.0f;

    
    @Override
    public void reset() {
        // Clears the per-attack flags and the dash time on top of the base reset.
        super.reset();
        isSneaking = false;
        hasFiredThisRound = false;
        attackTimer = 0.0f;
        
    }

    
    @Override
    public void updateAi(float deltaTime) {

        // Unlike the boss actors, the timer drains at a fixed rate regardless of hp.
        stateTimer -= deltaTime;
        // state keeps the value from the start of the tick, so sub-state changes made below take
        // effect only on the next call.
        int state = subState;
        // Sub-states 2 and 9 are the two single-animation attacks; when the frame index wraps,
        // they return to idle.
        if (state == 2 || state == 9) {

            int curFrame = sprite.getFrameIndex();

            if (curFrame < lastAttackCount) {
                subState = 0;
                lastAttackCount = -1;
                stateTimer = getAttackX();

            } else {
                if (lastAttackCount != curFrame) {
                    spawnFrameAttacks();
                    lastAttackCount = curFrame;
                } 
            }
            
        } else if (state >= 4 && state <= 8) {

            if (state == 5) {
                
                attackTimer -= deltaTime;
                float x = position.x;
                float y = position.y;
                if (facing == 0) {
                    // The dash speed comes from the current definition's speed, and the position
                    // is clamped to the view.
                    x += monsterProp.speed * deltaTime;
                } else {
                    x -= monsterProp.speed * deltaTime;
                }
                World world = World.getInstance();
                float minX = sprite.size.x * 0.5f;
                float maxX = world.tileMap.viewSize.width - minX;
                if (x <= minX) {
                    x = minX;
                } else if (x >= maxX) {
                    x = maxX;
                }
                setPosition(x, y);

                // While dash time remains, the frame checks below are skipped.
                if (attackTimer > 0) {
                    return;
                }
                // Dash time has run out, so closing sub-state 8 starts. Because state still reads
                // 5, neither wrap branch below matches on this tick.
                subState = 8;
                sprite.playAction(subState, false, 0);
                lastAttackCount = -1;
            }

            
            int curFrame = sprite.getFrameIndex();
            
            if (curFrame < lastAttackCount) {

                // When wind-up sub-state 4 ends, the dash in sub-state 5 starts with its sound.
                // There is no return, so the new frame may spawn at once, unless hasFiredThisRound
                // blocks it.
                if (state == 4) {
                    subState = 5;
                    sprite.playAnimation(subState);
                    SoundManager.getInstance().playSoundById(37);
                    lastAttackCount = -1;

                } else if (state == 8) {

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

            loadMonsterFile();
            
        }
        
    }
    
    
    @Override
    public void setMonsterProp(AttackProp prop) {
        normalProp = prop;
        monsterProp = normalProp;
        // Effect type is reset to 0 on the passed definition itself, which normalProp and
        // monsterProp both point to.
        monsterProp.effectType = 0;
        // The first setup copies the definition's effectTime into sharedTimer and zeroes it on the
        // definition, so plain hits carry no timed effect.
        if (sharedTimer == 0) {
            sharedTimer = monsterProp.effectTime;
            monsterProp.effectTime = 0.0f;
        }
        alternateProp = AttackManager.getInstance().getAttack(10000);
    }
    
    
    @Override
    public void draw(GL10 gl) {

        if (sprite == null) {
            AssetUtil.log("draw Wolf, sprite is nil");
            return;
        }

        // An actor with index 3 draws only the attack animation when side is 1; otherwise it
        // pauses a sprite in state 4.
        if (index == 3) {
            if (side == 1) {
                drawAttackAnim(gl);
                return;
            }
            if (sprite.state == 4) {
                sprite.pause();
            }
        }

        if (redFlashTimer > 0) {
            GlPrimitives.setColor(gl, 0.8f, 0.0f, 0.0f, 1.0f);
        }

        boolean isFlashing = false;
        // Blinks every 0.1 s while dashing with dash time left. For example, attackTimer 0.35
        // gives step 3, which is odd, so the sprite is tinted blue; 0.25 gives step 2, which is
        // untinted.
        if (isFleeing() && attackTimer > 0) {
            float flashCycle = 0.1f;
            int step = (int)(attackTimer / flashCycle);
            if ((step & 1) != 0) {
                GlPrimitives.setColor(gl, 0.0f, 0.0f, 0.5f, 1.0f);
                isFlashing = true;
            }
        } else {
            if (isBoss) {
                drawFlash(gl);
            }
        }
        sprite.draw(gl);
        // Restores white after any tint so that the effect sprites drawn next are not coloured.
        if (redFlashTimer > 0 || isBoss || isFlashing) {
            GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
        }

        if (effectSprite != null) {
            effectSprite.draw(gl);
        }

        if (skillEffect != null) {
            skillEffect.draw(gl);
        }
        
    }
    
    
    public boolean isFleeing() {
        // Sub-state 5 is the dash set by updateAi; sub-states 6 and 7 also count.
        return (subState == 5 || subState == 6 || subState == 7);
    }
    
    
    @Override
    public void loadPlayerFile() {
        // dead monsters do not need update
        if (isDead()) {
            return;
        }
        
        // Actors with index 4 or 5 skip targeting entirely.
        if (!(index == 4 || index == 5)) {

            if (subState == 2 || (subState >= 4 && subState <= 8)
                    || subState == 9) {
                // don't update ai in following states
                return;
            }

            CharacterModel nearestPlayer = findNearestTarget();
            if (nearestPlayer != null && target != null) {
                // Uses horizontal distances only. If the current target is 120 away and the
                // nearest is 105, the difference is 15 and the target switches; if the nearest is
                // 112, the difference is 8 and the target is kept.
                float dist1 = Math.abs(position.x - nearestPlayer.position.x);
                float dist2 = Math.abs(position.x - target.position.x);
                float diff = Math.abs(dist1 - dist2);
                // switch target only when the distance difference is significant
                if (diff > 10.0f) {
                    target = nearestPlayer;
                } 
            } else {
                // With no current target, or no candidate, the nearest result is taken as is, even
                // if it is null.
                target = nearestPlayer;
            }

            if (target == null) {
                if (visible) {
                    setState(0);
                    setSubState(0);
                }
            } else {

                // In range, the sprite flip just follows facing; out of range, the wolf turns
                // around.
                if (isInAttackRange(target)) {
                    if (facing == 1) {
                        sprite.setFlipX(true);
                    } else {
                        sprite.setFlipX(false);
                    }
                } else {
                    toggleFacing();
                }
                
                float dx = target.position.x - position.x;
                float dy = target.position.y - position.y;
                float dd = dx * dx + dy * dy;
                // Compares squared distance against squared range, so no square root is needed and
                // a target exactly at the edge counts as in range.
                float attackRange = monsterProp.range * monsterProp.range;
                if (dd > attackRange) {
                    // Out of range, state 1 is set only when facingEnemy holds; otherwise a
                    // visible wolf idles.
                    if (facingEnemy) {
                        setState(1);
                        setSubState(1);
                    } else {
                        if (visible) {
                            setState(0);
                            setSubState(0);
                        }
                    }
                } else {
                    if (visible) {
                        setState(2);
                    }
                }
            }
        }
        
        
    }
    
    
    @Override
    public void drawHpBar(GL10 gl) {
        // The bar is hidden only on the last stage of a boss chapter outside challenge mode.
        if (World.getInstance().challengeMode
                || !ChapterManager.getInstance().isBossChapter()
                || !ChapterManager.getInstance().isLastStage()) {
            super.drawHpBar(gl);
        }
    }
    
    @Override
    public CharacterModel findNearestTarget() {
        // A lone surviving player is returned directly, skipping the scan.
        CharacterModel nearestPlayer
                = World.getInstance().getOnlyAlivePlayer();
        
        if (nearestPlayer == null) {
            int MAX_DIST = 99999;
            int minDist = MAX_DIST;
            // Scans the World's getMonsters map, skipping dead entries, non-enemies and index 4.
            for (Map.Entry entry : (Set<Map.Entry>) World.getInstance().getMonsters().entrySet()) {
                CharacterModel player = (CharacterModel)entry.getValue();
                if (player != null) {
                    if (player.isDead() 
                            || !isEnemyOf(player)
                            || player.index == 4) {
                        continue;
                    }      
                    
                    float dx = player.position.x - position.x;
                    float dy = player.position.y - position.y;
                    int dist = (int)java.lang.Math.sqrt((double)(dx * dx + dy * dy));
                    
                    // A farther candidate restores the previous best, so the nearest wins and a
                    // tie goes to the later entry. Distances 300, 150 and 200 leave the 150 one.
                    if (dist > minDist) {
                        dist = minDist;
                        player = nearestPlayer;
                    }
                    
                    nearestPlayer = player;
                    minDist = dist;
                }
            }
        }
        
         return nearestPlayer;
    }
    
    @Override
    public void loadMonsterFile() {
        hasFiredThisRound = false;
        // The roll falls into three bands: up to 30 gives the plain attack in sub-state 2, up to
        // 60 gives the alternate definition in sub-state 9, and the rest gives a sneaking dash
        // starting in sub-state 4.
        int value = MathUtil.randomInt(0, 100);
        if (value <= 30) {
            monsterProp = normalProp;
            isSneaking = false;
            subState = 2;
            sprite.playAction(subState, false, 0);
            
        } else if (value <= 60) {
            monsterProp = alternateProp;
            isSneaking = false;
            subState = 9;
            sprite.playAction(subState, false, 0);
        } else {
            monsterProp = normalProp;
            isSneaking = true;
            subState = 4;
            sprite.playAction(subState, false, 5);
            // The sneak opens with the same sound as onAttackHit and loads its dash time from
            // sharedTimer.
            onAttackHit();

            attackTimer = sharedTimer;
        }
    }

    @Override
    public void spawnFrameAttacks() {
        // Checked only on entry, so several type-0 markers on the same frame all fire, but later
        // frames in the round do not.
        if (hasFiredThisRound) {
            return;
        }
        
        ArrayList makers = sprite.getPoints();
        if (makers != null) {

            for (int i = 0; i < makers.size(); i++) {

                FrameMark marker = (FrameMark)makers.get(i);
                if (marker.type == 0) {
                    // The effect is written onto the shared normal definition before each spawn.
                    // Sneaking adds effect type 7 lasting sharedTimer, a plain attack clears it,
                    // and alternateProp is left unchanged.
                    if (isSneaking) {
                        monsterProp.effectType = 7;
                        monsterProp.effectTime = sharedTimer;
                    } else if (monsterProp == normalProp) {
                        monsterProp.effectType = 0;
                        monsterProp.effectTime = 0.0f;
                    }
                    ActorManager.getInstance().createActor(this, marker,
                            false);
                    hasFiredThisRound = true;
                } 
                
            }
        }
    }
    
    @Override
    public void onAttackHit() {
        SoundManager.getInstance().playSoundById(20);
    }

}
