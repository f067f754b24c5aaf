/*
 * Copies text to the clipboard through the older android.text ClipboardManager, which it takes
 * from the context's clipboard service.
 */
package com.velnenia.utils.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

public class Clipboard1 extends ClipboardWrapper {
	private ClipboardManager cm;

	@Override
	protected void setContext(Context context) {
		cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public void setText(String description, String text) {
		// The description is ignored, and setContext must have run first or cm is still null.
		cm.setText(text);
	}
}
