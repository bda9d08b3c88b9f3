/*
 * Defines the int type codes that ContentFactory switches on to choose which page class to build,
 * and that FrameManager.startLogin puts into its launch intent as CODE_1004. Each name repeats its
 * value. Because both factory methods use these as case labels, a value must stay distinct within
 * each switch or the compiler rejects the duplicate case.
 */
package com.nd.commplatform.frame;

/**
 * Fields declared in an interface are implicitly public, static and final, so these need no
 * modifiers, and a class implementing ContentCodes can name them without the prefix.
 */
public interface ContentCodes {

	/**
	 * In ContentFactory, codes 1, 2, 3 and 5 build different pages depending on which builder
	 * runs, the logged-in or the logged-out one, while code 4 builds the same page in both.
	 */
	final int CODE_2 = 2;
	final int CODE_110 = 110;
	final int CODE_1303 = 1303;
	final int CODE_5 = 5;
	final int CODE_1120 = 1120;
	final int CODE_1009 = 1009;
	final int CODE_123 = 123;
	final int CODE_113 = 113;
	final int CODE_501 = 501;
	final int CODE_120 = 120;
	final int CODE_506 = 506;
	final int CODE_124 = 124;
	final int CODE_203 = 203;
	final int CODE_1207 = 1207;
	final int CODE_116 = 116;
	final int CODE_3009 = 3009;
	final int CODE_1001 = 1001;
	final int CODE_125 = 125;
	final int CODE_1109 = 1109;
	final int CODE_1111 = 1111;
	final int CODE_109 = 109;
	final int CODE_126 = 126;
	final int CODE_1108 = 1108;
	final int CODE_1002 = 1002;
	final int CODE_121 = 121;
	final int CODE_510 = 510;
	final int CODE_3008 = 3008;
	final int CODE_511 = 511;
	final int CODE_508 = 508;
	final int CODE_1105 = 1105;
	final int CODE_1003 = 1003;
	final int CODE_1203 = 1203;
	final int CODE_101 = 101;
	final int CODE_509 = 509;
	final int CODE_107 = 107;
	final int CODE_504 = 504;
	final int CODE_122 = 122;
	final int CODE_1112 = 1112;
	final int CODE_605 = 605;
	final int CODE_1302 = 1302;
	final int CODE_512 = 512;
	final int CODE_102 = 102;
	final int CODE_4002 = 4002;
	final int CODE_3010 = 3010;
	final int CODE_3002 = 3002;
	final int CODE_1115 = 1115;
	final int CODE_4 = 4;
	final int CODE_118 = 118;
	final int CODE_1011 = 1011;
	final int CODE_115 = 115;
	final int CODE_1004 = 1004;
	final int CODE_514 = 514;
	final int CODE_114 = 114;
	final int CODE_604 = 604;
	final int CODE_1103 = 1103;
	final int CODE_4006 = 4006;
	final int CODE_1113 = 1113;
	final int CODE_4005 = 4005;
	final int CODE_4004 = 4004;
	final int CODE_4003 = 4003;
	final int CODE_1013 = 1013;
	final int CODE_1119 = 1119;
	final int CODE_1102 = 1102;
	final int CODE_1106 = 1106;
	final int CODE_1107 = 1107;
	final int CODE_1202 = 1202;
	final int CODE_1005 = 1005;
	final int CODE_202 = 202;
	final int CODE_3005 = 3005;
	final int CODE_106 = 106;
	final int CODE_117 = 117;
	final int CODE_513 = 513;
	final int CODE_112 = 112;
	final int CODE_1008 = 1008;
	final int CODE_1007 = 1007;
	final int CODE_1121 = 1121;
	final int CODE_1116 = 1116;
	final int CODE_1114 = 1114;
	final int CODE_602 = 602;
	final int CODE_1104 = 1104;
	final int CODE_1 = 1;
	final int CODE_1118 = 1118;
	final int CODE_1012 = 1012;
	final int CODE_502 = 502;
	final int CODE_505 = 505;
	final int CODE_204 = 204;
	final int CODE_3003 = 3003;
	final int CODE_601 = 601;
	final int CODE_4001 = 4001;
	final int CODE_302 = 302;
	final int CODE_1122 = 1122;
	final int CODE_104 = 104;
	final int CODE_108 = 108;
	final int CODE_1206 = 1206;
	final int CODE_1110 = 1110;
	final int CODE_3 = 3;
	final int CODE_105 = 105;
	final int CODE_103 = 103;
	final int CODE_503 = 503;
	/**
	 * Written in hex, 0xffff equals 65535, the largest value a 16-bit unsigned field can hold,
	 * which matches the name.
	 */
	final int CODE_65535 = 0xffff;
	final int CODE_1117 = 1117;
	final int CODE_1010 = 1010;
	final int CODE_3006 = 3006;
	final int CODE_111 = 111;
	final int CODE_201 = 201;
	final int CODE_3001 = 3001;
	final int CODE_1006 = 1006;
}
