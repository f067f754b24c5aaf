/*
 * Drives the account screens reached from More in end-to-end runs under Robolectric, each test
 * signing in with App.signedIn and a different number. Three helpers are shared: payByCard tops up
 * credit, sendSms fills and sends the SMS form, and unregistered finds a number the backend does
 * not know. The SMS tests call payByCard before a send that must succeed, since a send without
 * credit ends in an insufficient-credit dialog. Checks read the top activity's views, dialog text,
 * toasts, WebView URLs and, through Fixtures.get, what the backend serves for a URL.
 */
package com.velnenia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.screens.BlockListContacts;
import com.velnenia.screens.BlockList_page;
import com.velnenia.screens.FAQ_class;
import com.velnenia.screens.Privacy_setting;
import com.velnenia.screens.SmsHistory;
import com.velnenia.screens.imagepreview;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS, privacy, block list, profile, photo, language, Facebook and info pages, from the
 * app's start. Numbers: +49 1714NNNNNN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * The privacy settings page and the More terms entry both load this URL, so privacySettings
	 * and infoPages compare their WebView with it.
	 */
	static final String POLICY = "https://www.vendor.example/API-JSON/privacy_policy.html";

	/**
	 * Runs after each test, so every test starts again from App.signedIn or App.start instead of
	 * relying on another test's screens.
	 */
	@After
	public void tearDown() {
		App.reset();
	}

	/** Adds 4.99 of credit the way a person pays: More, Add credit, card, amount, then the payment page's form. */
	static void payByCard() throws Exception {
		// The steps must run in this order because each click acts on the page the previous one
		// opened. The URL the payment WebView last loaded is handed to Fixtures.pay, which fills
		// in that page's form.
		Fixtures.more(R.string.more_add_credit);
		App.click(R.id.credit_card);
		App.click(R.id.bill10);
		Fixtures.pay(shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl());
		// Two back presses close the pages this helper opened after More.
		App.back();
		App.back();
	}

	/** SMSActivity from More: recipient and text, Send. */
	static Activity sendSms(String to, String body) {
		Fixtures.more(R.string.more_send_sms);
		App.type(R.id.to_text_editor, to);
		App.type(R.id.embedded_text_editor, body);
		// Returns the activity on top after Send. Callers read the outcome through App.dialogText.
		return App.click(R.id.send_button);
	}

	/**
	 * A number the backend has never registered, so that its account starts with no credit: 1714 and
	 * six digits from the clock (above the fixed numbers 17140000NN), the next free one from there.
	 */
	static String unregistered() {
		// Gives six digits from 100000 to 999999: epoch seconds modulo 900000, plus 100000. At
		// 1,000,000 s this is 100000 + 100000 = 200000, which is tried first as 1714200000.
		long n = 100000 + System.currentTimeMillis() / 1000 % 900000;
		// Tries at most 1000 consecutive values. After 999999 the next candidate wraps to 100000,
		// so every try stays at six digits.
		for (int i = 0; i < 1000; i++, n = n == 999999 ? 100000 : n + 1) {
			Map<String, Object> p = new HashMap<>();
			// The request sends the number with its 49 prefix, plus a key Encrypkey derives from
			// that same string. A reply containing "not registered" is taken as proof that the
			// number is free.
			p.put("key", Encrypkey.Resendcode_EncryKey("491714" + n));
			p.put("phone", "491714" + n);
			if (Utils.RunAPI("https://www.voipapp.example/API-JSON/resend_code.php", p).contains("not registered")) {
				return "1714" + n;
			}
		}
		// Reached only if all 1000 replies said the number is registered. By then n is one step
		// past the last value tried.
		throw new AssertionError("no unregistered number near 1714" + n);
	}

	@Test
	public void sendPaidSms() throws Exception {
		// A fresh number has no credit, which the insufficient-credit check further down needs.
		App.signedIn("49", unregistered());
		Fixtures.more(R.string.more_send_sms);
		App.type(R.id.embedded_text_editor, "x".repeat(400)); // pasted at once: three parts, 80 left
		// With 160 characters a part, 400 characters need three parts (480), leaving 480 − 400 =
		// 80.
		assertEquals("80 3", App.text(R.id.counter) + " " + App.text(R.id.counter1));
		// Clearing the text leaves both fields empty, so Send stops at the field check.
		App.type(R.id.embedded_text_editor, "");
		App.click(R.id.send_button);
		// dialogText joins the dialog's texts with " | ", and the first piece is the message.
		assertEquals(App.top().getString(R.string.please_enter_in_both_fields), App.dialogText().split(" \\| ")[0]);
		App.back();
		sendSms("+491714000002", "Hello by SMS");
		assertTrue(App.dialogText(), App.dialogText().startsWith("Insufficient credit"));
		App.back();
		// The same send that just failed for lack of credit now succeeds after the top-up.
		payByCard();
		sendSms("+491714000002", "Hello by SMS");
		assertTrue(App.dialogText(), App.dialogText().contains("Sms sent successfully"));
		// OK on the success dialog leads back to SipHome.
		assertEquals(SipHome.class, App.dialogClick(R.id.buttonOk).getClass());
	}

	@Test
	public void smsHistory() throws Exception {
		App.signedIn("49", "1714000003");
		payByCard();
		sendSms("+491714000004", "For the history");
		App.dialogClick(R.id.buttonOk);
		Fixtures.more(R.string.more_sms_history);
		// Row 0 is built straight from the adapter, so the check does not need the list to be laid
		// out.
		ListView l = ((SmsHistory) App.top()).getListView();
		String row = App.texts(l.getAdapter().getView(0, null, l));
		// The row begins with the recipient without "+" and includes the 0.07 charge.
		assertTrue(row, row.startsWith("491714000004 | ") && row.contains("0.07"));
	}

	@Test
	public void privacySettings() throws Exception {
		App.signedIn("49", "1714000005");
		Fixtures.more(R.string.more_privacy);
		CheckBox online = (CheckBox) App.top().findViewById(R.id.checkBox1), seen = (CheckBox) App.top().findViewById(R.id.checkBox2);
		// On a number that has never changed it, the first box starts ticked, and unticking it
		// shows the hidden toast.
		assertTrue(online.isChecked());
		App.click(R.id.checkBox1);
		assertEquals("Your last seen time is now hidden", App.toast());
		// The second box's starting state is not fixed, so the test only checks that it flips.
		boolean seenWas = seen.isChecked();
		App.click(R.id.checkBox2);
		App.back();
		// Reopening the page shows both choices were stored, not just drawn on screen.
		Fixtures.more(R.string.more_privacy);
		assertFalse(((CheckBox) App.top().findViewById(R.id.checkBox1)).isChecked());
		assertEquals(!seenWas, ((CheckBox) App.top().findViewById(R.id.checkBox2)).isChecked());
		App.click(R.id.readPrivacyview);
		assertEquals(Privacy_setting.class, App.top().getClass());
		assertEquals(POLICY, shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl());
		// Fixtures.get puts the status first, so "200 " means the page is served.
		assertTrue(Fixtures.get(POLICY).startsWith("200 ") && Fixtures.get(POLICY).contains("Privacy policy"));
	}

	@Test
	public void blockList() throws Exception {
		// One partner in the phone book plus 51 more gives 52 ticking rows, enough to bring up the
		// you_can_not_10contact dialog.
		Fixtures.phoneBook("Bea", "+491714000011");
		Fixtures.partner("1714000011");
		for (int i = 40; i <= 90; i++) { // 51 friends who use the app
			Fixtures.partner("17140000" + i);
			Fixtures.BOOK.add(new String[] { "Pat " + i, "+4917140000" + i });
		}
		App.signedIn("49", "1714000006");
		// The empty-list assertion just after this depends on clearing any earlier block.
		Fixtures.api(null, "manage_user.php", "491714000011Unblock", "phone", "491714000011", "name", "", "action", "Unblock"); // left by a run stopped half-way
		Fixtures.more(R.string.more_block_list);
		assertEquals(0, ((BlockList_page) App.top()).getListView().getCount());
		App.click(R.id.editC_button);
		ListView l = ((BlockListContacts) App.top()).getListView();
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.please_select_at_least_one_contact), App.dialogText().split(" \\| ")[0]);
		List<Integer> rows = new ArrayList<>();
		// Only rows with a check_box are ticked. Their indexes are kept so the same rows can be
		// unticked later.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getView(i, null, l).findViewById(R.id.check_box) != null) {
				rows.add(i);
				App.tapRow(l, i);
			}
		}
		// 52 is the first contact plus the 51 added in the loop.
		assertEquals(52, rows.size());
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.you_can_not_10contact), App.dialogText().split(" \\| ")[0]);
		// subList(1, …) keeps the first ticking row. The name check below expects that row to be
		// the contact added first.
		for (int i : rows.subList(1, rows.size())) {
			App.tapRow(l, i); // untick all but Bea
		}
		App.click(R.id.Add_contact);
		assertTrue(App.dialogText(), App.dialogText().contains("Blocked 1 number(s)"));
		ListView blocked = ((BlockList_page) App.dialogClick(R.id.buttonOk)).getListView();
		assertEquals(1, blocked.getCount());
		View row = blocked.getAdapter().getView(0, null, blocked);
		assertEquals("Bea", ((TextView) row.findViewById(R.id.screen_tab_contacts_item_textView_displayname)).getText().toString());
		// Unblock is clicked on a row view made by getView, and the OK that follows empties the
		// adapter of the page on screen.
		row.findViewById(R.id.unblock).performClick();
		App.dialogClick(R.id.buttonOk);
		assertEquals(0, blocked.getAdapter().getCount());
		App.back();
		// Reopening reads the block list again, so zero here shows the unblock reached the
		// backend.
		Fixtures.more(R.string.more_block_list);
		assertEquals(0, ((BlockList_page) App.top()).getListView().getCount());
	}

	@Test
	public void editProfileAndStatus() {
		App.signedIn("49", "1714000007");
		Fixtures.more(R.string.more_profile);
		// An address with no "@" is rejected before anything is saved.
		App.type(R.id.edit_email, "ann.mail.example");
		App.click(R.id.update_btn);
		assertEquals(App.top().getString(R.string.please_enter_a_valid_email), App.dialogText().split(" \\| ")[0]);
		App.type(R.id.edit_first_name, "Ann");
		App.type(R.id.edit_city, "Berlin");
		App.type(R.id.edit_email, "ann@mail.example");
		App.click(R.id.update_btn);
		assertEquals("Profile updated", App.toast());
		assertEquals(SipHome.class, App.top().getClass());
		App.start(); // next start: the fields come from profile.php
		Fixtures.more(R.string.more_profile);
		assertEquals("Ann", App.text(R.id.edit_first_name));
		assertEquals("ann@mail.example", App.text(R.id.edit_email));
		assertEquals("Berlin", App.text(R.id.edit_city));
		// Balance 0.00, because this account never paid.
		assertEquals("0.00", App.text(R.id.edit_balance));
		App.type(R.id.edit_status, "");
		// An empty status brings up the set_status prompt, not an update.
		App.click(R.id.Sendstatus);
		assertEquals(App.top().getString(R.string.set_status), App.dialogText().split(" \\| ")[0]);
		App.type(R.id.edit_status, "At work");
		App.click(R.id.Sendstatus);
		assertEquals(App.top().getString(R.string.Status_Updated), App.dialogText().split(" \\| ")[0]);
		// The saved status is read back through Utils, using the top activity as context.
		assertEquals("At work", Utils.getUserStatus(App.top()));
	}

	@Test
	public void setAndRemoveProfilePhoto() throws Exception {
		App.signedIn("49", "1714000008");
		Activity profile = Fixtures.more(R.string.more_profile);
		App.click(R.id.imageButton);
		App.chooseAt(1); // gallery
		// answer returns the intent the app sent out, which must be a pick.
		assertEquals(Intent.ACTION_PICK, App.answer(new Intent().setData(Uri.fromFile(Fixtures.jpeg("me.jpg")))).getAction());
		String pic = Utils.getProfilePic(profile);
		// The uploaded name starts with the full number and an underscore. The rest differs from
		// run to run.
		assertTrue(pic, pic.contains("/profiles/491714000008_"));
		assertTrue(Fixtures.get(Utils.getuserprofilepath(pic)).startsWith("200 "));
		App.click(R.id.imageButtonView);
		assertEquals(imagepreview.class, App.top().getClass());
		App.back();
		App.click(R.id.imageButton);
		App.dialogClick(R.id.btn_cancel1); // remove
		assertEquals("", Utils.getProfilePic(profile));
		// After removal the stored picture is empty, and the old file's URL gives 404.
		assertTrue(Fixtures.get(Utils.getuserprofilepath(pic)).startsWith("404 "));
	}

	@Test
	public void changeLanguage() {
		App.signedIn("49", "1714000009");
		Fixtures.more(R.string.more_language);
		App.click(R.id.languageview);
		// Option 5 of the chooser becomes Deutsch on the page.
		App.chooseAt(5);
		assertEquals("Deutsch", App.text(R.id.languageview));
		Activity home = App.click(R.id.done_app);
		assertEquals("de", Utils.getSelectLanguage(home));
		assertEquals(SipHome.class, home.getClass());
		assertEquals(7, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		// Only one activity on the stack is still running, so the pages before SipHome were
		// finished and not left underneath.
		assertEquals(1, App.stack.stream().filter(c -> !c.get().isFinishing()).count());
	}

	@Test
	public void facebookWithoutSession() {
		App.signedIn("49", "1714000010");
		Activity fb = Fixtures.more(R.string.more_facebook);
		assertTrue(fb.findViewById(R.id.back_button).isShown());
		assertTrue(fb.findViewById(R.id.fb_btn).isShown());
		assertFalse(fb.findViewById(R.id.fb_logout_btn).isShown());
		// With no session, tapping sign-in shows sign_in_unavailable and stays on the same page.
		App.click(R.id.fb_btn);
		assertTrue(App.route.contains("Example"));
		assertEquals(fb.getString(R.string.sign_in_unavailable), App.toast());
		assertEquals(fb, App.top());
		Activity home = App.click(R.id.back_button);
		assertEquals(SipHome.class, home.getClass());
		assertEquals(7, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void infoPages() throws Exception {
		App.signedIn("49", "1714000012");
		assertEquals(FAQ_class.class, Fixtures.more(R.string.more_faq).getClass());
		String faq = shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl();
		assertEquals("https://www.vendor.example/API-JSON/faq.html", faq);
		String page = Fixtures.get(faq);
		// The FAQ page must be served and contain both questions.
		assertTrue(page, page.startsWith("200 ") && page.contains("How do I call a friend for free?") && page.contains("What does a call cost?"));
		App.back();
		Fixtures.more(R.string.more_terms);
		assertEquals(POLICY, shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl());
		App.back();
		Fixtures.more(R.string.more_version);
		// The version line is the version label, a space, then Settings.Version_code1.
		assertEquals(App.top().getString(R.string.version) + " " + Settings.Version_code1, App.text(R.id.text_view));
	}
}
