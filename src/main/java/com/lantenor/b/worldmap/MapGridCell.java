package com.lantenor.b.worldmap;

/**
 * Holds one tile set: its ID, its type and a flat cells array.
 */
public class MapGridCell
{
	public int setId;
	public int setType;
	public int[] cells;
};
