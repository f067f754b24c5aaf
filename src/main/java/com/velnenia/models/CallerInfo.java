package com.velnenia.models;

import android.content.Context;
import android.net.Uri;

import com.velnenia.api.SipUri;
import com.velnenia.utils.Settings;
import com.velnenia.utils.contacts.ContactsWrapper;

/**
 * What the address book knows about a phone number. contactExists is false when no contact has
 * the number; then only phoneNumber is set.
 */
public class CallerInfo {
	public boolean contactExists;
	public long personId;
	public String name;
	public String phoneNumber;
	public int numberType;
	public String numberLabel;
	/** Display label of the number's type, e.g. "Mobile". */
	public String phoneLabel;
	public Uri contactContentUri;

	/**
	 * sipUri may be a full SIP address ("Name" <sip:123@host>), a bare one (sip:123@host) or a
	 * plain number; the user part is looked up among the contacts. Never null.
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		return ContactsWrapper.getInstance().findCallerInfo(context, SipUri.getDisplayedSimpleContact(sipUri).trim());
	}

	/**
	 * The user's own number (the login name), looked up among the contacts like any other.
	 */
	public static CallerInfo getCallerInfoForSelf(Context context) {
		String self = Settings.USER_NAME != null ? Settings.USER_NAME : Settings.SIP_USER_ID;
		return ContactsWrapper.getInstance().findCallerInfo(context, self);
	}
}
