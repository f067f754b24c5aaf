package com.velnenia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.pjsip.Engine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the job tests share beyond the driver: the phone's address book and media store, second
 * parties on the backend and the SIP server, the backend asked as a user, SipHome's tabs and
 * More page, and the chat seen from both sides.
 */
public final class Fixtures {
	/** The SIP host, a chat message's id marker and a media message's field separator. */
	public static final String SIP = "@sip.voipservice.example", ID = "@@I#@@#N#@@#F#@@#O@@", SEP = "@@!@!!@!@@";
	/** The phone book's rows {name, number[, e-mail]}; a row's ids are its position + 1. */
	public static final List<String[]> BOOK = new ArrayList<>();

	private Fixtures() {
	}

	/**
	 * The phone's contacts (Robolectric has none): BOOK as ContactsContract phone and e-mail rows,
	 * found by id or by number (phone_lookup); for the media store, a shared item's file (its
	 * "path" parameter here).
	 */
	public static class Phone extends ContentProvider {
		static final List<String> COLS = Arrays.asList("_id", "contact_id", "display_name", "data1", "number", "data2",
				"type", "data3", "label", "lookup", "starred");

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
				c.addRow(new Object[] { uri.getQueryParameter("path") });
				return c;
			}
			MatrixCursor c = new MatrixCursor(proj != null ? proj : COLS.toArray(new String[0]));
			String path = uri.getPath(), key = digits(uri.getLastPathSegment());
			boolean emails = path.startsWith("/data/emails"), lookup = path.startsWith("/phone_lookup/");
			for (int i = 0; (emails || lookup || path.startsWith("/data/phones")) && i < BOOK.size(); i++) {
				String[] r = BOOK.get(i);
				String id = "" + (i + 1);
				if (args != null && args.length > 0 && !args[0].trim().equals(id) || emails && r.length < 3
						|| lookup && !digits(r[1]).endsWith(key.substring(Math.max(0, key.length() - 8)))) {
					continue;
				}
				Object[] v = { id, id, r[0], emails ? r[2] : r[1], r[1], 2, 2, null, null, "l" + id, 0 };
				MatrixCursor.RowBuilder b = c.newRow();
				for (String col : c.getColumnNames()) {
					b.add(COLS.contains(col) ? v[COLS.indexOf(col)] : null);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	/** The phone book holds these contacts (name, number, name, number ...); more rows may be added to BOOK. */
	public static void phoneBook(String... nameNumber) {
		BOOK.clear();
		for (int i = 0; i < nameNumber.length; i += 2) {
			BOOK.add(new String[] { nameNumber[i], nameNumber[i + 1] });
		}
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
	}

	/** The phone's media store answers for the files shared from it. */
	public static void mediaStore() {
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
	}

	/** A second party signs up on the backend (register.php, +49) and registers with the SIP server; gives {SIP id, password}. */
	public static String[] partner(String phone) {
		Map<String, Object> p = new HashMap<>();
		p.put("key", Encrypkey.Login_EncryKey("49", phone));
		p.put("phone", phone);
		p.put("prefix", "49");
		p.put("country", "Germany");
		p.put("deviceID", "d" + phone);
		String res = Utils.RunAPI("https://www.voipapp.example/API-JSON/register.php", p);
		assertTrue(res, res.contains("SUCCESS="));
		Engine.registerPeer("49" + phone);
		String[] f = res.replaceAll("(?s).*SUCCESS=([^\"]+)\".*", "$1").split("=");
		return new String[] { f[0], f[1] };
	}

	/**
	 * Asks the backend stand-in as this user ({SIP id, password}; null: the signed-in user): the
	 * request key covers id, password and extra, as the app's Encrypkey builds it.
	 */
	public static String api(String[] user, String endpoint, String extra, String... kv) {
		String id = Settings.SIP_USER_ID, pw = Settings.PASSWORD;
		if (user != null) {
			Settings.SIP_USER_ID = user[0];
			Settings.PASSWORD = user[1];
		}
		Map<String, Object> p = new HashMap<>();
		p.put("key", Encrypkey.Status_EncryKey(extra));
		p.put("username", Settings.SIP_USER_ID);
		p.put("passwd", Settings.PASSWORD);
		Settings.SIP_USER_ID = id;
		Settings.PASSWORD = pw;
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return Utils.RunAPI("https://api.example/API-JSON/" + endpoint, p);
	}

	/** A GET: the status code, a space and the body (for 200). */
	public static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return c.getResponseCode() + " " + (c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : "");
	}

	/** Fills in and sends the card form of the backend's payment page, as a person does in the page. */
	public static void pay(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("card=4111111111111111&expiry=12/39&cvv=123".getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("Payment complete"));
	}

	/** Posts a file and fields as a multipart form to a backend endpoint; gives the reply. */
	public static String upload(String endpoint, File f, String... fields) throws IOException {
		HttpPost post = new HttpPost("https://api.example/API-JSON/" + endpoint);
		MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		form.addPart("file", new FileBody(f));
		for (int i = 0; i < fields.length; i += 2) {
			form.addPart(fields[i], new StringBody(fields[i + 1]));
		}
		post.setEntity(form);
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
	}

	/** A small JPEG picture written to f (its folder made); gives f. */
	public static File jpeg(File f) throws IOException {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A small JPEG picture in the app's cache folder. */
	public static File jpeg(String name) throws IOException {
		return jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
	}

	/** Taps SipHome's tab: contacts 0, messages 1, recents 2, dial pad 3, favourites 4, invite 5, numbers 6, more 7. */
	public static Activity tab(int i) {
		((SipHome) App.top()).getSupportActionBar().setSelectedNavigationItem(i);
		return App.settle(1500);
	}

	/** Opens the entry of SipHome's More page with this label. */
	public static Activity more(int label) {
		tab(7);
		return App.tapRow((ListView) App.top().findViewById(R.id.more_list), App.top().getString(label));
	}

	/** The first row the list shows lays its name text (the view with this id) out inside the list with a width above 0. */
	public static void assertNameShown(ListView l, int id) {
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i).findViewById(id);
			if (v != null) {
				Rect shown = new Rect(0, 0, v.getWidth(), v.getHeight());
				l.offsetDescendantRectToMyCoords(v, shown);
				assertTrue("not shown: " + App.texts(l.getChildAt(i)), shown.intersect(0, 0, l.getWidth(), l.getHeight()));
				return;
			}
		}
		throw new AssertionError("no row shown in " + l.getChildCount() + " of " + l.getAdapter().getCount());
	}

