package com.velnenia.utils.contacts;

import android.content.Context;
import android.database.Cursor;

import com.velnenia.models.CallerInfo;

/**
 * Access to the phone's address book.
 */
public abstract class ContactsWrapper {
	private static ContactsWrapper instance;

	public static synchronized ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsUtils5();
		}
		return instance;
	}

	/**
	 * Looks the number up among the contacts' phone numbers. Never null: for an unknown number
	 * contactExists is false and phoneNumber is the number given.
	 */
	public abstract CallerInfo findCallerInfo(Context ctxt, String number);

	/**
	 * One row per contact phone number, ordered by name, with the columns "_id", "contact_id",
	 * "display_name" and "data1" (the number). Null when the contacts cannot be read.
	 */
	public abstract Cursor getContactsPhones(Context ctxt);
}
