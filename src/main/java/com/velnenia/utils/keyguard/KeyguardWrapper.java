package com.velnenia.utils.keyguard;

import android.app.Activity;

/**
 * Lets an activity appear over the lock screen and lock or unlock the keyguard.
 */
public abstract class KeyguardWrapper {

	public abstract void initActivity(Activity activity);

	public abstract void unlock();

	public abstract void lock();
}
