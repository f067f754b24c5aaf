package com.velnenia.utils;

import android.os.Build;

public class Compatibility {

	/**
	 * Id of the action bar's home (up) item.
	 */
	public static int getHomeMenuId() {
		return android.R.id.home;
	}

	/**
	 * True when the device runs at least the given API level.
	 */
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
