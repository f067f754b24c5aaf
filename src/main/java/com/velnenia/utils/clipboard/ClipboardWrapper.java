/*
 * Factory for the clipboard writer: getInstance builds the concrete subclass and gives it the
 * context before any setText call can use it.
 */
package com.velnenia.utils.clipboard;

import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public abstract class ClipboardWrapper {

	public static ClipboardWrapper getInstance(Context context) {
		ClipboardWrapper clipboard = new Clipboard1();
		clipboard.setContext(context);
		return clipboard;
	}

	protected abstract void setContext(Context context);

	public abstract void setText(String description, String text);
}
