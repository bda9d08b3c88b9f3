/*
 * Holds one frame mark, read as a type byte and four signed shorts for offset and size; read
 * errors propagate to the caller.
 */
package com.lantenor.sprite;

import java.io.DataInputStream;
import java.io.IOException;

public class FrameMark
{
  public int type;
  public short offsetX;
  public short offsetY;
  public short width;
  public short height;
  
  public FrameMark reset()
  {
    return this;
  };

  public void readFromStream(DataInputStream stream) throws IOException {
    this.type = stream.readByte();
    this.offsetX = stream.readShort();
    this.offsetY = stream.readShort();
    this.width = stream.readShort();
    this.height = stream.readShort();
  }
}
