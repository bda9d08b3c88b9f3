/*
 * Holds the shared state of a placed world object: position and helper vectors, bounds, a
 * collision region and flags such as active, visible and facing. All of it is public so subclasses
 * use it directly. getWorldArea maps a local region into world space from position and facing, and
 * setPositionVector goes through setPosition, which subclasses may override.
 */
package com.lantenor.b.actor;

import com.lantenor.game.Rect;
import com.lantenor.sprite.Region;

public class GameObject {
    // Transform
    public Vector2 position;
    public Vector2 origin;
    public Vector2 anchor;
    public Vector2 offset;

    // Size
    public Rect bounds;
    public Region collisionRect;

    // State
    public int index;
    public boolean active;
    public boolean visible;
    public int priority;
    public String name;
    public int facing;
    public int value;
    
    public GameObject()
    {
        position = new Vector2();
        origin = new Vector2();
        anchor = new Vector2();
        offset = new Vector2();
        bounds = new Rect();
        collisionRect = new Region();
    }
    
    /**
     * Returns a new Region and leaves area untouched. Example: position.x 100, left -10, right 20
     * and facing 1 give 110 and 80; min and max keep the left edge below the right after the
     * mirror.
     */
    public Region getWorldArea(Region area)
    {
        // Facing 1 mirrors the area horizontally.
        boolean flipped = facing == 1;
        float ll = position.x + (flipped ? -area.left : area.left);
        float rr = position.x + (flipped ? -area.right : area.right);
        float tt = position.y + area.top;
        float bb = position.y + area.bottom;
        Region worldArea = new Region();
        worldArea.setBounds(Math.min(ll, rr), Math.max(ll, rr),
                Math.min(tt, bb), Math.max(tt, bb));
        return worldArea;
    }
    
    public boolean isPickable()
    {
        return true;
    }
    
    public void setPosition(float x, float y)
    {
        position.x = x;
        position.y = y;
    }
    
    public void setFacing(int dir)
    {
        facing = dir;
    }
    
    /**
     * Copies the components, so the caller keeps ownership of newPosition.
     */
    public void setPositionVector(Vector2 newPosition)
    {
        setPosition(newPosition.x, newPosition.y);
    }
    
    /**
     * Any value other than 1, including 0, becomes 1, and 1 becomes 0.
     */
    public void toggleFacing()
    {
        if(facing == 1)
            setFacing(0);
        else
            setFacing(1);
    }
}
