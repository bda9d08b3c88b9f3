/*
 * A pickup in the world, either an item or money, that moves through three states. In DROP a
 * travel animation falls to a landing target, in ON_FLOOR it idles at that target, and in PICKED
 * glow and shadow effects play before it deactivates. spawnItem or spawnMoney builds the
 * animations and calls findLanding, whose result picks the first state. update and render branch
 * on state, and setState does the per-state setup. Type 1 items and money also show a +amount
 * number as they are collected.
 */
package com.lantenor.game.item;

import com.lantenor.b.actor.GameObject;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.worldmap.MapIconState;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.game.World;
import com.lantenor.gfx.GlPrimitives;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.SoundManager;

import javax.microedition.khronos.opengles.GL10;

public class ItemDrop extends GameObject {
    /**
     * Pick box size in unscaled units, centred on the pickup point; by integer division the halves
     * are 25 and 24.
     */
    public static final int PICK_WIDTH = 50;
    public static final int PICK_HEIGHT = 48;

    public ItemDrop()
    {
        target = new Vector2();
    }

    public ItemInstance itemData;
    public int amount;
    Animation2 idleAnim;
    Animation2 glowAnim;
    Animation2 shadowAnim;
    Animation2 dropAnim;
    public EntityType itemType;
    public DropState state;
    Texture2D addPointImage;
    Texture2D numberImage;

    /**
     * Landing point set by findLanding. When there is no fall it becomes the same object as
     * position.
     */
    Vector2 target;
    int blinkTimer;
    public boolean blinking = false;

    /**
     * Show that the item has been picked.
     */
    public void pickUp()
    {
        setState(DropState.E_OS_PICKED);
        SoundManager.getInstance().playSoundById(18);
    }

    /**
     * A spawn must come first, since each branch uses animations that spawnItem or spawnMoney
     * create. DROP switches to ON_FLOOR when the travel animation stops, and PICKED runs its
     * effects at 1.5 times speed and marks the drop inactive once the glow finishes.
     */
    public void update(float dt)
    {
        if(state == DropState.E_OS_DROP)
        {
            dropAnim.update(dt);
            if(!dropAnim.isPlaying())
                setState(DropState.E_OS_ON_FLOOR);
        }
        else if(state == DropState.E_OS_ON_FLOOR)
        {
            idleAnim.update(dt);
        }
        else if(state == DropState.E_OS_PICKED)
        {
            glowAnim.update(dt * 1.5f);
            shadowAnim.update(dt * 1.5f);
            dropAnim.update(dt * 1.5f);

            if(!glowAnim.isPlaying())
            {
                active = false;
            }
        }
    }
    
    /**
     * Spawn an item on the ground.
     */
    public void spawnItem(int itemId, Vector2 position)
    {
        // If no instance comes back, the call changes nothing.
        ItemInstance item = ItemDataManager.getInstance().newItemInstance(itemId);
        if(item != null)
        {
            itemType = EntityType.ET_ITEM;
            itemData = item;

            // Bounds are centred on the given point, while the drawn position sits 24 scaled units
            // above it.
            bounds.setPositionAndSize(position.x - (PICK_WIDTH / 2), position.y - (PICK_HEIGHT / 2), PICK_WIDTH, PICK_HEIGHT);
            this.position = new Vector2(position.x, position.y - 24 * DeviceInfo.screenScale.y);
            active = true;
            // Placeholder until findLanding either sets it in place to the landing point or
            // replaces it with position.
            target = new Vector2(-1, -1);
            dropAnim = null;
            
            String imagePath = GameResources.toPngName(item.getIconPath());

            idleAnim = EffectPresets.getInstance().createBobAnimation(imagePath);
            glowAnim = EffectPresets.getInstance().createPickupLight();
            shadowAnim = EffectPresets.getInstance().createBounceAnimation(imagePath);
            dropAnim = EffectPresets.getInstance().createTravelAnimation(this.position, target, imagePath);

            // A real fall plays the travel animation; otherwise the pickup is placed at target,
            // which is then its current position.
            if(!findLanding())
                setState(DropState.E_OS_ON_FLOOR);
            else
                setState(DropState.E_OS_DROP);

            // Only type 1 items get the +amount display, with amount truncated from effect1Value.
            if(itemData.type == 1)
            {
                addPointImage = TextureCache.getInstance().loadTexture("pickitem/addponit.png");
                numberImage = TextureCache.getInstance().loadTexture("pickitem/numadd.png");

                amount = (int)itemData.effect1Value;
            }

            blinking = false;
            blinkTimer = 0;
        }
    }

