package com.velnenia.widgets;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnenia.api.SipProfile;

/**
 * Shows the SIP account that calls and messages go through: the first account of
 * {@link SipProfile#ACCOUNT_URI} (the app keeps a single, default account).
 */
public class AccountChooserButton extends TextView {

	public AccountChooserButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Whether accounts of call handler plugins (negative ids) may be offered besides the SIP
	 * accounts. Only SIP accounts are stored in the account table, so they are all that is shown.
	 */
	public void setShowExternals(boolean showExternals) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SipProfile acc = getSelectedAccount();
		setText(acc != null && acc.display_name != null ? acc.display_name : "");
	}

	/**
	 * The account to use, read from the account table each time so that an account created or
	 * changed after this view was built is seen. Null when there is no account.
	 */
	public SipProfile getSelectedAccount() {
		SipProfile acc = null;
		Cursor c = getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					acc = new SipProfile(c);
				}
			} finally {
				c.close();
			}
		}
		return acc;
	}
}
