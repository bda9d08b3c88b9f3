/*
 * Mutable float 2D point with shared ZERO, ONE and HALF constants.
 */
package com.lantenor.b.actor;

public class Vector2 {

    public static final Vector2 ZERO = new Vector2(0, 0);
    public static final Vector2 ONE = new Vector2(1, 1);
    /**
     * These constants are shared mutable instances, so writing to their x or y would change them
     * for every user.
     */
    public static final Vector2 HALF = new Vector2(0.5f, 0.5f);

    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setZero() {
        x = 0;
        y = 0;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setInts(int x, int y) {
        this.x = (float) x;
        this.y = (float) y;
    }
}
