package com.velnenia.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.db.query.DB_Countrylist;
import com.velnenia.screenfavorite.FavoriteFragActivity;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Contacts and invites, each from the app's start through SipHome. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@After
	public void tearDown() {
		App.reset();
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
		Fixtures.partner("1710000020"); // Anna signs up on her own phone
		Fixtures.phoneBook();
		Fixtures.BOOK.add(new String[] { "Anna Berg", "+49 171 0000020", "anna@mail.example" });
		Fixtures.BOOK.add(new String[] { "Carl Dahl", "+49 171 0000029" });
		App.signedIn("49", me);
	}

	static ListView contacts() {
		return (ListView) App.top().findViewById(R.id.screen_tab_contacts_listView);
	}

	/** Taps the contact with this name in the contact list. */
	static Activity open(String name) {
		return App.tapRow(contacts(), name);
	}

	/** The contacts tab lists the phone book by letter, app users apart, and finds by name or number. */
	@Test
	public void browseAndSearchContacts() {
		signedInWithPhoneBook("1710000022");
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		Fixtures.assertNameShown(contacts(), R.id.screen_tab_contacts_item_textView_displayname);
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

	/** A contact's details show its number, e-mail and the call and SMS rates from contact-rates.php. */
	@Test
	public void contactDetailsWithRates() {
		signedInWithPhoneBook("1710000023");
		assertEquals(ContactDetailFragActivity.class, open("Anna Berg").getClass());
		assertEquals("Anna Berg", App.text(R.id.c_name));
		String shown = App.texts(App.top().getWindow().getDecorView());
		assertTrue(shown, shown.contains("+491710000020 | 0.020 USD | 0.070 USD | Email | anna@mail.example"));
	}

	/** An app user (long-press) and a non-user (details) are added to the favourites; after a restart the non-user is removed from its details. */
	@Test
	public void addAndRemoveFavourite() {
		signedInWithPhoneBook("1710000024"); // long-press Anna: "Set as favourite"
		contacts().getOnItemLongClickListener().onItemLongClick(contacts(), null, 1, 1);
		App.settle();
		App.choose(App.top().getString(R.string.option_set_favorite));
		App.click(R.id.contactAll);
		open("Carl Dahl");
		App.click(R.id.fav_set);
		assertEquals(App.top().getString(R.string.fav_remove), App.text(R.id.fav_set));
		App.click(R.id.bk_button);
		App.click(R.id.favoriteAll);
		assertEquals(Arrays.asList("A", "Anna Berg", "C", "Carl Dahl"), names(contacts()));

		App.reset();
		App.start(); // the favourites are read back from the database
		App.click(R.id.favoriteAll);
		assertEquals(Arrays.asList("A", "Anna Berg", "C", "Carl Dahl"), names(contacts()));
		// read again by a helper of its own, which is then closed: another helper still open stays usable
		DB_Countrylist other = new DB_Countrylist(App.top()).CreateDataBase().open();
		NGNContacts.favoriteInitial();
		assertTrue(other.deleteFavoritecontact("-1"));
		other.close();
		open("Carl Dahl");
		assertEquals(App.top().getString(R.string.fav_remove), App.text(R.id.fav_set));
		App.click(R.id.fav_set);
		App.click(R.id.bk_button);
		App.click(R.id.favoriteAll);
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		App.click(R.id.contactAll);
		open("Carl Dahl");
		assertEquals(App.top().getString(R.string.add_to_favoities), App.text(R.id.fav_set));
	}

	/** The More page's Favourites screen lists the app users only; a tap shows the details, back closes it. */
	@Test
	public void appUserContacts() {
		signedInWithPhoneBook("1710000025");
		Fixtures.tab(7);
		ListView more = (ListView) App.top().findViewById(R.id.more_list);
		more.performItemClick(null, more.getAdapter().getCount() - 1, 0);
		assertEquals(FavoriteFragActivity.class, App.settle().getClass());
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		Fixtures.assertNameShown(contacts(), R.id.screen_tab_contacts_item_textView_displayname);
		assertEquals(ContactDetailFragActivity.class, open("Anna Berg").getClass());
		App.click(R.id.bk_button);
		assertEquals(FavoriteFragActivity.class, App.top().getClass());
		App.click(R.id.refresh_app);
		assertEquals(SipHome.class, App.top().getClass());
	}

	/** The dial pad's contact button and the contacts page's "+" open the phone book's add screen. */
	@Test
	public void saveNumberToPhoneBook() {
		signedInWithPhoneBook("1710000026");
		App.type(R.id.edit_Auto, "Dora");
		App.click(R.id.Add_contact);
		Intent insert = App.lastOutside();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Dora", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		Fixtures.tab(3);
		App.type(R.id.digitsText, "4917100000088");
		App.click(R.id.contactPicker);
		Intent edit = App.lastOutside();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
		assertEquals("4917100000088", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	/**
	 * The phone book goes to contacts.php (at sign-up, and after the user allows access where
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
		App.dialogClick(R.id.buttonOk);
		assertTrue(Utils.isGetApiContact(App.top()));
		assertEquals(Arrays.asList("A", "Anna Berg"), names(contacts()));
		assertTrue(contacts().getAdapter().getItem(1) instanceof NgnContact);
		assertTrue(((NgnContact) contacts().getAdapter().getItem(1)).isAppUser());
	}

	/** Invite friends: none picked shows its message; Carl picked opens the SMS app with the invitation. */
	@Test
	public void inviteFriends() {
		signedInWithPhoneBook("1710000028");
		Fixtures.tab(5);
		App.click(R.id.invite_btn);
		ListView l = ((ListActivity) App.top()).getListView();
		assertEquals(Arrays.asList("C", "Carl Dahl"), names(l));
		Fixtures.assertNameShown(l, R.id.screen_tab_contacts_item_textView_displayname);
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.please_select_at_least_one_contact) + " | OK | ", App.dialogText());
		App.dialog().dismiss();
		l.getAdapter().getView(1, null, l).findViewById(R.id.check_box).performClick();
		App.click(R.id.Add_contact);
		Intent sms = App.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms:+491710000029", sms.getDataString());
		assertEquals(App.top().getString(R.string.share_app_message), sms.getStringExtra("sms_body"));
	}
}
