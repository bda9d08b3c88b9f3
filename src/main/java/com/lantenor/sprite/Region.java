/*
 * Axis-aligned rectangle stored both as edges and as width and height, read from a frame record
 * and tested for overlap with other regions. readData and setBounds keep right = left + width and
 * bottom = top + height; getShape copies the current bounds into a reused Rect.
 */
package com.lantenor.sprite;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import java.io.DataInputStream;
import java.io.IOException;

public class Region
{
  public int flag;
  public float left;
  public float top;
  public float right;
  public float bottom;
  public float width;
  public float height;
  public Rect shape;

  public Region()
  {
    reset();
  }

  public Region reset() {
      this.flag = 0;
      this.left = 0.0F;
      this.top = 0.0F;
      this.right = 0.0F;
      this.bottom = 0.0F;
      this.width = 0.0F;
      this.height = 0.0F;
      this.shape = new Rect();

      return this;
  }

  public Region setBounds(float left, float right, float top, float bottom) {
      // Empty or inverted bounds are rejected with null and leave the fields unchanged.
      if ((left >= right) || (top >= bottom)) {
          return null;
      }
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;

      this.width = (right - left);
      this.height = (bottom - top);

      return this;
  }

  public boolean intersects(Region other)
  {
      // Edges that only touch count as intersecting, since the tests use strict comparisons.
      return (this.left > other.right || this.right < other.left || this.top > other.bottom || this.bottom < other.top) ? false : true;
  }

  public boolean readData(DataInputStream dis) {
      try {
          this.flag = dis.readByte();
          this.left = dis.readShort();
          this.top = dis.readShort();
          this.width = dis.readShort();
          this.height = dis.readShort();

          // For left 10 and width 30 this gives right 40.
          this.right = (this.left + this.width);
          this.bottom = (this.top + this.height);
      } catch (IOException e) {
          e.printStackTrace();
          return false;
      }

      return true;
  }

  public Rect getShape() {
      if (this.shape == null) {
          return null;
      }

      // The same Rect is returned on each call, so callers holding it see later changes.
      this.shape.setBounds(this.left, this.top, this.width, this.height);

      return this.shape;
  }

  public Region intersection(Region b)
  {
      if (!intersects(b)) {
          return null;
      }
      float x1 = Math.max(this.left, b.left);
      float x2 = Math.min(this.right, b.right);

      float y1 = Math.max(this.top, b.top);
      float y2 = Math.min(this.bottom, b.bottom);

      // When the overlap has zero width or height, setBounds rejects it and the returned region
      // keeps its reset zero bounds.
      b = new Region();
      b.setBounds(x1, x2, y1, y2);

      return b;
  }

  public Vector2 getCenter() {
      float x = this.left + this.width / 2.0F;
      float y = this.top + this.height / 2.0F;
      return new Vector2(x, y);
  }

}
