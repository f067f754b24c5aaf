package com.velnenia.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A theme pack: an installed package whose drawables and dimensions replace the dialer's by name.
 * The chosen pack's package name is kept in the default preferences under "selected_theme".
 */
public class Theme {
	private final Resources res;
	private final String packageName;

	private Theme(Resources res, String packageName) {
		this.res = res;
		this.packageName = packageName;
	}

	/**
	 * Returns null when no theme pack is chosen or the chosen one is not installed.
	 */
	public static Theme getCurrentTheme(Context context) {
		String pkg = PreferenceManager.getDefaultSharedPreferences(context).getString("selected_theme", "");
		if (TextUtils.isEmpty(pkg)) {
			return null;
		}
		try {
			return new Theme(context.getPackageManager().getResourcesForApplication(pkg), pkg);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	private Drawable getDrawable(String name) {
		int id = res.getIdentifier(name, "drawable", packageName);
		return id == 0 ? null : res.getDrawable(id);
	}

	public void applyBackgroundDrawable(View v, String name) {
		Drawable d = getDrawable(name);
		if (d != null) {
			v.setBackgroundDrawable(d);
		}
	}

	public void applyImageDrawable(ImageView v, String name) {
		Drawable d = getDrawable(name);
		if (d != null) {
			v.setImageDrawable(d);
		}
	}

	/**
	 * Uses the pack's dimension of that name as all four margins of the view.
	 */
	public void applyLayoutMargin(View v, String name) {
		int id = res.getIdentifier(name, "dimen", packageName);
		if (id != 0 && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			int m = res.getDimensionPixelSize(id);
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(m, m, m, m);
			v.requestLayout();
		}
	}

	/**
	 * Sets again the tile mode a bitmap background declares, so a repeated background is tiled
	 * rather than stretched. Other backgrounds are left as they are.
	 */
	public static void fixRepeatableBackground(View v) {
		Drawable d = v.getBackground();
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			Shader.TileMode x = bd.getTileModeX();
			Shader.TileMode y = bd.getTileModeY();
			if (x != null || y != null) {
				bd.mutate();
				bd.setTileModeXY(x, y);
			}
		}
	}
}
