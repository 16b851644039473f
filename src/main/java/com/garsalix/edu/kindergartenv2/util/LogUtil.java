/*
 * Thin wrapper over android.util.Log: every method checks the public isDebug flag, so all logging
 * is a no-op until something sets it to true. The one-argument forms log under the fixed tag
 * "kindergarten".
 */
package com.garsalix.edu.kindergartenv2.util;

import android.util.Log;

/**
 * Logs through android.util.Log only while isDebug is true (set from R.bool.isDebug by ShareApp).
 */
public class LogUtil {
	/**
	 * Public and mutable; a change takes effect at the next log call from any thread.
	 */
	public static boolean isDebug = false;
	private static final String TAG = "kindergarten";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isDebug)
			Log.e(tag, msg, tr);
	}
}
