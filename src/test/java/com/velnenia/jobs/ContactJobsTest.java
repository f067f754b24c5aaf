package com.velnenia.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.velnenia.App;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.screenfavorite.FavoriteFragActivity;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 10, contacts and invites (J16-J22), each from the app's start through SipHome. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * The phone's address book (Robolectric has no contacts provider): rows {contact id, name,
	 * number, email}, answered for data/phones, data/emails and phone_lookup/<number>.
	 */
	public static class PhoneBook extends ContentProvider {
		static final List<String[]> rows = new ArrayList<>();
		static final String[] COLUMNS = { "_id", "contact_id", "display_name", "data1", "number", "data2", "type",
				"data3", "label", "lookup" };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] cols = projection != null ? projection : COLUMNS;
			MatrixCursor c = new MatrixCursor(cols);
			String path = uri.getPath();
			boolean emails = path.startsWith("/data/emails");
			for (String[] r : rows) {
				if ((args != null && args.length > 0 && !r[0].equals(args[0])) || (emails && r[3] == null)
						|| (path.startsWith("/phone_lookup/") && !digits(r[2]).equals(digits(uri.getLastPathSegment())))
						|| !(emails || path.startsWith("/data/phones") || path.startsWith("/phone_lookup/"))) {
					continue;
				}
				Object[] v = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					int k = Arrays.asList(COLUMNS).indexOf(cols[i]);
					v[i] = k <= 1 ? r[0] : k == 2 ? r[1] : k == 3 ? (emails ? r[3] : r[2]) : k == 4 ? r[2]
							: k == 5 || k == 6 ? "2" : k == 9 ? "L" + r[0] : null;
				}
				c.addRow(v);
			}
			return c;
		}

		static String digits(String s) {
			return s == null ? "" : s.replaceAll("[^0-9]", "");
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void phoneBook() {
		PhoneBook.rows.clear();
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
	}

	@After
	public void tearDown() {
		App.reset();
	}

	/** Taps the view with this id in the dialog showing. */
	static void dialogClick(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		App.settle();
	}

	static List<String> names(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			out.add(o instanceof NgnContact ? ((NgnContact) o).getmDisplayName() : String.valueOf(o));
		}
		return out;
	}

	/** A phone book with a second registered user (Anna), a non-user (Carl) and a user signed in. */
	static void signedInWithPhoneBook(String me) {
		Map<String, Object> p = new HashMap<>(); // Anna signs up on her own phone
		p.put("key", Encrypkey.Login_EncryKey("49", "1710000020"));
		p.put("prefix", "49");
		p.put("phone", "1710000020");
		p.put("country", "Germany");
		p.put("deviceID", "anna");
		p.put("old", "");
		assertTrue(Utils.RunAPI("https://www.voipapp.example/API-JSON/register.php", p).contains("\"ResponseCode\":1"));
		PhoneBook.rows.add(new String[] { "1", "Anna Berg", "+49 171 0000020", "anna@mail.example" });
		PhoneBook.rows.add(new String[] { "2", "Carl Dahl", "+49 171 0000029", null });
		App.signedIn("49", me);
	}

	static ListView contacts() {
		return (ListView) App.top().findViewById(R.id.screen_tab_contacts_listView);
	}

	/** Taps the contact with this name in the contact list. */
	static Activity open(String name) {
		ListView l = contacts();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof NgnContact && name.equals(((NgnContact) o).getmDisplayName())) {
				l.performItemClick(null, i, i);
				return App.settle();
			}
		}
		throw new AssertionError("no contact " + name + " in " + names(l));
	}

	static String text(int id) {
		return App.texts(App.top().findViewById(id)).replace(" | ", "");
	}

	/** J16: the contacts tab lists the phone book by letter, app users apart, and finds by name or number. */
	@Test
	public void browseAndSearchContacts() {
		signedInWithPhoneBook("1710000022");
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		App.click(R.id.contactAll);
		assertEquals(Arrays.asList("A", "Anna Berg", "C", "Carl Dahl"), names(contacts()));
		App.type(R.id.edit_Auto, "carl");
		assertEquals(Arrays.asList("C", "Carl Dahl"), names(contacts()));
		App.type(R.id.edit_Auto, "0020");
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		App.type(R.id.edit_Auto, "");
		App.click(R.id.favoriteAll);
		assertEquals(View.VISIBLE, App.top().findViewById(R.id.no_record).getVisibility());
	}

	/** J17: a contact's details show its number, e-mail and the call and SMS rates from contact-rates.php. */
	@Test
	public void contactDetailsWithRates() {
		signedInWithPhoneBook("1710000023");
		assertEquals(ContactDetailFragActivity.class, open("Anna Berg").getClass());
		assertEquals("Anna Berg", text(R.id.c_name));
		String shown = App.texts(App.top().getWindow().getDecorView());
		assertTrue(shown, shown.contains("+491710000020 | 0.020 USD | 0.070 USD | Email | anna@mail.example"));
	}

	/** J18: a contact is added to and removed from the favourites from its details. */
	@Test
	public void addAndRemoveFavourite() {
		signedInWithPhoneBook("1710000024");
		open("Anna Berg");
		App.click(R.id.fav_set);
		assertEquals(App.top().getString(R.string.fav_remove), text(R.id.fav_set));
		App.click(R.id.bk_button);
		App.click(R.id.favoriteAll);
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));

		open("Anna Berg");
		assertEquals(App.top().getString(R.string.fav_remove), text(R.id.fav_set));
		App.click(R.id.fav_set);
		App.click(R.id.bk_button);
		App.click(R.id.favoriteAll);
		assertEquals(View.VISIBLE, App.top().findViewById(R.id.no_record).getVisibility());
		App.click(R.id.ClientAll);
		open("Anna Berg");
		assertEquals(App.top().getString(R.string.add_to_favoities), text(R.id.fav_set));
		App.click(R.id.bk_button);

		App.click(R.id.contactAll); // long-press Carl: "Set as favourite"
		contacts().getOnItemLongClickListener().onItemLongClick(contacts(), null, 3, 3);
		App.settle();
		CallingJobsTest.choose(App.top().getString(R.string.option_set_favorite));
		App.click(R.id.favoriteAll);
		assertEquals(Arrays.asList("C", "Carl Dahl"), names(contacts()));
	}

	/** J19: the More page's Favourites screen lists the app users only; a tap shows the details, back closes it. */
	@Test
	public void appUserContacts() {
		signedInWithPhoneBook("1710000025");
		CallingJobsTest.tab(7);
		ListView more = (ListView) App.top().findViewById(R.id.more_list);
		more.performItemClick(null, more.getAdapter().getCount() - 1, 0);
		assertEquals(FavoriteFragActivity.class, App.settle().getClass());
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		assertEquals(ContactDetailFragActivity.class, open("Anna Berg").getClass());
		App.click(R.id.bk_button);
		assertEquals(FavoriteFragActivity.class, App.top().getClass());
		App.click(R.id.refresh_app);
		assertEquals(SipHome.class, App.top().getClass());
	}

	/** J20: the dial pad's contact button and the contacts page's "+" open the phone book's add screen. */
	@Test
	public void saveNumberToPhoneBook() {
		signedInWithPhoneBook("1710000026");
		App.type(R.id.edit_Auto, "Dora");
		App.click(R.id.Add_contact);
		Intent insert = App.outside.get(App.outside.size() - 1);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Dora", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		CallingJobsTest.tab(3);
		App.type(R.id.digitsText, "4917100000088");
		App.click(R.id.contactPicker);
		Intent edit = App.outside.get(App.outside.size() - 1);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
		assertEquals("4917100000088", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	/**
	 * J21: the phone book goes to contacts.php (at sign-up, and after the user allows access where
	 * it was not yet allowed); the registered Anna is marked as an app user, Carl is not.
	 */
	@Test
	public void allowContactsAndSync() {
		signedInWithPhoneBook("1710000027");
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		assertEquals(1, ContactClient.NonClientContact.size());
		assertEquals("Carl Dahl", ContactClient.NonClientContact.get(0).getmDisplayName());

		Utils.setGetApiContact(App.top(), false);
		App.reset();
		App.start();
		assertTrue(App.dialogText(), App.dialogText().endsWith("Don't allow | Allow | "));
		dialogClick(R.id.buttonOk);
		assertTrue(Utils.isGetApiContact(App.top()));
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		assertTrue(contacts().getAdapter().getItem(1) instanceof NgnContact);
		assertTrue(((NgnContact) contacts().getAdapter().getItem(1)).isAppUser());
	}

	/** J22: invite friends: none picked shows its message; Carl picked opens the SMS app with the invitation. */
	@Test
	public void inviteFriends() {
		signedInWithPhoneBook("1710000028");
		CallingJobsTest.tab(5);
		App.click(R.id.invite_btn);
		ListView l = ((ListActivity) App.top()).getListView();
		assertEquals(Arrays.asList("C", "Carl Dahl"), names(l));
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.please_select_at_least_one_contact) + " | OK | ", App.dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		l.getAdapter().getView(1, null, l).findViewById(R.id.check_box).performClick();
		App.click(R.id.Add_contact);
		Intent sms = App.outside.get(App.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms:+491710000029", sms.getDataString());
		assertEquals(App.top().getString(R.string.share_app_message), sms.getStringExtra("sms_body"));
	}
}
