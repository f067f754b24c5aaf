package com.velnenia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipProfileState;
import com.velnenia.pjsip.PjSipService;
import com.velnenia.ui.messages.MessageAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Chat helpers: access to the message table (SipMessage.MESSAGE_URI) and the media files kept in
 * Utils.getFolderPath(). A media body is "kind@@!@!!@!@@user@@!@!!@!@@code@@!@!!@!@@file..."; its
 * file is field 3.
 */
public final class SipChatManage {

	private static final String TAG = "SipChatManage";
	/** Field separator of media and contact bodies. */
	public static final String MEDIA_SEPARATOR = MessageAdapter.ImageFileSapator;
	/** Marks the message id appended to a chat body; a group body adds the group name after GROUP_MARKER. */
	public static final String ID_MARKER = "@@I#@@#N#@@#F#@@#O@@";
	public static final String GROUP_MARKER = "@#9#@@#9#@";
	/** Separator of group event messages (NAME, IMAGE, PARTICIPANT, ...). */
	public static final String GROUP_EVENT_MARKER = "##@@!!G!!@@##";
	private static final String STICKER_MARKER = "STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##";
	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/** Prefix of the thumbnail of a downloaded image in the media folder. */
	static final String THUMBNAIL_PREFIX = "Thumbnail";

	private static final SecureRandom random = new SecureRandom();
	/** The file of the last chat transcript written by generateNoteOnSD. */
	private static String lastNote = null;

	private SipChatManage() {
	}

	/* ------------------------------------------------------------------ accounts */

	/**
	 * The id of the account in use (the first stored one), or -1 when there is none.
	 */
	public static long getActiveAccountId(Context context) {
		return firstLong(context.getContentResolver().query(SipProfile.ACCOUNT_URI,
				new String[] { SipProfile.FIELD_ID }, null, null, SipProfile.FIELD_ID + " ASC"));
	}

	/**
	 * The registration state of the account in use as the SIP service knows it; null when there is
	 * no account or the service has not registered it.
	 */
	public static SipProfileState getActiveAccountProfile(Context context) {
		long accountId = getActiveAccountId(context);
		return accountId == -1 ? null : PjSipService.getProfileState(accountId);
	}

	/* ------------------------------------------------------------------ messages */

	private static Cursor queryMessages(Context context, String column, String selection, String[] args, String order) {
		// No conversation chosen yet (MessageFragment.remoteFrom null, as for a share): no rows.
		if (args != null && java.util.Arrays.asList(args).contains(null)) {
			return null;
		}
		return context.getContentResolver().query(SipMessage.MESSAGE_URI, new String[] { column }, selection, args,
				order);
	}

	/** The first value of the only column of a query as a number (a row id), or -1; closes the cursor. */
	public static long firstLong(Cursor c) {
		if (c == null) {
			return -1;
		}
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** The first value of the only column of a query, or null. */
	private static String firstString(Cursor c) {
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static void updateMessages(Context context, ContentValues cv, String selection, String[] args) {
		context.getContentResolver().update(SipMessage.MESSAGE_URI, cv, selection, args);
	}

	/** Number of messages in a conversation. */
	public static int getcountallmsg(Context context, String remoteFrom) {
		Cursor c = queryMessages(context, SipMessage.FIELD_ID, SipMessage.FIELD_FROM + "=?",
				new String[] { remoteFrom }, null);
		if (c == null) {
			return 0;
		}
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The unique ids of the unread messages of a conversation, oldest first. */
	public static List<String> getUnreadIds(Context context, String remoteFrom) {
		List<String> ids = new ArrayList<String>();
		Cursor c = queryMessages(context, SipMessage.FIELD_UNIQUE_ID,
				SipMessage.FIELD_FROM + "=? AND " + SipMessage.FIELD_READ + "=0", new String[] { remoteFrom },
				SipMessage.FIELD_DATE + " ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					ids.add(c.getString(0));
				}
			} finally {
				c.close();
			}
		}
		return ids;
	}

	/** Marks one message of a conversation read. */
	public static void setReadMessage(Context context, String remoteFrom, String uniqueId) {
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_READ, true);
		updateMessages(context, cv, SipMessage.FIELD_FROM + "=? AND " + SipMessage.FIELD_UNIQUE_ID + "=?",
				new String[] { remoteFrom, uniqueId });
	}

