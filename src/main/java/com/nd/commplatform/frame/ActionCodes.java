/*
 * Holds integer constants whose names repeat their own values, so ACTION_4001 is 4001 and
 * ACTION_118 is 118. No two share a value. Several values, such as 4001 and 3001, also appear in
 * ContentCodes, so a bare int does not tell which set it came from.
 */
package com.nd.commplatform.frame;

/**
 * Every field is public static final with a literal initializer, which makes it a compile-time
 * constant. The compiler copies the number into each class that uses it, so a changed value takes
 * effect only after those classes are recompiled. The fields can also serve as switch case labels.
 */
public class ActionCodes {

	public static final int ACTION_4001 = 4001;
	public static final int ACTION_3011 = 3011;
	public static final int ACTION_3017 = 3017;
	public static final int ACTION_3007 = 3007;
	public static final int ACTION_4003 = 4003;
	public static final int ACTION_4005 = 4005;
	public static final int ACTION_118 = 118;
	public static final int ACTION_7002 = 7002;
	public static final int ACTION_7061 = 7061;
	public static final int ACTION_3006 = 3006;
	public static final int ACTION_8001 = 8001;
	public static final int ACTION_3003 = 3003;
	public static final int ACTION_110 = 110;
	public static final int ACTION_116 = 116;
	public static final int ACTION_112 = 112;
	public static final int ACTION_7001 = 7001;
	public static final int ACTION_3008 = 3008;
	public static final int ACTION_3010 = 3010;
	public static final int ACTION_109 = 109;
	public static final int ACTION_3020 = 3020;
	public static final int ACTION_3013 = 3013;
	public static final int ACTION_3002 = 3002;
	public static final int ACTION_3019 = 3019;
	public static final int ACTION_3012 = 3012;
	public static final int ACTION_4006 = 4006;
	public static final int ACTION_4004 = 4004;
	public static final int ACTION_119 = 119;
	public static final int ACTION_3014 = 3014;
	public static final int ACTION_115 = 115;
	public static final int ACTION_105 = 105;
	public static final int ACTION_106 = 106;
	public static final int ACTION_10001 = 10001;
	public static final int ACTION_3001 = 3001;
	public static final int ACTION_10003 = 10003;
	public static final int ACTION_9001 = 9001;
	public static final int ACTION_4007 = 4007;
	public static final int ACTION_5001 = 5001;
	public static final int ACTION_3016 = 3016;
	public static final int ACTION_1001 = 1001;
	public static final int ACTION_111 = 111;
	public static final int ACTION_114 = 114;
	public static final int ACTION_3005 = 3005;
	public static final int ACTION_3009 = 3009;
	public static final int ACTION_3004 = 3004;
	public static final int ACTION_10002 = 10002;
	public static final int ACTION_1002 = 1002;
	public static final int ACTION_5002 = 5002;

	/**
	 * Declaration order is neither numeric nor significant, since users refer to each constant by
	 * name, so a new constant can go anywhere in the list.
	 */
	public static final int ACTION_7060 = 7060;
	public static final int ACTION_104 = 104;
	public static final int ACTION_113 = 113;
	public static final int ACTION_3018 = 3018;
	public static final int ACTION_107 = 107;
	public static final int ACTION_4002 = 4002;
	public static final int ACTION_117 = 117;
	public static final int ACTION_3015 = 3015;
	public static final int ACTION_108 = 108;
}
