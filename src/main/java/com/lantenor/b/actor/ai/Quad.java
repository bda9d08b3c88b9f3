/*
 * Plain holder of four int values, where of builds and fills one in a single call.
 */
package com.lantenor.b.actor.ai;

public class Quad {
    public int first;
    public int second;
    public int third;
    public int fourth;

    public static Quad of(int first, int second, int third, int fourth) {
        Quad quad = new Quad();
        quad.first = first;
        quad.second = second;
        quad.third = third;
        quad.fourth = fourth;
        return quad;
    }
}
