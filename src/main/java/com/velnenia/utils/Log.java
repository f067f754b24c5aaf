package com.velnenia.utils;

/**
 * Logging entry points used in place of android.util.Log; each call goes straight to it.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}
}
