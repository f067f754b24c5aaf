/*
 * Plain holder that pairs a title and an icon with an intent to launch.
 */
package com.velnenia.screens;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
