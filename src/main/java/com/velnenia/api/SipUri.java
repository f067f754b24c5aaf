package com.velnenia.api;

import android.net.Uri;

/**
 * Helpers for SIP addresses in the forms the app meets: a bare number or group code ("12345"),
 * "user@host", "sip:user@host" and "Name <sip:user@host>".
 */
public final class SipUri {

	private SipUri() {
	}

	/**
	 * The address without display name, angle brackets, "sip:"/"sips:" scheme and URI parameters,
	 * e.g. "Ann <sip:123@host;transport=tcp>" gives "123@host".
	 */
	private static String stripAddress(String address) {
		String contact = address.trim();
		int open = contact.indexOf('<');
		if (open >= 0) {
			int close = contact.indexOf('>', open);
			contact = close > open ? contact.substring(open + 1, close) : contact.substring(open + 1);
		}
		int params = contact.indexOf(';');
		if (params >= 0) {
			contact = contact.substring(0, params);
		}
		contact = contact.trim();
		if (contact.startsWith("sip:") || contact.startsWith("sips:")) {
			contact = contact.substring(contact.indexOf(':') + 1);
		}
		return contact;
	}

	/**
	 * The part of an address shown to the user: the user part of a SIP address, or the text itself
	 * when it has none. "sip:123@host" and "123" both give "123". Null gives "".
	 */
	public static String getDisplayedSimpleContact(String address) {
		if (address == null) {
			return "";
		}
		String contact = stripAddress(address);
		int at = contact.indexOf('@');
		if (at >= 0) {
			contact = contact.substring(0, at);
		}
		return contact;
	}

	/**
	 * The address as user[@host], with the "sip:" scheme in front when includeScheme is set.
	 * "Ann <sip:123@host>" gives "123@host" or "sip:123@host"; "123" gives "123" or "sip:123".
	 */
	public static String getCanonicalSipContact(String address, boolean includeScheme) {
		if (address == null) {
			return null;
		}
		String contact = stripAddress(address);
		return includeScheme ? "sip:" + contact : contact;
	}

	/**
	 * An opaque URI scheme:contact, e.g. ("csip", "123") gives csip:123.
	 */
	public static Uri forgeSipUri(String scheme, String contact) {
		return Uri.fromParts(scheme, contact, null);
	}
}
