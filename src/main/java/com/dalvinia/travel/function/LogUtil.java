/*
 * Thin static wrappers over android.util.Log and printStackTrace, gated by one compile-time DEBUG
 * switch. Each level has overloads for an explicit tag, a tag with a Throwable, and a message
 * alone under the fixed tag "Cache_Log".
 */
package com.dalvinia.travel.function;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "Cache_Log";
	/**
	 * Because this is a constant, setting it false lets the compiler drop every logging branch.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Error.
	 */
	public static void e(String tag, String err) {
		if (DEBUG) {
			Log.e(tag, err);
		}
	}

	public static void e(String tag, String debug, Throwable e) {
		if (DEBUG) {
			Log.e(tag, debug, e);
		}
	}

	/**
	 * Message-only overloads log under the shared TAG.
	 */
	public static void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * Debug.
	 */
	public static void d(String tag, String debug) {
		if (DEBUG) {
			// Only this overload skips a null message; the others pass null straight to Log.
			if (debug != null) {
				Log.d(tag, debug);
			}
		}
	}

	public static void d(String tag, String debug, Throwable e) {
		if (DEBUG) {
			Log.d(tag, debug, e);
		}
	}

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Info.
	 */
	public static void i(String tag, String info) {
		if (DEBUG) {
			Log.i(tag, info);
		}
	}

	public static void i(String tag, String debug, Throwable e) {
		if (DEBUG) {
			Log.i(tag, debug, e);
		}
	}

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Warn.
	 */
	public static void w(String tag, String info) {
		if (DEBUG) {
			Log.w(tag, info);
		}
	}

	public static void w(String tag, String debug, Throwable e) {
		if (DEBUG) {
			Log.w(tag, debug, e);
		}
	}

	public static void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, msg);
		}
	}

	/**
	 * Prints to standard error rather than through Log, so no tag or level applies.
	 */
	public static void logException(Throwable e) {
		if (DEBUG)
			e.printStackTrace();
	}
}
