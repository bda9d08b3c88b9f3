/*
 * Mutable x, y and scale triple; both the default constructor and reset give the identity values
 * 0, 0 and 1.
 */
package com.lantenor.b.actor;

public class Transform
{
    public Transform()
    {
        x = 0.0f;
        y = 0.0f;
        scale = 1.0f;
    }
    
    public Transform(float x, float y, float scale)
    {
        this.x = x;
        this.y = y;
        this.scale = scale;
    }
    
    public float x;
    public float y;
    public float scale;
    
    public void reset()
    {
        x = 0.0f;
        y = 0.0f;
        scale = 1.0f;
    }
    
}
