/*
 * Sets up a teleporter near the right edge of the map view. load fetches textures and effect
 * animations, lowers the object row by row until canStandAt accepts a tile, builds the entry
 * bounds, starts the animations and picks a vertical draw offset from chapter progress. After
 * load, update advances the animations and render draws them in layers at position plus yOffset.
 * release frees everything and nulls the fields, which the null checks in update, render and
 * playAnimations then skip.
 */
package com.lantenor.b.actor;

import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.game.Rect;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.util.DeviceInfo;

import javax.microedition.khronos.opengles.GL10;

public class Teleporter extends GameObject {
    /**
     * Scaled by the vertical screen scale once, when the class loads; it is the height of bounds
     * above position.
     */
    public static final int WIDTH = (int)(30 * DeviceInfo.screenScale.y);
    
    Texture2D baseImage;
    Texture2D lightImage;
    Animation2 beamAnim;
    Animation2 ring1;
    Animation2 ring2;
    Animation2 ring3;
    Animation2 glowAnim;
    Animation2 sparkAnim;

    /**
     * Added to every draw y in render, and set only by updateYOffset.
     */
    float yOffset;

    public void load()
    {
        baseImage = Texture2D.fromPath("other/tele1.png");
        lightImage = Texture2D.fromPath("other/teleporterlight2.png");

        beamAnim = EffectPresets.getInstance().createHelpArrow();
        ring1 = EffectPresets.getInstance().createTeleporterLight(0);
        ring2 = EffectPresets.getInstance().createTeleporterLight(1);
        ring3 = EffectPresets.getInstance().createTeleporterLight(2);

        glowAnim = EffectPresets.getInstance().createTeleporterHalo();
        sparkAnim = EffectPresets.getInstance().createTeleporterUp();

        // Find the landing point – move down until it hits the floor.
        float x = World.getInstance().tileMap.viewSize.width - 60.0f;
        int levelHeight = (int)(World.getInstance().tileMap.viewSize.height / MapIconState.ICON_HEIGHT);
        float y = 0;
        MapIconState result = new MapIconState();
        setPositionVector(new Vector2(x, y));
        // x stays fixed 60 units from the right edge, while y starts at 0 and grows one icon
        // height per failed probe, for at most levelHeight probes. If none succeed, the position
        // ends levelHeight icon heights down.
        for(int i = 0; i < levelHeight; ++i)
        {
            // The one tuple is reused for every probe, so it is reset before each check.
            result.reset();
            if(canStandAt(result))
                break;
            y += MapIconState.ICON_HEIGHT;
            setPositionVector(new Vector2(x, y));
        }
        // The passed values span x from 30 left to 30 right of position and y from WIDTH above
        // position down to position.y; canHeroEnter tests against this rectangle.
        bounds = new Rect(position.x - 30.0f, position.y - WIDTH, 30.0f + position.x, position.y);
        playAnimations();
        this.updateYOffset();
    }

    public void update(float dt)
    {
        if(beamAnim != null) beamAnim.update(dt);
        if(ring1 != null) ring1.update(dt);
        if(ring2 != null) ring2.update(dt);
        if(ring3 != null) ring3.update(dt);
        if(glowAnim != null) glowAnim.update(dt);
        if(sparkAnim != null) sparkAnim.update(dt);
    }

    @Override
    public void setPositionVector(Vector2 newPosition)
    {
        // Unlike the base method, this stores the given vector itself, so each caller must pass a
        // vector it no longer uses; load passes a new one each time.
        position = newPosition;
    }
    
    public void render(GL10 gl)
    {
        final float scale = DeviceInfo.screenScale.y;
        Vector2 pos = new Vector2();
        if(baseImage != null)
        {
            // The base is drawn at half alpha, then the colour goes back to opaque white for the
            // layers that follow.
            GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 0.5f);
            baseImage.drawAt(gl, position.x, position.y - 117 * scale + yOffset);
            GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
        }

