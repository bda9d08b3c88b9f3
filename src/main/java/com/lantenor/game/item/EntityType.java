/*
 * Two constants that tell a dropped item apart from dropped money.
 */
package com.lantenor.game.item;

public enum EntityType {
	ET_ITEM,
	ET_MONEY;
}
