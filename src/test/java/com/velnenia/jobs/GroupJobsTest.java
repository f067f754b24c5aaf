package com.velnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnenia.App;
import com.velnenia.R;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.screens.GroupDetail;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.Engine;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J49–J55: group chats, from the app's start (messages tab → compose → picker → chat → settings → GroupDetail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJobsTest {

	static final String[][] BOOK = { { "Anna", "+491713000002" }, { "Bert", "+491713000003" }, { "Carl", "+491709999999" },
			{ "Dora", "+491713000004" } };

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		for (String p : new String[] { "1713000002", "1713000003", "1713000004" }) {
			register(p);
		}
		Engine.takeSentMessages();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	/** J49: two contacts ticked in the new-chat picker make a group; GROUPCREATED goes to it, its chat opens. */
	@Test
	public void j49CreateGroup() {
		String code = newGroup("1713000010", "Anna", "Bert");
		assertEquals(MessageActivity.class, App.top().getClass());
		assertTrue(code, code.matches("g\\w+"));
		assertTrue(text(), text().startsWith("+491713000002, +491713000003 | "));
		assertEquals("+491713000002, +491713000003", SipChatManage.getGroupName(App.top(), code));
		String[] m = sent("GROUPCREATED");
		assertEquals("sip:" + code + "@sip.voipservice.example", m[1]);
		assertTrue(m[2].contains("+491713000002, +491713000003##@@!!G!!@@##" + code));
		assertEquals("[491713000010, 491713000002, 491713000003]", members(code));
	}

	/** J50: GroupDetail's add participants reopens the picker on the group; the new member is added and told. */
	@Test
	public void j50AddParticipant() {
		String code = newGroup("1713000011", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.add_participants);
		assertEquals("com.velnenia.screens.SipChatUser", App.top().getClass().getName());
		pick("Dora");
		assertEquals(GroupDetail.class, App.click(R.id.Add_contact).getClass());
		assertTrue(sent("PARTICIPANT")[2].startsWith("PARTICIPANT##@@!!G!!@@##+491713000004##@@!!G!!@@##" + code));
		assertEquals("[491713000011, 491713000002, 491713000003, 491713000004]", members(code));
		assertTrue(text().contains("(4 OF 100)") && text().contains("Dora"));
	}

	/** J51: group info lists the server's members (admin marked) and keeps them in group_info. */
	@Test
	public void j51GroupInfo() {
		String code = newGroup("1713000012", "Anna", "Bert");
		assertEquals(GroupDetail.class, App.click(R.id.setting).getClass());
		assertTrue(text(), text().contains("Group info | Done | +491713000002, +491713000003 | "));
		assertTrue(text(), text().contains("Participants | (3 OF 100) | Add participants | You(491713000012) | You (491713000012) | Admin | Anna | Bert | Delete and exit group"));
		GroupDBQuery db = new GroupDBQuery(App.top());
		db.CreateDataBase().open().getGroupdetail(code);
		db.close();
		assertEquals(3, ((List<?>) com.velnenia.utils.json.MyArray.CHATGROUP_INFO_DETAIL.get("Participants")).size());
	}

	/** J52: tapping the name renames the group on the server, sends NAME, and the chat shows the new name. */
	@Test
	public void j52Rename() {
		String code = newGroup("1713000013", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.groupEdit);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.nametext)).setText("Weekend trip");
		d.findViewById(R.id.buttonOk).performClick();
		assertEquals(MessageActivity.class, App.settle().getClass());
		assertTrue(text().startsWith("Weekend trip | "));
		assertTrue(sent("NAME")[2].startsWith("NAME##@@!!G!!@@##Weekend trip##@@!!G!!@@##" + code));
		assertTrue(info(code).contains("\"GroupName\":\"Weekend trip\""));
	}

	/** J53: the group photo from the gallery is cropped, uploaded, stored in group_info and sent as IMAGE. */
	@Test
	public void j53GroupPhoto() throws Exception {
		String code = newGroup("1713000014", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.imageGroup);
		choose(App.top().getString(R.string.message_gallery));
		Intent picker = App.outside.get(App.outside.size() - 1);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(App.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals("CropImage", App.settle().getClass().getSimpleName());
		find(App.top().getWindow().getDecorView(), "OK").performClick();
		assertEquals(GroupDetail.class, App.settle().getClass());
		String url = Utils.getGroupimagelink(code);
		assertTrue(url, url.matches("https://.*/uploads/" + code + "_\\d+\\.jpg"));
		assertTrue(sent("IMAGE")[2].startsWith("IMAGE##@@!!G!!@@##" + url + "##@@!!G!!@@##" + code));
		assertTrue(info(code).contains("\"image\":\"" + url + "\""));
	}

	/** J54: the admin deletes the group (chat closes, rows gone); a member leaves a group another made. */
	@Test
	public void j54DeleteAndLeave() throws Exception {
		String code = newGroup("1713000015", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.Delete_group);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		assertEquals(SipHome.class, App.settle().getClass());
		assertTrue(sent("DELETEPARTICIPANT")[2].startsWith("DELETEPARTICIPANT##@@!!G!!@@##491713000015##@@!!G!!@@##" + code));
		assertTrue(info(code), info(code).contains("Group not found"));
		assertEquals(null, Utils.getGroupimagelink(code));
		assertEquals(0, SipChatManage.getcountallmsg(App.top(), code));

		// Anna makes a group with this user; her app's GROUPCREATED reaches this one through the group.
		String[] me = { Settings.SIP_USER_ID, Settings.PASSWORD, Settings.SIP_USER_PASSWORD };
		String[] anna = register("1713000002");
		Settings.SIP_USER_ID = anna[0];
		Settings.PASSWORD = Settings.SIP_USER_PASSWORD = anna[1];
		String res = Utils.RunAPI("https://chat.example/API-JSON/public_group_create.php", map("key",
				Encrypkey.Status_EncryKey("491713000015"), "username", anna[0], "passwd", anna[1], "participants", "491713000015"));
		Settings.SIP_USER_ID = me[0];
		Settings.PASSWORD = me[1];
		Settings.SIP_USER_PASSWORD = me[2];
		String other = res.replaceAll("(?s).*\"Uniquecode\":\"(\\w+)\".*", "$1");
		String name = res.replaceAll("(?s).*\"GroupName\":\"([^\"]+)\".*", "$1");
		assertTrue(Engine.deliverIncomingMessage("sip:491713000002@sip.voipservice.example", "sip:" + other + "@sip.voipservice.example",
				Utils.createGroupDelimeterString("GROUPCREATED", name, other) + "@@I#@@#N#@@#F#@@#O@@x1@#9#@@#9#@"));
		App.settle();
		assertTrue(tapRow(App.top().getWindow().getDecorView(), name));
		App.click(R.id.setting);
		assertFalse(text().contains("Add participants"));
		App.click(R.id.Delete_group);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		assertEquals(SipHome.class, App.settle().getClass());
		assertTrue(sent("DELETEPARTICIPANT")[1].startsWith("sip:" + other + "@"));
		assertEquals("[491713000002]", members(other, anna));
		assertEquals(0, SipChatManage.getcountallmsg(App.top(), other));
	}

	/** J55: the admin taps a member and removes them: the server drops them, REMOVEPARTICIPANT is sent. */
	@Test
	public void j55RemoveParticipant() {
		String code = newGroup("1713000016", "Anna", "Bert");
		App.click(R.id.setting);
		pick("Bert");
		choose(App.top().getString(R.string.utils_remove_participant));
		assertTrue(sent("REMOVEPARTICIPANT")[2].startsWith("REMOVEPARTICIPANT##@@!!G!!@@##491713000003##@@!!G!!@@##" + code));
		assertEquals("[491713000016, 491713000002]", members(code));
		assertTrue(text(), text().contains("(2 OF 100)") && !text().contains("Bert"));
	}

	// ------------------------------------------------------------------ helpers

	/** Signs up, opens the messages tab, composes, ticks the contacts and taps Done; gives the group's code. */
	static String newGroup(String phone, String... names) {
		App.signedIn("49", phone);
		tab(1);
		App.click(R.id.empty_btn);
		for (String n : names) {
			pick(n);
		}
		App.click(R.id.Add_contact);
		return MessageFragment.remoteFrom;
	}

	static Activity tab(int i) {
		((SipHome) App.top()).getSupportActionBar().setSelectedNavigationItem(i);
		return App.settle(1500);
	}

	static String text() {
		return App.texts(App.top().getWindow().getDecorView());
	}

	/** Taps the picker row that shows this name. */
	static void pick(String name) {
		View row = find(App.top().getWindow().getDecorView(), name);
		assertNotNull("no row " + name, row);
		while (row.findViewById(R.id.Linearout11) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.Linearout11).performClick();
		App.settle(300);
	}

	/** Chooses the item with this label in the list dialog on top. */
	static void choose(String label) {
		assertTrue(label, tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
	}

	/** Taps the row of a list under v that shows this text. */
	static boolean tapRow(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> l = (AdapterView<?>) v;
			for (int i = 0; i < l.getChildCount(); i++) {
				if (find(l.getChildAt(i), text) != null) {
					int pos = l.getFirstVisiblePosition() + i;
					l.performItemClick(l.getChildAt(i), pos, l.getItemIdAtPosition(pos));
					App.settle();
					return true;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tapRow(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The last message the app sent whose body starts with this group event. */
	static String[] sent(String event) {
		String[] last = null;
		for (String[] m : Engine.takeSentMessages()) {
			if (m[2].startsWith(event + "##")) {
				last = m;
			}
		}
		assertNotNull("no " + event + " sent", last);
		return last;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return p;
	}

	/** The server's public_group_info answer, asked as the signed-in user. */
	static String info(String code) {
		return Utils.RunAPI("https://www.talkwave.example/API-JSON/public_group_info.php", map("key",
				Encrypkey.Status_EncryKey(code), "username", Settings.SIP_USER_ID, "passwd", Settings.SIP_USER_PASSWORD,
				"uniquecode", code));
	}

	static String members(String code) {
		return Arrays.toString(info(code).replaceAll("\"ParticipantPhone\":\"(\\d+)\"|.", "$1 ").trim().split("\\s+"));
	}

	static String members(String code, String[] user) {
		String[] me = { Settings.SIP_USER_ID, Settings.PASSWORD, Settings.SIP_USER_PASSWORD };
		Settings.SIP_USER_ID = user[0];
		Settings.PASSWORD = Settings.SIP_USER_PASSWORD = user[1];
		try {
			return members(code);
		} finally {
			Settings.SIP_USER_ID = me[0];
			Settings.PASSWORD = me[1];
			Settings.SIP_USER_PASSWORD = me[2];
		}
	}

	/** Registers a second party on the server and the SIP service; gives its id and password. */
	static String[] register(String phone) {
		String res = Utils.RunAPI("https://www.voipapp.example/API-JSON/register.php", map("key",
				Encrypkey.Login_EncryKey("49", phone), "phone", phone, "prefix", "49", "country", "Germany", "deviceID", "d" + phone));
		Engine.registerPeer("49" + phone);
		String[] f = res.replaceAll("(?s).*SUCCESS=([^\"]+)\".*", "$1").split("=");
		return new String[] { f[0], f[1] };
	}

	/** The phone book: BOOK's contacts as ContactsContract rows (phones, phone lookup). */
	public static class PhoneBook extends ContentProvider {
		static final List<String> COLS = Arrays.asList("_id", "contact_id", "display_name", "data1", "number", "type",
				"label", "lookup", "starred", "data2");

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(proj == null ? COLS.toArray(new String[0]) : proj);
			for (int i = 0; i < BOOK.length; i++) {
				String num = BOOK[i][1];
				if (args != null && args.length > 0 && !args[0].equals("" + (i + 1))
						|| uri.getPath().contains("phone_lookup") && !num.endsWith(uri.getLastPathSegment().replaceAll(".*(\\d{8})$", "$1"))) {
					continue;
				}
				Object[] v = { i + 1, i + 1, BOOK[i][0], num, num, 2, null, "l" + (i + 1), 0, 2 };
				MatrixCursor.RowBuilder b = c.newRow();
				for (String col : c.getColumnNames()) {
					b.add(COLS.contains(col) ? v[COLS.indexOf(col)] : null);
				}
			}
			return c;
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
}