        // Draw halo ring.
        if(glowAnim != null)
        {
            pos.set(position.x, position.y - 28 * scale + yOffset);
            glowAnim.drawAt(gl, pos);
        }
        // Draw light.
        if(lightImage != null)
        {
            // With source factor DST_COLOR and destination factor ONE the result is src*dst + dst,
            // which only brightens what is already drawn. The standard alpha blend is restored
            // right after so later layers are unaffected.
            gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
            pos.set(position.x, position.y - 65 * scale + yOffset);
            lightImage.drawAtSize(gl, pos, Vector2.ONE);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        if(beamAnim != null)
        {
            beamAnim.drawAt(gl, new Vector2(position.x, position.y - 127 * scale + yOffset));
        }

        pos.set(position.x, position.y - 80 * scale + yOffset);
        // The three rings share one position 80 scaled units above and are drawn only when all
        // three are loaded.
        if(ring1 != null && ring2 != null && ring3 != null)
        {
            // Light the ring.
            gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
            ring1.drawAt(gl, pos);
            ring2.drawAt(gl, pos);
            ring3.drawAt(gl, pos);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        if(sparkAnim != null)
        {
            gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
            pos.set(position.x, position.y - 44 * scale + yOffset);
            sparkAnim.drawAt(gl, pos);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
    
    /**
     * True only when checkCollision reports a hit and its phase is 0 or 2 to 7; phase 1, or any
     * value outside 0 to 7, is rejected.
     */
    public boolean canStandAt(MapIconState tuple)
    {
        if(World.getInstance().getMapManager().checkCollision(this, tuple))
        {
            return tuple.phase == 0 ||
                    tuple.phase == 6 ||
                    tuple.phase == 7 ||
                    tuple.phase == 4 ||
                    tuple.phase == 5 ||
                    tuple.phase == 2 ||
                    tuple.phase == 3;
        }
        return false;
    }
    
    public boolean canHeroEnter(CharacterModel hero)
    {
        if(hero != null && hero.sprite != null)
        {
            return hero.sprite.boundingBox.intersects(bounds);
        }
        return false;
    }

    /**
     * Each field is nulled after freeing, so a second call does nothing and later update or render
     * calls skip it.
     */
    public void release()
    {
        if(baseImage != null)
        {
            baseImage.release();
            baseImage = null;
        }
        if(lightImage != null)
        {
            lightImage.release();
            lightImage = null;
        }
        if(beamAnim != null)
        {
            beamAnim.dispose();
            beamAnim = null;
        }
        if(ring1 != null)
        {
            ring1.dispose();
            ring1 = null;
        }
        if(ring2 != null)
        {
            ring2.dispose();
            ring2 = null;
        }
        if(ring3 != null)
        {
            ring3.dispose();
            ring3 = null;
        }
        if(glowAnim != null)
        {
            glowAnim.dispose();
            glowAnim = null;
        }
        if(sparkAnim != null)
        {
            sparkAnim.dispose();
            sparkAnim = null;
        }
    }

    /**
     * Defaults to 20 and changes to -10 or 0 for the listed chapter and section pairs. Example:
     * chapter 4 with span length 3 gives 0, and with span length 1 gives 20. It is only recomputed
     * when called.
     */
    public void updateYOffset()
    {
        final int chapterSection = ChapterProgress.getInstance().getSpanLength();
        final int chapter = ChapterProgress.getInstance().chapterIndex;
        yOffset = 20.0f;

        if(chapter == 1)
            yOffset = -10.0f;
        else if(chapter == 2 && chapterSection == 1)
            yOffset = 0.0f;
        else if(chapter == 4 && chapterSection > 1)
            yOffset = 0.0f;
        else if(chapter == 6 && (chapterSection == 1 || chapterSection == 2 || chapterSection == 5))
            yOffset = 0.0f;
    }

    public void playAnimations()
    {
        if(beamAnim != null) beamAnim.play();
        if(ring1 != null) ring1.play();
        if(ring2 != null) ring2.play();
        if(ring3 != null) ring3.play();
        if(glowAnim != null) glowAnim.play();
        if(sparkAnim != null) sparkAnim.play();
    }
}