	/** Marks every unread message read. */
	public static void setReadMessage_ALL(Context context) {
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_READ, true);
		updateMessages(context, cv, SipMessage.FIELD_READ + "=0", null);
	}

	/**
	 * Shows the translation (state 1) or the original (state 0) of a message; a non-null
	 * translation is stored with it.
	 */
	public static void setTranslationMessage(Context context, String translation, String uniqueId, int state) {
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_TRANSLATE_TYPE, state);
		if (translation != null) {
			cv.put(SipMessage.FIELD_TRANSLATE, translation);
		}
		updateMessages(context, cv, SipMessage.FIELD_UNIQUE_ID + "=?", new String[] { uniqueId });
	}

	/** Gives every message of a group conversation the group's name. */
	public static void updateGroupName(String groupName, String groupCode, Context context) {
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_CONTACT, groupName);
		updateMessages(context, cv, SipMessage.FIELD_FROM + "=?", new String[] { groupCode });
	}

	/** Sets the status of the message with this unique id. */
	public static void updateStatusByUniqueId(Context context, int status, String uniqueId) {
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_STATUS, status);
		updateMessages(context, cv, SipMessage.FIELD_UNIQUE_ID + "=?", new String[] { uniqueId });
	}

	/** The body of the message sent or received at this date (ms, as text), or null. */
	public static String getBodyContent(String date, Context context) {
		return firstString(queryMessages(context, SipMessage.FIELD_BODY, SipMessage.FIELD_DATE + "=?",
				new String[] { date }, SipMessage.FIELD_ID + " DESC"));
	}

	/** The name stored for a group conversation, or null. */
	public static String getGroupName(Context context, String groupCode) {
		return firstString(queryMessages(context, SipMessage.FIELD_CONTACT,
				SipMessage.FIELD_FROM + "=? AND " + SipMessage.FIELD_CONTACT + "<>''", new String[] { groupCode },
				SipMessage.FIELD_DATE + " DESC, " + SipMessage.FIELD_ID + " DESC"));
	}

	/**
	 * The number as the message table stores its conversation: the stored sender equal to it or,
	 * for a phone number of at least 8 digits, the latest one ending in its last 8 digits. The
	 * number without "+" when no conversation matches.
	 */
	public static String getDatabaseRemoteNumber(String number, Context context) {
		if (number == null) {
			return null;
		}
		String stored = firstString(queryMessages(context, SipMessage.FIELD_FROM, SipMessage.FIELD_FROM + "=?",
				new String[] { number }, null));
		if (stored != null) {
			return stored;
		}
		String digits = number.replaceAll("[\\s+-]", "");
		if (digits.length() >= 8 && digits.matches("\\d+")) {
			stored = firstString(queryMessages(context, SipMessage.FIELD_FROM, SipMessage.FIELD_FROM + " LIKE ?",
					new String[] { "%" + digits.substring(digits.length() - 8) }, SipMessage.FIELD_DATE + " DESC"));
			if (stored != null) {
				return stored;
			}
		}
		return number.replace("+", "");
	}

	/** Same as getDatabaseRemoteNumber. */
	public static String getDatabaseRemoteNumber1(String number, Context context) {
		return getDatabaseRemoteNumber(number, context);
	}

	/**
	 * The text to show for a message body: a label for media, stickers, locations and contact
	 * cards, the sentence for a group event, otherwise the text without id and group markers.
	 */
	public static String getChatSimpletext(Context context, String body) {
		if (body == null) {
			return "";
		}
		String text = body;
		int at = text.indexOf(ID_MARKER);
		if (at >= 0) {
			text = text.substring(0, at);
		}
		at = text.indexOf(GROUP_MARKER);
		if (at >= 0) {
			text = text.substring(0, at);
		}
		if (text.startsWith("ImageFile" + MEDIA_SEPARATOR)) {
			return context.getString(R.string.image);
		}
		if (text.startsWith("VideoFile" + MEDIA_SEPARATOR)) {
			return context.getString(R.string.video);
		}
		if (text.startsWith("AudioFile" + MEDIA_SEPARATOR)) {
			return context.getString(R.string.audio);
		}
		if (text.startsWith("LOCATION" + MEDIA_SEPARATOR)) {
			return context.getString(R.string.location);
		}
		if (text.startsWith(STICKER_MARKER)) {
			return context.getString(R.string.STICKER);
		}
		if (text.startsWith("ContactFile" + MEDIA_SEPARATOR)) {
			return context.getString(R.string.contact);
		}
		if (text.contains(GROUP_EVENT_MARKER)) {
			String sentence = MessageAdapter.message_interprate(text, context);
			if (sentence != null) {
				return sentence;
			}
		}
		return text;
	}

	/** A random string of letters and digits, e.g. a message's unique id. */
	public static String generateRandom(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/* ------------------------------------------------------------------ media files */

	/** Creates the media folder if it is missing. */
	public static void loadFolder() {
		File folder = new File(Utils.getFolderPath());
		if (!folder.exists() && !folder.mkdirs()) {
			Utils.e(TAG, "Cannot create " + folder);
		}
	}

	/** The file a media body refers to (field 3), or the name itself for a plain file name. */
	private static File mediaFile(String bodyOrName) {
		String name = bodyOrName;
		if (bodyOrName.contains(MEDIA_SEPARATOR)) {
			String[] fields = bodyOrName.split(Pattern.quote(MEDIA_SEPARATOR));
			if (fields.length < 4) {
				return null;
			}
			name = fields[3].trim();
		}
		if (name.length() == 0) {
			return null;
		}
		return new File(Utils.getFolderPath() + name);
	}

	/** Whether the file is inside the media folder (no ".." or absolute escape). */
	private static boolean isInFolder(File file) {
		try {
			String folder = new File(Utils.getFolderPath()).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folder);
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the media folder holds the file of this body, or the file of this name. */
	public static boolean checkFilexist(String bodyOrName) {
		File file = mediaFile(bodyOrName);
		return file != null && file.exists();
	}

	/** Deletes the file of this body (or this file name) from the media folder. */
	public static boolean deleteImageFiles(String bodyOrName) {
		File file = mediaFile(bodyOrName);
		return file != null && isInFolder(file) && file.exists() && file.delete();
	}

	/**
	 * Decodes an image, scaled down so that its longer side is at most maxSide; null when the file
	 * is no image.
	 */
	private static Bitmap decodeScaled(String path, int maxSide) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	private static boolean writeBitmap(Bitmap bitmap, String path, int quality) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			Utils.e(TAG, "Cannot write " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Utils.e(TAG, "Cannot close " + path);
				}
			}
		}
	}

	/** An image (longer side at most 1024 px) for display. */
	public static Bitmap ImageRescale(String path) {
		return decodeScaled(path, 1024);
	}

	/**
	 * Writes the image at sourcePath to targetPath as a JPEG of at most 1280 px; gives the written
	 * image, or null when the source is no image.
	 */
	public static Bitmap compressImage(String sourcePath, String targetPath) {
		if (sourcePath.contains("://")) { // a shared picture's Uri (MessageFragment.sendimage): its bytes first
			copyFile(sourcePath, new File(targetPath).getName());
			sourcePath = targetPath;
		}
		Bitmap bitmap = decodeScaled(sourcePath, 1280);
		if (bitmap != null) {
			writeBitmap(bitmap, targetPath, 80);
		}
		return bitmap;
	}

	/** Writes the image at sourcePath to targetPath as a JPEG of at most 320 px (profile pictures). */
	public static void compressImageSmall(String sourcePath, String targetPath) {
		Bitmap bitmap = decodeScaled(sourcePath, 320);
		if (bitmap != null) {
			writeBitmap(bitmap, targetPath, 80);
		}
	}

	/** Saves an image into the media folder under name; gives its path, or null on failure. */
	public static String saveImage(Bitmap bitmap, String name) {
		loadFolder();
		String path = Utils.getFolderPath() + name;
		return writeBitmap(bitmap, path, 90) ? path : null;
	}

	/** Saves a downloaded thumbnail as "Thumbnail" + name in the media folder. */
	public static void saveImage1(Bitmap bitmap, String name) {
		saveImage(bitmap, THUMBNAIL_PREFIX + name);
	}

	/** Saves a downloaded full-size image (profile picture, upload) as name in the media folder. */
	public static void saveImage2(Bitmap bitmap, String name) {
		saveImage(bitmap, name);
	}

	/** Copies the file at sourcePath (a path, or a content: / file: Uri) into the media folder as name. */
	public static void copyFile(String sourcePath, String name) {
		loadFolder();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = sourcePath.contains("://") ? Global.getAppContext().getContentResolver().openInputStream(
					android.net.Uri.parse(sourcePath)) : new FileInputStream(sourcePath);
			out = new FileOutputStream(Utils.getFolderPath() + name);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Utils.e(TAG, "Cannot copy " + sourcePath + ": " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Utils.e(TAG, "Cannot close the copy of " + sourcePath);
			}
		}
	}

	/**
	 * Writes a chat transcript into the media folder as name + ".txt"; gives that file name, or
	 * null on failure.
	 */
	public static String generateNoteOnSD(String name, String text) {
		loadFolder();
		String fileName = name + ".txt";
		OutputStream out = null;
		try {
			out = new FileOutputStream(Utils.getFolderPath() + fileName);
			out.write(text.getBytes("UTF-8"));
			lastNote = fileName;
			return fileName;
		} catch (IOException e) {
			Utils.e(TAG, "Cannot write " + fileName + ": " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Utils.e(TAG, "Cannot close " + fileName);
				}
			}
		}
	}

	/** Deletes the transcript written last by generateNoteOnSD. */
	public static void deleteTextFile() {
		if (lastNote != null) {
			File file = new File(Utils.getFolderPath() + lastNote);
			if (file.exists() && !file.delete()) {
				Utils.e(TAG, "Cannot delete " + file);
			}
			lastNote = null;
		}
	}
}
