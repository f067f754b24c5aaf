package com.velnenia.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.velnenia.models.CallerInfo;

import java.io.InputStream;

/**
 * Puts a photo into an ImageView off the UI thread. The placeholder is shown at once and stays
 * when there is no photo. A row recycled for another photo meanwhile is not overwritten.
 */
public class ContactsAsyncHelper {

	/**
	 * uri is a contact (its photo is used) or any image a ContentResolver can open
	 * (file://, android.resource://, content://); a bare path counts as a file.
	 */
	public static void updateImageViewWithContactPhotoAsync(Context context, ImageView imageView,
			Uri uri, int placeholderImageResource) {
		load(context, imageView, uri, placeholderImageResource);
	}

	/**
	 * Shows the photo of the caller's contact, or the placeholder when the caller is unknown.
	 */
	public static void updateImageViewWithContactPhotoAsync(Context context, ImageView imageView,
			CallerInfo callerInfo, int placeholderImageResource) {
		Uri uri = null;
		if (callerInfo != null && callerInfo.contactExists) {
			uri = callerInfo.contactContentUri != null ? callerInfo.contactContentUri
					: ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, callerInfo.personId);
		}
		load(context, imageView, uri, placeholderImageResource);
	}

	private static void load(final Context context, final ImageView imageView, final Uri uri,
			int placeholderImageResource) {
		imageView.setTag(uri);
		imageView.setImageResource(placeholderImageResource);
		if (uri == null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				InputStream in = null;
				try {
					if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
						in = ContactsContract.Contacts.openContactPhotoInputStream(
								context.getContentResolver(), uri);
					} else if (uri.getScheme() == null) {
						in = new java.io.FileInputStream(uri.getPath());
					} else {
						in = context.getContentResolver().openInputStream(uri);
					}
					return in == null ? null : BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && uri.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
