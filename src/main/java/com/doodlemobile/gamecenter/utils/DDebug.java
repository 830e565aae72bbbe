/*
 * Static wrappers that write to the Android log under one fixed tag at debug, verbose, warning and
 * error levels.
 */
package com.doodlemobile.gamecenter.utils;

import android.util.Log;

public class DDebug {
	/**
	 * Public and mutable, so setting it false at runtime makes every method here drop its message.
	 */
	public static boolean DEBUG = true;

	public static void debug(String message) {
		if (DEBUG) {
			Log.d("SampleStudio", message);
		}
	}

	public static void trace(String message) {
		if (DEBUG) {
			Log.v("SampleStudio", message);
		}
	}

	public static void warn(String message) {
		if (DEBUG) {
			Log.w("SampleStudio", "Warning: " + message);
		}
	}

	public static void error(String message) {
		if (DEBUG) {
			Log.e("SampleStudio", message);
		}
	}
	
}
