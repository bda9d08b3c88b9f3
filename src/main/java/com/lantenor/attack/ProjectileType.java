/*
 * Path kinds: arrow and fall-down curve under gravity, and point-to-point flies straight.
 */
package com.lantenor.attack;

//弹道类型
public enum ProjectileType {
	P_TYPE_ARROW, P_TYPE_POINT_TO_POINT, P_TYPE_FALL_DOWN
}
