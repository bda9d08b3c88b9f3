package com.jaldenix.KoreaInApp;

import android.util.Log;

/**
 * Stand-in for the host engine's callbacks (the native game engine is not part of this project):
 * it logs what it is told.
 */
public class Native {

	public static void inAppResult(int result, int code) {
		Log.i("Native", "inAppResult(" + result + ", " + code + ")");
	}

	public static void timerResume() {
		Log.i("Native", "timerResume()");
	}
}