    /**
     * The animations used by the chosen branch must already exist, so this runs only after a
     * spawn.
     */
    public void setState(DropState newState)
    {
        state = newState;
        if(state == DropState.E_OS_DROP)
        {
            dropAnim.play();
        }
        else if(state == DropState.E_OS_ON_FLOOR)
        {
            state = DropState.E_OS_ON_FLOOR;
            bounds.setPositionAndSize(target.x - PICK_WIDTH / 2, target.y - PICK_HEIGHT / 2,
                    PICK_WIDTH, PICK_HEIGHT);
            // position now refers to target itself, so a later write to either moves both.
            position = target;
            this.idleAnim.play();
        }
        else if(state == DropState.E_OS_PICKED)
        {
            this.dropAnim.stop();
            this.idleAnim.stop();
            this.glowAnim.play();
            this.shadowAnim.play();
        }
    }
    
    /**
     * Blinking runs a 10-call cycle: blinkTimer 1 to 5 draws opaque at 1.5 scale, 6 to 10 draws at
     * alpha 0.1, and reaching 10 resets it to 0. The colour is set back to opaque white at the
     * end.
     */
    public void render(GL10 gl)
    {
        Vector2 scale = new Vector2(1, 1);
        if(blinking)
        {
            ++blinkTimer;

            if(blinkTimer <= 5)
            {
                GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
                scale.x *= 1.5f;
                scale.y *= 1.5f;
            }
            else if(blinkTimer >= 5)
            {
                GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 0.1f);
                if(blinkTimer >= 10)
                    blinkTimer = 0;
            }
        }
        if(state == DropState.E_OS_DROP)
        {
            // The blink scale applies only to this draw, and the animation goes back to unit scale
            // afterwards.
            dropAnim.setScale(scale);
            dropAnim.drawAt(gl, new Vector2(position.x, position.y - 20));
            dropAnim.setScale(Vector2.ONE);
        }
        else if(state == DropState.E_OS_ON_FLOOR)
        {
            idleAnim.setScale(scale);
            idleAnim.drawAt(gl, position);
            idleAnim.setScale(Vector2.ONE);
        }
        else if(state == DropState.E_OS_PICKED)
        {
            // Collection effects and the amount are drawn 80 unscaled units above position.
            Vector2 newPosition = new Vector2(position.x, position.y - 80);

            // Draw the shadow.
            shadowAnim.setScale(scale);
            shadowAnim.drawAt(gl, newPosition);
            shadowAnim.setScale(new Vector2(1, 1));

            // Draw additive.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            glowAnim.setScale(scale);
            glowAnim.drawAt(gl, newPosition);
            glowAnim.setScale(new Vector2(1, 1));
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            drawAmount(gl, newPosition);
        }
        if(blinking)
        {
            GlPrimitives.setColor(gl, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
    
    public void drawAmount(GL10 gl, Vector2 _pos)
    {
        // Only pickups that loaded addPointImage, which means type 1 items and money, draw
        // anything here.
        if(addPointImage == null || shadowAnim == null)
            return;

        // The shadow animation's position is used as an offset added to _pos plus half the pick
        // width, so the text follows that animation. Its alpha is reused so the text fades along
        // with it.
        Vector2 pos = new Vector2(shadowAnim.getPosition().x, shadowAnim.getPosition().y);
        float alpha = shadowAnim.getAlpha();
        Vector2 s = new Vector2(1, 1);

        pos.x += _pos.x + (PICK_WIDTH / 2) * DeviceInfo.screenScale.x;
        pos.y += _pos.y;

        if(itemType == EntityType.ET_MONEY)
        {
            GlPrimitives.setColor(gl, 1, 0.93f, 0.0f, alpha);
        }
        else
        {
            GlPrimitives.setColor(gl, 1, 0.24f, 0.24f, alpha);
        }
        addPointImage.drawAtSize(gl, pos, s);
        pos.x += 15 * DeviceInfo.screenScale.x;
        drawNumber(gl, amount, pos, s);

        GlPrimitives.setColor(gl, 1, 1, 1, 1);
    }
    
    /**
     * Negative values draw nothing. Each digit picks a 22 by 25 cell at x = 22 times the digit;
     * for example, 307 uses cells at x 66, 0 and 154, placed 15 scaled units apart.
     */
    public void drawNumber(GL10 gl, int value, Vector2 position, Vector2 scale)
    {
        if(value >= 0)
        {
            float digitSpacing = 15 * DeviceInfo.screenScale.x;
            String amountText = Integer.toString(value);
            Vector2 pos = new Vector2();

            Rect source = new Rect();
            for(int i = 0; i < amountText.length(); i++)
            {
                // Each digit is a 22x25 cell of the number strip.
                source.setBounds(22 * (amountText.charAt(i) - '0'), 0, 22, 25);
                pos.set(position.x + i * digitSpacing, position.y);

                numberImage.drawTransformed(gl, (int)pos.x, (int)pos.y, 0, scale.x, scale.y,
                        source.position.x, source.position.y, source.size.width, source.size.height,
                        source.size.width * 0.5f, source.size.height * 0.5f,
                        false,
                        false);
            }
        }
    }

    /**
     * Unlike spawnItem, this has no failure path, uses a blank ItemInstance and raises the
     * position by 24 unscaled units. bounds take target's current value here, and entering
     * ON_FLOOR sets them again from the landing target.
     */
    public void spawnMoney(int money, Vector2 position)
    {
        itemType = EntityType.ET_MONEY;
        amount = money;
        itemData = new ItemInstance();

        this.position = new Vector2(position.x, position.y - 24);
        bounds.setPositionAndSize(target.x - PICK_WIDTH / 2, target.y - PICK_HEIGHT / 2,
                PICK_WIDTH, PICK_HEIGHT);
        active = true;

        idleAnim = EffectPresets.getInstance().createCoinAnimation();
        glowAnim = EffectPresets.getInstance().createPickupLight();
        shadowAnim = EffectPresets.getInstance().createBounceAnimation("pickitem/icon_coin1.png");
        dropAnim = EffectPresets.getInstance().createTravelAnimation(this.position, target, "pickitem/icon_coin1.png");

        if(!findLanding())
            setState(DropState.E_OS_ON_FLOOR);
        else
        {
            setState(DropState.E_OS_DROP);
        }

        addPointImage = TextureCache.getInstance().loadTexture("pickitem/addponit.png");
        numberImage = TextureCache.getInstance().loadTexture("pickitem/numadd.png");

        blinking = false;
        blinkTimer = 0;
    }

    /**
     * Probes downward from position in half-icon steps, for at most view height divided by that
     * step, and stops at the first collision. Returns true only when the hit tile's top is more
     * than one icon height below the start.
     */
    public boolean findLanding()
    {
        // Drop down as far as possible until finding the landing.
        int levelHeight = (int)World.getInstance().tileMap.viewSize.height;
        int tileHeight = MapIconState.ICON_HEIGHT / 2; // drop down by half a tile.
        int tileCount = levelHeight / tileHeight;

        float originalX = position.x;
        float originalY = position.y;
        float y = position.y;
        MapIconState tuple = new MapIconState();

        for(int i = 0; i < tileCount; ++i)
        {
            // Check for an obstacle.
            if(World.getInstance().getMapManager().checkCollision(this, tuple))
                break;

            // Drop.
            y += tileHeight;
            setPositionVector(new Vector2(originalX, y));
        }

        // Restore the position.
        float targetY = tuple.tileTop;
        // Probing moved position in place through the base setPositionVector, so the start point
        // is put back and the drop begins there.
        position.set(originalX, originalY);
        boolean result;

        if(targetY - position.y > MapIconState.ICON_HEIGHT)
        {
            result = true;

            // For phases below 2, move the landing up to the tile boundary, by at least half a tile.
            if(tuple.phase < 2)
            {
                float midHeight = MapIconState.ICON_HEIGHT * 0.5f;
                // The cast truncates targetY before the modulo. Example: a remainder of 3, when
                // half a tile is more than 3, moves targetY up by half a tile instead of 3.
                float tileModulo = (int)targetY % MapIconState.ICON_HEIGHT;
                if(tileModulo < midHeight)
                    tileModulo = midHeight;
                targetY -= tileModulo;
            }
            target.set(originalX, targetY);
        }
        else
        {
            result = false;
            // With no fall, target becomes position itself, so the spawn leaves the pickup where
            // it already is.
            target = position;
        }

        return result;
    }

    public boolean isPicked()
    {
        return state == DropState.E_OS_PICKED;
    }

    /**
     * False after pickup, and also before any spawn, while state is still null.
     */
    @Override
    public boolean isPickable()
    {
        return state == DropState.E_OS_DROP || state == DropState.E_OS_ON_FLOOR;
    }
}
