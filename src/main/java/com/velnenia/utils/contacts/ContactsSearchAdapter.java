/*
 * Feeds a filterable list with contact phone numbers. Each filter request runs
 * runQueryOnBackgroundThread, and the cursor it returns becomes the adapter's rows. newView
 * inflates a two-line row, bindView fills it, and convertToString turns a chosen row into its
 * number. NAME_INDEX and NUMBER_INDEX depend on the column order of PROJECTION.
 */
package com.velnenia.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Contact phone numbers whose name or number contains the filter text; each row shows the name
 * over the number. A row converts to its number (getFilter().convertResultToString).
 */
public class ContactsSearchAdapter extends CursorAdapter {
	/**
	 * Keep this order, since the index constants point into it; CursorAdapter also needs the _id
	 * column.
	 */
	private static final String[] PROJECTION = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	private static final int NAME_INDEX = 1;
	private static final int NUMBER_INDEX = 2;

	public ContactsSearchAdapter(Context context) {
		super(context, null, 0);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null or empty filter gives a null cursor, so the list shows no rows instead of every
		// contact.
		if (TextUtils.isEmpty(constraint)) {
			return null;
		}
		// Wrapping in % matches the text anywhere, so "55" becomes "%55%".
		String like = "%" + constraint + "%";
		return mContext.getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
				Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?",
				new String[] { like, like }, Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(NUMBER_INDEX);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(NAME_INDEX));
		((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(NUMBER_INDEX));
	}
}
