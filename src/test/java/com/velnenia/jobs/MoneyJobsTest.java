/*
 * Drives the app from sign-in through the credit, payment, DID-number, mobile-recharge,
 * conference-call and notification screens, and checks both what the screens show and what the
 * backend then holds. Two kinds of helpers serve the tests. pickDate, pickTime and day set the
 * date and time dialogs and build the dates to expect. api, credit, clearDids, clearConferences,
 * boughtDid and conference call the backend as the signed-in user to prepare or read state. Every
 * test signs in with its own phone number. Tests that own numbers or conferences clear the old
 * ones first, because the server keeps them between runs.
 */
package com.velnenia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.screens.AddCredit;
import com.velnenia.screens.BuyNumbers;
import com.velnenia.screens.ContactsAllDialog;
import com.velnenia.screens.CreditCard;
import com.velnenia.screens.CreditCardPayment;
import com.velnenia.screens.DID_Activity;
import com.velnenia.screens.RechargeMobile;
import com.velnenia.screens.ScheduleCall_list;
import com.velnenia.screens.ScheduleCall_listDetail;
import com.velnenia.screens.Schedulecall_page;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.Engine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Credit, payments, DID numbers, recharge, conference calls, notifications, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyJobsTest {

	/**
	 * JUnit runs this after every test, pass or fail, so the next test's sign-in starts from App's
	 * reset state.
	 */
	@After
	public void tearDown() {
		App.reset();
	}

	// ------------------------------------------------------------------ driving

	static void pickDate(int id, int daysAhead) {
		// Taps the field that opens the date dialog. The target is now plus daysAhead, and
		// Calendar.add rolls over month and year ends, so day 31 plus 1 lands on the 1st of the
		// next month.
		App.click(id);
		Calendar t = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the month is passed
		// through unchanged.
		t.add(Calendar.DAY_OF_MONTH, daysAhead);
		((DatePicker) App.dialog().findViewById(R.id.DatePicker)).updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
		App.dialogClick(R.id.SetDateTime);
	}

	/**
	 * The hour is given in 0–23 form, as TimePicker takes it. pickTime(…, 10, 30) therefore yields
	 * the "10:30" that scheduleConference compares against the first five characters of StartTime.
	 */
	static void pickTime(int id, int hour, int minute) {
		App.click(id);
		((TimePicker) App.dialog().findViewById(R.id.TimePicker)).setCurrentHour(hour);
		((TimePicker) App.dialog().findViewById(R.id.TimePicker)).setCurrentMinute(minute);
		App.dialogClick(R.id.SetDateTime);
	}

	static String day(int daysAhead) {
		// Uses the same Calendar arithmetic as pickDate, so day(1) equals the date picked with
		// daysAhead 1, as long as both run on the same day. The yyyy-MM-dd form is what the tests
		// compare StartDate against.
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DAY_OF_MONTH, daysAhead);
		return new SimpleDateFormat("yyyy-MM-dd").format(t.getTime());
	}

	// ------------------------------------------------------------------ the account's data, made on the server

	/** The signed-in user's own request to the backend; the reply's JSON. */
	static JSONObject api(String ep, String... kv) throws Exception {
		// The null user means the signed-in one. The kv arguments alternate key and value. The
		// reply is parsed as JSON so callers can read its "data" array.
		return new JSONObject(Fixtures.api(null, ep, "", kv));
	}

	/** Adds credit by card: the add-funds request, then the payment page. */
	static void credit(String amount) throws Exception {
		// Asks add_funds_icepay for a VISA payment of this amount, then hands the reply's
		// ResponseText to Fixtures.pay to finish the payment. paymentAndRechargeHistory later
		// expects the payment as "VISA card ending 1111" with that amount.
		Fixtures.pay(new JSONObject(Fixtures.api(null, "add_funds_icepay.php", amount, "cardtype", "VISA", "amount", amount))
				.getString("ResponseText"));
	}

	/** Releases the user's numbers (left by an earlier run on the same server). */
	static void clearDids() throws Exception {
		// Each entry of the "data" array carries a DIDNumber, and each one is released in turn. An
		// empty history leaves the loop with nothing to do.
		JSONArray d = api("did_history.php").getJSONArray("data");
		for (int i = 0; i < d.length(); i++) {
			String n = d.getJSONObject(i).getString("DIDNumber");
			Fixtures.api(null, "did_release.php", n, "did_number", n);
		}
	}

	/** Deletes the user's conferences (left by an earlier run on the same server). */
	static void clearConferences() throws Exception {
		// Each conference is deleted by its Uniquecode, with phone "All".
		JSONArray c = api("conference_list.php").getJSONArray("data");
		for (int i = 0; i < c.length(); i++)
			api("conference_number_delete.php", "uniquecode", c.getJSONObject(i).getString("Uniquecode"), "phone", "All");
	}

	/** A number bought for the user, its only one (exact credit first); gives the number. */
	static String boughtDid() throws Exception {
		// Clearing first makes the new number the only one, so index 0 of did_history is it. A
		// credit of 3.49 is exactly what a Netherlands number costs, as buyDidNumber shows ("TOTAL
		// COST | 3.49").
		clearDids();
		credit("3.49");
		api("buy_did.php", "uniquecode", "didNL", "area", "");
		return api("did_history.php").getJSONArray("data").getJSONObject(0).getString("DIDNumber");
	}

	// ------------------------------------------------------------------ I. credit, payments, DID numbers, recharge

	@Test
	public void addCreditInAppAndPayPalAreUnpaid() throws Exception {
		App.signedIn("49", "1715000001");
		assertEquals(AddCredit.class, Fixtures.more(R.string.more_add_credit).getClass());
		String unpaid = App.top().getString(R.string.payment_unpaid);
		// The payment count is taken before the taps, so the final assert shows that neither
		// in-app billing nor PayPal adds a payment.
		int payments = api("recharge_history.php").getJSONArray("data").length();
		App.click(R.id.in_app);
		assertEquals(unpaid, App.toast());
		assertEquals(AddCredit.class, App.top().getClass());
		App.click(R.id.paypal);
		assertEquals(unpaid, App.toast());
		assertTrue(App.route.containsAll(java.util.Arrays.asList("InAppBill", "PayPal")));
		assertEquals(payments, api("recharge_history.php").getJSONArray("data").length());
	}

	@Test
	public void creditCardOpensThePaymentPage() throws Exception {
		App.signedIn("49", "1715000002");
		Fixtures.more(R.string.more_add_credit);
		App.click(R.id.credit_card);
		assertEquals("$4.99", ((Button) App.top().findViewById(R.id.bill10)).getText().toString());
		// Removing the active network makes the 4.99 tap stay on CreditCard with the connection
		// dialog. Restoring it lets the same tap reach CreditCardPayment, whose loaded URL is then
		// fetched to check the amount.
		ConnectivityManager cm = (ConnectivityManager) App.top().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		App.click(R.id.bill10);
		assertEquals(CreditCard.class, App.top().getClass());
		assertTrue(App.dialogText().contains(App.top().getString(R.string.internet_connection_issue)));
		App.dialogClick(android.R.id.button1);
		shadowOf(cm).setActiveNetworkInfo(up);
		App.click(R.id.bill10);
		assertEquals(CreditCardPayment.class, App.top().getClass());
		String url = shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.example/API-JSON/payment.php?id="));
		assertTrue(Fixtures.get(url).contains("Add 4.99 USD"));
	}

	@Test
	public void paymentAndRechargeHistory() throws Exception {
		App.signedIn("49", "1715000003");
		credit("9.99");
		Fixtures.more(R.string.more_payment_history);
		assertTrue(App.texts(), App.texts().contains("VISA card ending 1111 | ") && App.texts().contains("| 9.99 |"));
		App.back();
		Fixtures.more(R.string.more_recharge_history);
		assertTrue(App.texts(), App.texts().contains("VISA card ending 1111 (Ref ") && App.texts().contains("9.99 USD"));
		// Left and opened again: the list is drawn while the history is fetched anew.
		ListView l = (ListView) App.top().findViewById(android.R.id.list);
		// Takes the top activity through pause, stop, restart, start and resume. The first row is
		// built before settle, so its "9.99 USD" comes from the data already drawn while the new
		// fetch is still running.
		App.stack.get(App.stack.size() - 1).pause().stop().restart().start().resume();
		assertTrue(App.texts(l.getAdapter().getView(0, null, l)).contains("9.99 USD"));
		App.settle();
		App.click(R.id.close_image);
		assertEquals(SipHome.class, App.top().getClass());
	}

	@Test
	public void rechargeMobileNumber() {
		App.signedIn("49", "1715000004");
		assertEquals(RechargeMobile.class, Fixtures.more(R.string.more_recharge_mobile).getClass());
		App.click(R.id.submit_btn);
		assertTrue(App.dialogText().contains("Please enter the mobile number."));
		App.dialogClick(android.R.id.button1);
		// The spaces around the number are trimmed before it is stored: " 4917150000088 " becomes
		// "4917150000088" in Settings.MOBILE_NUMBER. The tap shows no dialog.
		App.type(R.id.edit_number, " 4917150000088 ");
		App.click(R.id.submit_btn);
		assertNull(App.dialogText());
		assertEquals("4917150000088", Settings.MOBILE_NUMBER);
	}

	@Test
	public void myDidNumbers() throws Exception {
		App.signedIn("49", "1715000005");
		String did = boughtDid();
		Fixtures.tab(6);
		assertTrue(App.texts(), App.texts().contains("Netherlands | " + did + " | 491715000005"));
		ListView l = (ListView) App.top().findViewById(R.id.list);
		App.tapRow(l, 0);
		// The row menu's order fixes the indexes the other tests pick: chooseAt(1) is "Number to
		// forward to" and chooseAt(4) is "Delete".
		assertEquals("Add contact | Number to forward to | Mobile call via phone dialer | Call with credits | Delete | Cancel | ", App.dialogText());
	}

	@Test
	public void buyDidNumber() throws Exception {
		App.signedIn("49", "1715000006");
		clearDids();
		Fixtures.tab(6);
		App.click(R.id.editC_button);
		assertEquals(BuyNumbers.class, App.top().getClass());
		// The screen is recreated as after a rotation, and the new screen must still fill the
		// country spinner with more than five entries.
		App.stack.get(App.stack.size() - 1).recreate(); // as after a rotation: the new screen lists the countries too
		App.settle();
		assertTrue(((android.widget.Spinner) App.top().findViewById(R.id.spinner_country)).getCount() > 5);
		App.click(R.id.textview_country);
		((android.widget.Spinner) App.top().findViewById(R.id.spinner_country)).setSelection(5);
		App.settle();
		assertTrue(App.texts(), App.texts().contains("TOTAL COST | 6.99 | COUNTRY | India"));
		App.click(R.id.save_button);
		assertTrue(App.dialogText(), App.dialogText().contains("Insufficient credit: this number costs 6.99 USD"));
		App.dialogClick(R.id.buttonOk);
		assertEquals(App.top().getString(R.string.payment_unpaid), App.toast());
		assertEquals(BuyNumbers.class, App.top().getClass());

		// With credit added, index 1 and then area index 2 give "United States - Los Angeles". The
		// purchase returns to SipHome, and the number begins with 1213.
		credit("2.98");
		App.click(R.id.textview_country);
		((android.widget.Spinner) App.top().findViewById(R.id.spinner_country)).setSelection(1);
		App.settle(2000);
		App.click(R.id.textview_Area);
		((android.widget.Spinner) App.top().findViewById(R.id.spinnerArea)).setSelection(2);
		App.settle();
		assertTrue(App.texts(), App.texts().contains("AREA | Los Angeles"));
		App.click(R.id.save_button);
		assertTrue(App.dialogText(), App.dialogText().contains("purchased successfully"));
		App.dialogClick(android.R.id.button1);
		assertEquals(SipHome.class, App.top().getClass());
		String did = api("did_history.php").getJSONArray("data").getJSONObject(0).getString("DIDNumber");
		assertTrue(did.startsWith("1213"));
		assertTrue(App.texts(), App.texts().contains("United States - Los Angeles | " + did));

		// The next visit lists the countries again: a second number.
		credit("3.49");
		App.click(R.id.editC_button);
		App.click(R.id.textview_country);
		((android.widget.Spinner) App.top().findViewById(R.id.spinner_country)).setSelection(4);
		App.settle(2000);
		assertTrue(App.texts(), App.texts().contains("TOTAL COST | 3.49 | COUNTRY | Netherlands"));
		App.click(R.id.save_button);
		App.dialogClick(android.R.id.button1);
		assertEquals(SipHome.class, App.top().getClass());
		String did2 = api("did_history.php").getJSONArray("data").getJSONObject(1).getString("DIDNumber");
		assertTrue(App.texts(), App.texts().contains("Netherlands | " + did2));
	}

	@Test
	public void forwardDidToContact() throws Exception {
		Fixtures.phoneBook("Dora", "+4917150000077", "Eve", "+4917150000066");
		App.signedIn("49", "1715000007");
		String did = boughtDid();
		Fixtures.tab(6);
		ListView l = (ListView) App.top().findViewById(R.id.list);
		App.tapRow(l, 0);
		App.chooseAt(1);
		assertEquals(ContactsAllDialog.class, App.top().getClass());
		// Climbs from the text view showing "Dora" up to the enclosing row with id Linearout112,
		// and the click is sent to that row. The toast shows the number with a leading "+", while
		// the backend's ForwardTo holds it without one.
		View row = App.find(App.top().getWindow().getDecorView(), "Dora");
		while (row.getId() != R.id.Linearout112) row = (View) row.getParent();
		row.performClick();
		App.settle();
		assertEquals(SipHome.class, App.top().getClass());
		assertEquals("Calls to +" + did + " are forwarded to +4917150000077", App.toast());
		assertEquals("4917150000077", api("did_history.php").getJSONArray("data").getJSONObject(0).getString("ForwardTo"));
		// The list is fetched again and the forward sent at once (two tasks, either may end last):
		// shown anew, it lists the number the backend now holds.
		Fixtures.tab(5);
		Fixtures.tab(6);
		assertTrue(App.texts(), App.texts().contains(did + " | 4917150000077"));

		// From More, My DID numbers: a second number's forward goes out there at once.
		credit("3.49");
		api("buy_did.php", "uniquecode", "didNL", "area", "");
		String did2 = api("did_history.php").getJSONArray("data").getJSONObject(1).getString("DIDNumber");
		// This time the list is opened from More, so the forward ends on DID_Activity rather than
		// SipHome, and it is row 1, the second number.
		assertEquals(DID_Activity.class, Fixtures.more(R.string.more_did).getClass());
		App.tapRow((ListView) App.top().findViewById(R.id.list), 1);
		App.chooseAt(1);
		row = App.find(App.top().getWindow().getDecorView(), "Eve");
		while (row.getId() != R.id.Linearout112) row = (View) row.getParent();
		row.performClick();
		App.settle();
		assertEquals(DID_Activity.class, App.top().getClass());
		assertEquals("Calls to +" + did2 + " are forwarded to +4917150000066", App.toast());
		assertEquals("4917150000066", api("did_history.php").getJSONArray("data").getJSONObject(1).getString("ForwardTo"));
	}

	@Test
	public void releaseDid() throws Exception {
		App.signedIn("49", "1715000008");
		String did = boughtDid();
		Fixtures.tab(6);
		ListView l = (ListView) App.top().findViewById(R.id.list);
		App.tapRow(l, 0);
		// Index 4 is "Delete". After confirming, the history is empty and the no_record view is
		// shown.
		App.chooseAt(4);
		assertTrue(App.dialogText().contains(App.top().getString(R.string.delete_did_number)));
		App.dialogClick(R.id.buttonOk);
		assertEquals("Number +" + did + " released", App.toast());
		assertEquals(0, api("did_history.php").getJSONArray("data").length());
		assertEquals(View.VISIBLE, App.top().findViewById(R.id.no_record).getVisibility());
	}

	// ------------------------------------------------------------------ J. conference calls

	@Test
	public void scheduleConference() throws Exception {
		App.signedIn("49", "1715000009");
		clearConferences();
		assertEquals(Schedulecall_page.class, Fixtures.more(R.string.more_schedule_call).getClass());
		Activity a = App.top();
		App.click(R.id.schedule_call_btn);
		assertTrue(App.dialogText().startsWith(a.getString(R.string.please_select_at_least_one_contact)));
		// Each pair holds a step index and the message expected at that step. Each round fills one
		// more field before tapping contactAdd1, so the dialog names the next missing one. Step 0,
		// with nothing filled, gets choose_date. Step 4 has the name filled but the number empty,
		// so it gets enter_number.
		int[][] steps = { { 0, R.string.choose_date }, { 1, R.string.choose_time }, { 2, R.string.enter_call_name },
				{ 3, R.string.enter_name }, { 4, R.string.enter_number } };
		for (int[] s : steps) {
			if (s[0] == 1) pickDate(R.id.choose_date, 1);
			if (s[0] == 2) pickTime(R.id.choose_time, 10, 30);
			if (s[0] == 3) App.type(R.id.call_name, "Weekly");
			if (s[0] == 4) {
				App.type(R.id.enter_name, "Emil");
				App.type(R.id.enter_number, "");
			}
			App.click(R.id.contactAdd1);
			assertTrue(App.dialogText(), App.dialogText().startsWith(a.getString(s[1])));
			App.dialogClick(android.R.id.button1);
		}
		App.type(R.id.enter_number, "4917150000066");
		// The first add with a number succeeds. Adding Emil with the same number again gives
		// number_already_schedule, so the server later holds one number only.
		App.click(R.id.contactAdd1);
		App.type(R.id.enter_name, "Emil");
		App.type(R.id.enter_number, "4917150000066");
		App.click(R.id.contactAdd1);
		assertTrue(App.dialogText().startsWith(a.getString(R.string.number_already_schedule)));
		App.dialogClick(android.R.id.button1);
		App.click(R.id.contacts_btn); // back from the contact list, the chosen day and time stay
		App.back();
		App.click(R.id.schedule_call_btn);
		assertEquals(ScheduleCall_list.class, App.top().getClass());
		JSONObject c = api("conference_list.php").getJSONArray("data").getJSONObject(0);
		assertEquals("Weekly", c.getString("Name"));
		assertEquals(day(1) + " 10:30", c.getString("StartDate") + " " + c.getString("StartTime").substring(0, 5));
		assertTrue(App.texts(), App.texts().contains("Weekly | "));
		assertEquals(1, api("conference_numbers.php", "uniquecode", c.getString("Uniquecode")).getJSONArray("data").length());
	}

	/**
	 * Clears the old conferences, then creates one for tomorrow at 09:00:00. The names and phones
	 * are comma-separated lists in matching order, so "Hana, Ida" with two numbers gives the two
	 * participants that editConference counts.
	 */
	static void conference(String agenda, String phones, String names) throws Exception {
		clearConferences();
		api("conference_create.php", "agenda", agenda, "startdate", day(1), "starttime", "09:00:00", "name", names, "phone", phones,
				"timezone_time", "", "timezone", "", "send_reminder", "N", "conf_timezone", "");
	}

	@Test
	public void listAndDeleteConference() throws Exception {
		App.signedIn("49", "1715000010");
		conference("Standup", "4917150000044", "Gus");
		assertEquals(ScheduleCall_list.class, Fixtures.more(R.string.more_scheduled_calls).getClass());
		assertTrue(App.texts(), App.texts().contains("Standup | "));
		ListView l = (ListView) App.top().findViewById(android.R.id.list);
		// A long press on the first row's topview asks to delete. Confirming empties both the
		// adapter and the server's conference_list.
		l.getChildAt(0).findViewById(R.id.topview).performLongClick();
		App.settle();
		assertTrue(App.dialogText().contains(App.top().getString(R.string.do_want_to_delete_schudule)));
		App.dialogClick(R.id.buttonOk);
		assertEquals("Conference deleted", App.toast());
		assertEquals(0, l.getAdapter().getCount());
		assertEquals(0, api("conference_list.php").getJSONArray("data").length());
	}

	@Test
	public void editConference() throws Exception {
		App.signedIn("49", "1715000011");
		conference("Review", "4917150000033, 4917150000022", "Hana, Ida");
		Fixtures.more(R.string.more_scheduled_calls);
		ListView l = (ListView) App.top().findViewById(android.R.id.list);
		l.getChildAt(0).findViewById(R.id.topview).performClick();
		App.settle();
		assertEquals(ScheduleCall_listDetail.class, App.top().getClass());
		ListView parts = (ListView) App.top().findViewById(android.R.id.list);
		assertEquals(2, parts.getAdapter().getCount());
		// Tapping the first participant's imageView removes that participant, leaving one both on
		// screen and on the server.
		parts.getChildAt(0).findViewById(R.id.imageView).performClick();
		App.settle();
		assertEquals("Participant removed", App.toast());
		assertEquals(1, parts.getAdapter().getCount());

		App.click(R.id.nameedit);
		((EditText) App.dialog().findViewById(R.id.nametext)).setText("Retro");
		App.dialogClick(R.id.buttonOk);
		assertEquals(App.dialogText(), "Conference updated", App.toast());
		pickDate(R.id.date_edit, 2);
		pickTime(R.id.time_edit, 11, 15);
		App.click(R.id.schedule_call_btn);
		assertEquals("Conference updated", App.toast());

		// chooseAt(1) picks the image source answered with a JPEG. After the crop, the server's
		// ConfImage holds an /uploads/ link.
		App.click(R.id.imageButton);
		App.chooseAt(1);
		App.answer(new Intent().setData(Uri.fromFile(Fixtures.jpeg("photo.jpg"))));
		assertEquals("CropImage", App.top().getClass().getSimpleName());
		App.find(App.top().getWindow().getDecorView(), App.top().getString(android.R.string.ok)).performClick();
		App.settle(4000);
		assertEquals(ScheduleCall_listDetail.class, App.top().getClass());

		JSONObject c = api("conference_list.php").getJSONArray("data").getJSONObject(0);
		assertEquals("Retro", c.getString("Name"));
		assertEquals(day(2) + " 11:15", c.getString("StartDate") + " " + c.getString("StartTime").substring(0, 5));
		assertTrue(c.getString("ConfImage"), c.getString("ConfImage").contains("/uploads/"));
		JSONArray left = api("conference_numbers.php", "uniquecode", c.getString("Uniquecode")).getJSONArray("data");
		assertEquals(1, left.length());
	}

	// ------------------------------------------------------------------ K. notifications

	@Test
	public void notificationsOpenSipHomeOnTheirTab() {
		App.signedIn("49", "1715000012");
		NotificationManager nm = (NotificationManager) App.top().getSystemService(Context.NOTIFICATION_SERVICE);
		Fixtures.receive("4917150000099", "hello");
		// The first notification comes from the incoming message. Its content intent routes
		// through "notification" to SipHome, on pager page 1.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
		App.open(shadowOf(n.contentIntent).getSavedIntent(), null);
		assertEquals(java.util.Arrays.asList("notification", "SipHome"), App.route.subList(App.route.size() - 2, App.route.size()));
		assertEquals(1, ((ViewPager) App.top().findViewById(R.id.pager)).getCurrentItem());

		Engine.hangup(Engine.deliverIncomingCall("4917150000098", "491715000012"));
		App.settle();
		// The call notification is the last one posted. Its text is the caller's number, and it
		// opens SipHome on pager page 2.
		n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		assertEquals("4917150000098", n.extras.getString(Notification.EXTRA_TEXT));
		App.open(shadowOf(n.contentIntent).getSavedIntent(), null);
		assertEquals(SipHome.class, App.top().getClass());
		assertEquals(2, ((ViewPager) App.top().findViewById(R.id.pager)).getCurrentItem());
	}
}
