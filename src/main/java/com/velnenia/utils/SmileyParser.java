package com.velnenia.utils;

import android.content.Context;

/**
 * Message text formatter. The emojis the app sends are plain Unicode characters, which a
 * TextView draws itself, so the text needs no spans.
 */
public class SmileyParser {
	private static SmileyParser sInstance;

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new SmileyParser();
		}
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public CharSequence addSmileySpans(String text) {
		return text;
	}
}
