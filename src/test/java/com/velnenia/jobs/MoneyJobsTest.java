package com.velnenia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnenia.App;
import com.velnenia.R;
import com.velnenia.screens.AddCredit;
import com.velnenia.screens.BuyNumbers;
import com.velnenia.screens.ContactsAllDialog;
import com.velnenia.screens.CreditCard;
import com.velnenia.screens.CreditCardPayment;
import com.velnenia.screens.RechargeMobile;
import com.velnenia.screens.ScheduleCall_list;
import com.velnenia.screens.ScheduleCall_listDetail;
import com.velnenia.screens.Schedulecall_page;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.Engine;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** J65–J76: credit, payments, DID numbers, recharge, conference calls, notifications, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyJobsTest {

	@After
	public void tearDown() {
		App.reset();
	}

	// ------------------------------------------------------------------ driving

	static Activity tab(int i) {
		((ViewPager) App.top().findViewById(R.id.pager)).setCurrentItem(i);
		return App.settle(1000);
	}

	/** Taps the More page's row at this position (4 add credit, 5 payments, 6 recharges, 7 recharge mobile, 10 schedule, 11 scheduled). */
	static Activity more(int pos) {
		tab(7);
		ListView l = (ListView) App.top().findViewById(R.id.more_list);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return App.settle();
	}

	static Dialog dlg() {
		return ShadowDialog.getLatestDialog();
	}

	static void tapDialog(int id) {
		dlg().findViewById(id).performClick();
		App.settle();
	}

	/** Picks an item of the list in the latest dialog. */
	static void choose(int pos) {
		ListView l = (ListView) dlg().findViewById(R.id.list);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		App.settle();
	}

	static void okAlert() {
		((AlertDialog) dlg()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	static String shown() {
		return App.texts(App.top().getWindow().getDecorView());
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static void pickDate(int id, int daysAhead) {
		App.click(id);
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DAY_OF_MONTH, daysAhead);
		((DatePicker) dlg().findViewById(R.id.DatePicker)).updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
		tapDialog(R.id.SetDateTime);
	}

	static void pickTime(int id, int hour, int minute) {
		App.click(id);
		((TimePicker) dlg().findViewById(R.id.TimePicker)).setCurrentHour(hour);
		((TimePicker) dlg().findViewById(R.id.TimePicker)).setCurrentMinute(minute);
		tapDialog(R.id.SetDateTime);
	}

	static String day(int daysAhead) {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DAY_OF_MONTH, daysAhead);
		return new SimpleDateFormat("yyyy-MM-dd").format(t.getTime());
	}

	// ------------------------------------------------------------------ the account's data, made on the server

	/** The signed-in user's own request to the backend; the reply's JSON. */
	static JSONObject api(String ep, String... kv) throws Exception {
		Map<String, Object> p = new HashMap<>();
		p.put("key", Encrypkey.myProfileinfoKey());
		p.put("username", Settings.SIP_USER_ID);
		p.put("passwd", Settings.PASSWORD);
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return new JSONObject(Utils.RunAPI("https://api.example/API-JSON/" + ep, p));
	}

	/** Fills in and sends the card form of the server's payment page, as a person does in the page. */
	static String pay(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("card=4111111111111111&expiry=12/39&cvv=123".getBytes());
		return new String(c.getInputStream().readAllBytes());
	}

	/** Adds credit by card: the add-funds request, then the payment page. */
	static void credit(String amount) throws Exception {
		Map<String, Object> p = new HashMap<>();
		p.put("key", Encrypkey.Status_EncryKey(amount));
		p.put("username", Settings.SIP_USER_ID);
		p.put("passwd", Settings.SIP_USER_PASSWORD);
		p.put("cardtype", "VISA");
		p.put("amount", amount);
		String url = new JSONObject(Utils.RunAPI("https://api.example/API-JSON/add_funds_icepay.php", p)).getString("ResponseText");
		assertTrue(pay(url).contains("Payment complete"));
	}

	/** Releases the user's numbers (left by an earlier run on the same server). */
	static void clearDids() throws Exception {
		JSONArray d = api("did_history.php").getJSONArray("data");
		for (int i = 0; i < d.length(); i++) {
			String n = d.getJSONObject(i).getString("DIDNumber");
			api("did_release.php", "key", Encrypkey.Status_EncryKey(n), "passwd", Settings.SIP_USER_PASSWORD, "did_number", n);
		}
	}

	/** Deletes the user's conferences (left by an earlier run on the same server). */
	static void clearConferences() throws Exception {
		JSONArray c = api("conference_list.php").getJSONArray("data");
		for (int i = 0; i < c.length(); i++)
			api("conference_number_delete.php", "uniquecode", c.getJSONObject(i).getString("Uniquecode"), "phone", "All");
	}

	/** A number bought for the user, its only one (exact credit first); gives the number. */
	static String boughtDid() throws Exception {
		clearDids();
		credit("3.49");
		api("buy_did.php", "uniquecode", "didNL", "area", "");
		return api("did_history.php").getJSONArray("data").getJSONObject(0).getString("DIDNumber");
	}

	/** The phone book: one contact, Dora. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			String[] cols = proj != null ? proj : new String[] { "_id", "contact_id", "display_name", "data1" };
			MatrixCursor c = new MatrixCursor(cols);
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++)
				row[i] = cols[i].equals("display_name") ? "Dora" : cols[i].equals("data1") || cols[i].equals("number") ? "+4917150000077"
						: cols[i].endsWith("id") ? (Object) 1 : null;
			c.addRow(row);
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ------------------------------------------------------------------ I. credit, payments, DID numbers, recharge

	@Test
	public void j65addCreditInAppAndPayPalAreUnpaid() throws Exception {
		App.signedIn("49", "1715000001");
		assertEquals(AddCredit.class, more(4).getClass());
		String unpaid = App.top().getString(R.string.payment_unpaid);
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
	public void j66creditCardOpensThePaymentPage() throws Exception {
		App.signedIn("49", "1715000002");
		more(4);
		App.click(R.id.credit_card);
		assertEquals("$4.99", ((Button) App.top().findViewById(R.id.bill10)).getText().toString());
		ConnectivityManager cm = (ConnectivityManager) App.top().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		App.click(R.id.bill10);
		assertEquals(CreditCard.class, App.top().getClass());
		assertTrue(App.dialogText().contains(App.top().getString(R.string.internet_connection_issue)));
		okAlert();
		shadowOf(cm).setActiveNetworkInfo(up);
		App.click(R.id.bill10);
		assertEquals(CreditCardPayment.class, App.top().getClass());
		String url = shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.example/API-JSON/payment.php?id="));
		assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("Add 4.99 USD"));
	}

	@Test
	public void j67paymentAndRechargeHistory() throws Exception {
		App.signedIn("49", "1715000003");
		credit("9.99");
		more(5);
		assertTrue(shown(), shown().contains("VISA card ending 1111 | ") && shown().contains("| 9.99 |"));
		App.top().onBackPressed();
		App.settle();
		more(6);
		assertTrue(shown(), shown().contains("VISA card ending 1111 (Ref ") && shown().contains("9.99 USD"));
		App.click(R.id.close_image);
		assertEquals(SipHome.class, App.top().getClass());
	}

	@Test
	public void j68rechargeMobileNumber() {
		App.signedIn("49", "1715000004");
		assertEquals(RechargeMobile.class, more(7).getClass());
		App.click(R.id.submit_btn);
		assertTrue(App.dialogText().contains("Please enter the mobile number."));
		okAlert();
		App.type(R.id.edit_number, " 4917150000088 ");
		App.click(R.id.submit_btn);
		assertNull(App.dialogText());
		assertEquals("4917150000088", Settings.MOBILE_NUMBER);
	}

	@Test
	public void j69myDidNumbers() throws Exception {
		App.signedIn("49", "1715000005");
		String did = boughtDid();
		tab(6);
		assertTrue(shown(), shown().contains("Netherlands | " + did + " | 491715000005"));
		ListView l = (ListView) App.top().findViewById(R.id.list);
		l.performItemClick(l.getChildAt(0), 0, 0);
		App.settle();
		assertEquals("Add contact | Number to forward to | Mobile call via phone dialer | Call with credits | Delete | Cancel | ", App.dialogText());
	}

	@Test
	public void j70buyDidNumber() throws Exception {
		App.signedIn("49", "1715000006");
		clearDids();
		tab(6);
		App.click(R.id.editC_button);
		assertEquals(BuyNumbers.class, App.top().getClass());
		App.click(R.id.textview_country);
		((android.widget.Spinner) App.top().findViewById(R.id.spinner_country)).setSelection(5);
		App.settle();
		assertTrue(shown(), shown().contains("TOTAL COST | 6.99 | COUNTRY | India"));
		App.click(R.id.save_button);
		assertTrue(App.dialogText(), App.dialogText().contains("Insufficient credit: this number costs 6.99 USD"));
		tapDialog(R.id.buttonOk);
		assertEquals(App.top().getString(R.string.payment_unpaid), App.toast());
		assertEquals(BuyNumbers.class, App.top().getClass());

		credit("2.98");
		App.click(R.id.textview_country);
		((android.widget.Spinner) App.top().findViewById(R.id.spinner_country)).setSelection(1);
		App.settle(2000);
		App.click(R.id.textview_Area);
		((android.widget.Spinner) App.top().findViewById(R.id.spinnerArea)).setSelection(2);
		App.settle();
		assertTrue(shown(), shown().contains("AREA | Los Angeles"));
		App.click(R.id.save_button);
		assertTrue(App.dialogText(), App.dialogText().contains("purchased successfully"));
		okAlert();
		assertEquals(SipHome.class, App.top().getClass());
		String did = api("did_history.php").getJSONArray("data").getJSONObject(0).getString("DIDNumber");
		assertTrue(did.startsWith("1213"));
		assertTrue(shown(), shown().contains("United States - Los Angeles | " + did));
	}

	@Test
	public void j71forwardDidToContact() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		App.signedIn("49", "1715000007");
		String did = boughtDid();
		tab(6);
		ListView l = (ListView) App.top().findViewById(R.id.list);
		l.performItemClick(l.getChildAt(0), 0, 0);
		App.settle();
		choose(1);
		assertEquals(ContactsAllDialog.class, App.top().getClass());
		View row = find(App.top().getWindow().getDecorView(), "Dora");
		while (row.getId() != R.id.Linearout112) row = (View) row.getParent();
		row.performClick();
		App.settle();
		assertEquals(SipHome.class, App.top().getClass());
		assertEquals("Calls to +" + did + " are forwarded to +4917150000077", App.toast());
		assertEquals("4917150000077", api("did_history.php").getJSONArray("data").getJSONObject(0).getString("ForwardTo"));
		assertTrue(shown(), shown().contains(did + " | +4917150000077"));
	}

	@Test
	public void j72releaseDid() throws Exception {
		App.signedIn("49", "1715000008");
		String did = boughtDid();
		tab(6);
		ListView l = (ListView) App.top().findViewById(R.id.list);
		l.performItemClick(l.getChildAt(0), 0, 0);
		App.settle();
		choose(4);
		assertTrue(App.dialogText().contains(App.top().getString(R.string.delete_did_number)));
		tapDialog(R.id.buttonOk);
		assertEquals("Number +" + did + " released", App.toast());
		assertEquals(0, api("did_history.php").getJSONArray("data").length());
		assertEquals(View.VISIBLE, App.top().findViewById(R.id.no_record).getVisibility());
	}

	// ------------------------------------------------------------------ J. conference calls

	@Test
	public void j73scheduleConference() throws Exception {
		App.signedIn("49", "1715000009");
		clearConferences();
		assertEquals(Schedulecall_page.class, more(10).getClass());
		Activity a = App.top();
		App.click(R.id.schedule_call_btn);
		assertTrue(App.dialogText().startsWith(a.getString(R.string.please_select_at_least_one_contact)));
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
			okAlert();
		}
		App.type(R.id.enter_number, "4917150000066");
		App.click(R.id.contactAdd1);
		App.type(R.id.enter_name, "Emil");
		App.type(R.id.enter_number, "4917150000066");
		App.click(R.id.contactAdd1);
		assertTrue(App.dialogText().startsWith(a.getString(R.string.number_already_schedule)));
		okAlert();
		App.click(R.id.schedule_call_btn);
		assertEquals(ScheduleCall_list.class, App.top().getClass());
		JSONObject c = api("conference_list.php").getJSONArray("data").getJSONObject(0);
		assertEquals("Weekly", c.getString("Name"));
		assertEquals(day(1) + " 10:30", c.getString("StartDate") + " " + c.getString("StartTime").substring(0, 5));
		assertTrue(shown(), shown().contains("Weekly | "));
		assertEquals(1, api("conference_numbers.php", "uniquecode", c.getString("Uniquecode")).getJSONArray("data").length());
	}

	static void conference(String agenda, String phones, String names) throws Exception {
		clearConferences();
		api("conference_create.php", "agenda", agenda, "startdate", day(1), "starttime", "09:00:00", "name", names, "phone", phones,
				"timezone_time", "", "timezone", "", "send_reminder", "N", "conf_timezone", "");
	}

	@Test
	public void j74listAndDeleteConference() throws Exception {
		App.signedIn("49", "1715000010");
		conference("Standup", "4917150000044", "Gus");
		assertEquals(ScheduleCall_list.class, more(11).getClass());
		assertTrue(shown(), shown().contains("Standup | "));
		ListView l = (ListView) App.top().findViewById(android.R.id.list);
		l.getChildAt(0).findViewById(R.id.topview).performLongClick();
		App.settle();
		assertTrue(App.dialogText().contains(App.top().getString(R.string.do_want_to_delete_schudule)));
		tapDialog(R.id.buttonOk);
		assertEquals("Conference deleted", App.toast());
		assertEquals(0, l.getAdapter().getCount());
		assertEquals(0, api("conference_list.php").getJSONArray("data").length());
	}

	@Test
	public void j75editConference() throws Exception {
		App.signedIn("49", "1715000011");
		conference("Review", "4917150000033, 4917150000022", "Hana, Ida");
		more(11);
		ListView l = (ListView) App.top().findViewById(android.R.id.list);
		l.getChildAt(0).findViewById(R.id.topview).performClick();
		App.settle();
		assertEquals(ScheduleCall_listDetail.class, App.top().getClass());
		ListView parts = (ListView) App.top().findViewById(android.R.id.list);
		assertEquals(2, parts.getAdapter().getCount());
		parts.getChildAt(0).findViewById(R.id.imageView).performClick();
		App.settle();
		assertEquals("Participant removed", App.toast());
		assertEquals(1, parts.getAdapter().getCount());

		App.click(R.id.nameedit);
		((EditText) dlg().findViewById(R.id.nametext)).setText("Retro");
		tapDialog(R.id.buttonOk);
		assertEquals(App.dialogText(), "Conference updated", App.toast());
		pickDate(R.id.date_edit, 2);
		pickTime(R.id.time_edit, 11, 15);
		App.click(R.id.schedule_call_btn);
		assertEquals("Conference updated", App.toast());

		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		App.click(R.id.imageButton);
		choose(1);
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(App.top()).receiveResult(App.outside.get(App.outside.size() - 1), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		App.settle();
		assertEquals("CropImage", App.top().getClass().getSimpleName());
		((Button) find(App.top().getWindow().getDecorView(), App.top().getString(android.R.string.ok))).performClick();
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
	public void j76notificationsOpenSipHomeOnTheirTab() {
		App.signedIn("49", "1715000012");
		NotificationManager nm = (NotificationManager) App.top().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Engine.deliverIncomingMessage("4917150000099", "491715000012", "hello"));
		App.settle();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
		App.open(shadowOf(n.contentIntent).getSavedIntent(), null);
		assertEquals(java.util.Arrays.asList("notification", "SipHome"), App.route.subList(App.route.size() - 2, App.route.size()));
		assertEquals(1, ((ViewPager) App.top().findViewById(R.id.pager)).getCurrentItem());

		Engine.hangup(Engine.deliverIncomingCall("4917150000098", "491715000012"));
		App.settle();
		n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		assertEquals("4917150000098", n.extras.getString(Notification.EXTRA_TEXT));
		App.open(shadowOf(n.contentIntent).getSavedIntent(), null);
		assertEquals(SipHome.class, App.top().getClass());
		assertEquals(2, ((ViewPager) App.top().findViewById(R.id.pager)).getCurrentItem());
	}
}
