// Stand-in for the Facebook SDK login button (the Facebook SDK, a sign-in service, can't be had here):
// a plain Button, usable from layouts by this name; what a click does is up to its OnClickListener.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
