package com.velnenia.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write its picture into the app's private files dir when there is no external
 * storage: CONTENT_URI is passed as the capture's EXTRA_OUTPUT and stands for the file
 * TEMP_PHOTO_FILE_NAME there.
 */
public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.velnenia.internalstorage/");
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * Opens the temp photo file in the requested mode ("w" creates or truncates it, "r" reads it).
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File photo = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
