/*
 * Mutable width and height pair that Rect uses for its size.
 */
package com.lantenor.b.actor;

public class Size
{
    public float width;
    public float height;

    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }
}
