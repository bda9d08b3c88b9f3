/*
 * Static angle conversion, random number and clamping helpers sharing one Random.
 */
package com.lantenor.math;

import java.util.Random;

public class MathUtil {
	static Random random = new Random();
	
	public static double toRadians( double val ){
		return  0.0174532925199432957 * val;
	}
	public static double toDegrees( double val ){
		return  57.295779513082323 * val;
	}
	
	/**
	 * When _max is below _min, abs still yields values from _min upward: (5,2) gives [5,8).
	 */
	public static float randomFloat( float _min, float _max ){
		return Math.abs(random.nextFloat() * (_max - _min)) + _min;
	}
	
	public static float clampFloat( float _min, float _max, float val ){
		if( val < _min )
			val = _min;
		else if( val > _max )
			val = _max;
		return val;
	}
	
	/**
	 * Masking the sign bit keeps the remainder non-negative, so the result lies in [_min,_max);
	 * equal bounds throw ArithmeticException.
	 */
	public static int randomInt( int _min, int _max ){
		return ( random.nextInt() & Integer.MAX_VALUE ) % (_max - _min) + _min;
	}
	public static int clampInt( int  _min, int  _max, int  val ){
		if( val < _min )
			val = _min;
		else if( val > _max )
			val = _max;
		return val;
	}
	public static boolean inRange( int val, int _min, int _max ){
		return val>=_min && val<=_max;
	}

}
