/*
 * Implements address-book access on ContactsContract. findCallerInfo resolves one number through
 * PhoneLookup into a CallerInfo. getContactsPhones lists every phone-number row, sorted by name
 * without regard to case.
 */
package com.velnenia.utils.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.velnenia.models.CallerInfo;

/**
 * ContactsWrapper over ContactsContract (API level 5 and above).
 */
public class ContactsUtils5 extends ContactsWrapper {

	@Override
	public CallerInfo findCallerInfo(Context ctxt, String number) {
		CallerInfo info = new CallerInfo();
		info.phoneNumber = number;
		// With no number the query is skipped, and the result keeps only the number it was given.
		if (TextUtils.isEmpty(number)) {
			return info;
		}
		// Encoding keeps characters such as '#' or '/' in the number from breaking the lookup
		// URI's path.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = ctxt.getContentResolver().query(uri, new String[] { PhoneLookup._ID,
				PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER, PhoneLookup.TYPE, PhoneLookup.LABEL },
				null, null, null);
		if (c != null) {
			try {
				// Only the first match is used, and its stored number replaces the one given.
				if (c.moveToFirst()) {
					info.contactExists = true;
					info.personId = c.getLong(0);
					info.name = c.getString(1);
					info.phoneNumber = c.getString(2);
					info.numberType = c.getInt(3);
					info.numberLabel = c.getString(4);
					// Turns the numeric type, or the custom label for a custom type, into display
					// text.
					info.phoneLabel = Phone.getTypeLabel(ctxt.getResources(), info.numberType,
							info.numberLabel).toString();
					info.contactContentUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, info.personId);
				}
			} finally {
				c.close();
			}
		}
		return info;
	}

	@Override
	public Cursor getContactsPhones(Context ctxt) {
		return ctxt.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null,
				null, Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
	}
}
