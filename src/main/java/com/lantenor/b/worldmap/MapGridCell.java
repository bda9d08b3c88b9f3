package com.lantenor.b.worldmap;

/**
 * Holds cell width, cell height and a flat cells array. Nothing here ties the array length to the
 * sizes.
 */
public class MapGridCell
{
	public int cellWidth;
	public int cellHeight;
	public int[] cells;
};
