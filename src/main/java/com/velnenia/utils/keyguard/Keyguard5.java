/*
 * Makes an activity's window show over the lock screen by setting FLAG_SHOW_WHEN_LOCKED; this
 * variant's unlock and lock calls do nothing.
 */
package com.velnenia.utils.keyguard;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Keyguard5 extends KeyguardWrapper {
	@Override
	public void initActivity(Activity a) {
		Window w = a.getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void unlock() {
	}

	@Override
	public void lock() {
	}
}