	/** Ticks the row of the contact picker (SipChatUser) that shows this name. */
	public static void pick(String name) {
		View row = App.find(App.top().getWindow().getDecorView(), name);
		assertNotNull("no row " + name, row);
		while (row.findViewById(R.id.Linearout11) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.Linearout11).performClick();
		App.settle(300);
	}

	/** Ids of the calls the SIP engine has going. */
	public static List<Integer> calls() {
		Map<Integer, ?> calls = ReflectionHelpers.getStaticField(Engine.class, "calls");
		synchronized (Engine.class) {
			return new ArrayList<>(calls.keySet());
		}
	}

	/** The newest row of the app's call log: "number type status". */
	public static String lastCall() {
		Cursor c = App.top().getContentResolver().query(SipManager.CALLLOG_URI, null, null, null, "_id DESC");
		try {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndex("number")) + " " + c.getInt(c.getColumnIndex("type")) + " "
					+ c.getInt(c.getColumnIndex("status_code"));
		} finally {
			c.close();
		}
	}

	/** A chat message from this party to the signed-in user reaches the app through the SIP server. */
	public static void receive(String from, String text, String id) {
		assertTrue(Engine.deliverIncomingMessage("sip:" + from + SIP, "sip:" + Settings.SIP_USER_ID + SIP, text + ID + id));
		App.settle(1000);
	}

	public static void receive(String from, String text) {
		receive(from, text, "m" + System.nanoTime());
	}

	/** The messages the app sent through the SIP server since last asked, a line "to <- body" each. */
	public static String sent() {
		StringBuilder sb = new StringBuilder();
		for (String[] s : Engine.takeSentMessages()) {
			sb.append(s[1]).append(" <- ").append(s[2]).append('\n');
		}
		return sb.toString();
	}

	/** The stored messages of this conversation, oldest first. */
	public static List<ContentValues> messages(String sender) {
		List<ContentValues> out = new ArrayList<>();
		Cursor c = App.top().getContentResolver().query(SipMessage.MESSAGE_URI, null, "sender=?", new String[] { sender }, "_id");
		while (c.moveToNext()) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, cv);
			out.add(cv);
		}
		c.close();
		return out;
	}

	/** The messages tab's list of conversations. */
	public static ListView conversations() {
		return ((android.support.v4.app.ListFragment) ((SipHome) App.top()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
	}

	/** The open chat's list of messages. */
	public static ListView chatList() {
		return (ListView) App.top().findViewById(android.R.id.list);
	}

	/** Signed in as me (49...), with a first message from the partner (49...) received. */
	public static void signedInWithMessage(String me, String peer, String first) {
		partner(peer.substring(2));
		App.signedIn("49", me.substring(2));
		Engine.takeSentMessages();
		receive(peer, first);
	}

	/** As signedInWithMessage, and that conversation opened from the messages tab. */
	public static Activity chat(String me, String peer, String first) {
		signedInWithMessage(me, peer, first);
		tab(1);
		App.tapRow(conversations(), 0);
		assertTrue(App.top() instanceof MessageActivity);
		Engine.takeSentMessages();
		return App.top();
	}
}
