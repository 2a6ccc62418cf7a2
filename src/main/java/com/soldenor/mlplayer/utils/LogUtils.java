/*
 * Passes debug messages to Log.d, and only in debug builds.
 */
package com.soldenor.mlplayer.utils;

import android.util.Log;

import com.soldenor.sxzh.BuildConfig;

/**
 * Debug logging through android.util.Log. Nothing is written unless BuildConfig.DEBUG is set.
 */
public class LogUtils {

	private LogUtils() {
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.d.
			Log.d(tag, String.valueOf(msg));
		}
	}
}
