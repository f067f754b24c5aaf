package com.velnenia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ComponentName;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipProfile;
import com.velnenia.screens.CallConfigure;
import com.velnenia.screens.CallLogModifyFragment;
import com.velnenia.screens.CheckRates;
import com.velnenia.screens.callHistory;
import com.velnenia.service.SipService;
import com.velnenia.ui.LandingScreen;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.Engine;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/** Calling and call log, each from the app's start through SipHome. */
@RunWith(RobolectricTestRunner.class)
public class CallingJobsTest {

	@After
	public void tearDown() {
		App.reset();
	}

	/** A call from the dial pad with credits reaches the engine and leaves a call-log row. */
	@Test
	public void callFromDialPad() throws Exception {
		App.signedIn("49", "1710000001");
		Fixtures.tab(3);
		App.type(R.id.digitsText, "4917100000099");
		App.click(R.id.dialButton);
		App.choose(App.top().getString(R.string.credits));
		List<Integer> calls = Fixtures.calls();
		assertEquals(1, calls.size());
		Engine.answer(calls.get(0));
		Engine.hangup(calls.get(0));
		App.settle();
		assertEquals("*4917100000099 2 200", Fixtures.lastCall());

		// The registrar refuses the account (no password): the call shows the internet error.
		ContentValues cv = new ContentValues();
		cv.put(SipProfile.FIELD_DATA, "");
		App.top().getContentResolver().update(SipProfile.ACCOUNT_URI, cv, null, null);
		App.top().sendBroadcast(new Intent(SipManager.ACTION_SIP_REQUEST_RESTART).setPackage("com.velnenia"));
		App.type(R.id.digitsText, "4917100000099");
		App.click(R.id.dialButton);
		assertEquals(App.top().getString(R.string.internet_connection_issue) + " | OK | ", App.dialogText());
		assertTrue(Fixtures.calls().isEmpty());
	}

	/** The video button places a video call through the app's SIP service and clears the field. */
	@Test
	public void videoCallFromDialPad() throws Exception {
		App.signedIn("49", "1710000002");
		PreferenceManager.getDefaultSharedPreferences(App.top()).edit().putBoolean("use_video", true).commit();
		Fixtures.tab(3);
		App.type(R.id.digitsText, "4917100000098");
		App.click(R.id.dialVideoButton);
		assertEquals("", App.texts(App.top().findViewById(R.id.digitsText)));
		List<Integer> calls = Fixtures.calls();
		assertEquals(1, calls.size());
		Engine.hangup(calls.get(0)); // the SIP server reports the call it carried, a video call
		JSONArray held = serverCalls();
		JSONObject last = held.getJSONObject(held.length() - 1);
		assertEquals("4917100000098 Video O-DIALED", last.get("DestNumber") + " " + last.get("CallType") + " " + last.get("Status"));
	}

	/** The dial pad shows the rate and the destination's local time; CheckRates asks for a number, then shows its rate. */
	@Test
	public void rateWhileDialling() {
		App.signedIn("49", "1710000003");
		Fixtures.tab(3);
		App.type(R.id.digitsText, "4917100000097");
		App.settle();
		assertEquals("0.020 USD/min", App.text(R.id.plan_view_data));
		SimpleDateFormat berlin = new SimpleDateFormat("HH:mm");
		berlin.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String shown = App.texts(App.top().findViewById(R.id.timezoneText));
		String label = App.top().getString(R.string.local_time_at_destination) + " ";
		assertTrue(shown, shown.equals(label + berlin.format(new Date()) + " | ")
				|| shown.equals(label + berlin.format(new Date(System.currentTimeMillis() - 60000)) + " | "));

		assertEquals(CheckRates.class, Fixtures.more(R.string.more_check_rates).getClass());
		App.click(R.id.btn_submit);
		assertEquals("Please enter the destination number | OK | ", App.dialogText());
		App.dialogClick(android.R.id.button1);
		App.type(R.id.rate_editbox, "+447700900123");
		App.click(R.id.btn_submit);
		assertEquals("United Kingdom mobile (+447) | 0.060 USD/min | ", App.texts(App.top().findViewById(R.id.rates_linearLayout)));
		App.type(R.id.rate_editbox, "919876543210");
		assertEquals(View.GONE, App.top().findViewById(R.id.rates_linearLayout).getVisibility());
		App.click(R.id.btn_submit);
		assertEquals("India (+91) | 0.012 USD/min | ", App.texts(App.top().findViewById(R.id.rates_linearLayout)));
	}

	static String conference(String phones) {
		return Fixtures.api(null, "conference_create.php", "", "agenda", "Plan", "startdate", "2030-01-02", "starttime",
				"10:00:00", "name", "Ann", "phone", phones, "timezone_time", "2030-01-02 10:00:00", "timezone", "UTC",
				"send_reminder", "N", "conf_timezone", "UTC");
	}

	/** The calls the backend holds for the user (calls.php from the start), newest last. */
	static JSONArray serverCalls() throws Exception {
		return new JSONObject(Fixtures.api(null, "calls.php", "", "lcid", "0")).getJSONArray("data");
	}

	/** Dials the number on the dial pad with credits; the callee answers for a second or not, and the call ends. */
	static void dial(String number, boolean answer) throws Exception {
		Fixtures.tab(3);
		App.type(R.id.digitsText, number);
		App.click(R.id.dialButton);
		App.choose(App.top().getString(R.string.credits));
		int id = Fixtures.calls().get(0);
		if (answer) {
			Engine.answer(id);
			Thread.sleep(1100);
		}
		Engine.hangup(id);
		App.settle();
	}

	/** A call from this number rings in the app and ends unanswered. */
	static void missed(String from) {
		Engine.hangup(Engine.deliverIncomingCall("sip:" + from + Fixtures.SIP, "sip:" + Settings.SIP_USER_ID + Fixtures.SIP));
		App.settle();
	}

	/** How often the text stands in the backend's calls. */
	static int count(JSONArray calls, String text) {
		return calls.toString().split(Pattern.quote(text), -1).length - 1;
	}

	/** Clicks this tab of the Recents page (the contacts page has a tab with the id favoriteAll too). */
	static void recentsTab(int id) {
		((View) App.top().findViewById(R.id.listview).getParent()).findViewById(id).performClick();
		App.settle();
	}

	static ListAdapter list(int id) {
		return ((ListView) App.top().findViewById(id)).getAdapter();
	}

	static Object row(int i, String key) {
		return ((Map<?, ?>) list(R.id.listview).getItem(i)).get(key);
	}

	/** A call dialled from the dial pad and a missed call show in Recents, the missed one in its tab too; a row calls back. */
	@Test
	public void callLogTabs() throws Exception {
		App.signedIn("49", "1710000004");
		conference("4917100000096");
		dial("4917100000095", false);
		missed("4917100000093");
		JSONArray held = serverCalls();
		App.reset();
		App.start(); // a later start: the call log is fetched when its page is made and when shown
		Fixtures.tab(2);
		assertEquals(held.length(), list(R.id.listview).getCount());
		assertEquals("4917100000093 I-MISSED", row(0, CallLogModifyFragment.NUMBER) + " " + row(0, CallLogModifyFragment.STATUS));
		assertEquals("4917100000095 O-DIALED", row(1, CallLogModifyFragment.NUMBER) + " " + row(1, CallLogModifyFragment.STATUS));
		recentsTab(R.id.favoriteAll);
		assertEquals(count(held, "Conference"), list(R.id.listview).getCount());
		recentsTab(R.id.logmissed);
		assertEquals(count(held, "I-MISSED"), list(R.id.listview).getCount());
		assertEquals("4917100000093", row(0, CallLogModifyFragment.NUMBER));

		recentsTab(R.id.logAll);
		App.tapRow((ListView) App.top().findViewById(R.id.listview), 0);
		App.choose(App.top().getString(R.string.credits));
		List<Integer> ids = Fixtures.calls();
		assertEquals(1, ids.size());
		Engine.hangup(ids.get(0));
		App.settle();
		assertEquals("*4917100000093 2 487", Fixtures.lastCall());

		recentsTab(R.id.favoriteAll); // a tap in a filtered tab calls that tab's row, not the same row of All
		App.tapRow((ListView) App.top().findViewById(R.id.listview), 0);
		App.choose(App.top().getString(R.string.credits));
		Engine.hangup(Fixtures.calls().get(0));
		App.settle();
		assertTrue(Fixtures.lastCall(), Fixtures.lastCall().startsWith("*4917100000096 "));
	}

	/** Deleting a row removes it from the list and from the backend. */
	@Test
	public void deleteCallLogEntry() throws Exception {
		App.signedIn("49", "1710000005");
		conference("4917100000095");
		int calls = serverCalls().length();
		Fixtures.tab(2);
		Object id = row(0, CallLogModifyFragment.ID);
		App.tapRow((ListView) App.top().findViewById(R.id.listview), 0);
		App.choose(App.top().getString(R.string.delete));
		assertEquals(SipHome.class, App.top().getClass());
		assertEquals(calls - 1, serverCalls().length());
		assertEquals(calls - 1, list(R.id.listview).getCount());
		assertFalse(serverCalls().toString().contains("\"CallID\":\"" + id + "\""));
		for (int i = 0; i < calls - 1; i++) {
			assertNotEquals(id, row(i, CallLogModifyFragment.ID));
		}
	}

	/** More → Reload call log replaces the phone's call log with the backend's, which holds the calls made. */
	@Test
	public void reloadCallLog() throws Exception {
		App.signedIn("49", "1710000006");
		dial("4917100000094", true);
		missed("4917100000093");
		assertEquals("4917100000093 3 180", Fixtures.lastCall());
		int calls = serverCalls().length();
		assertEquals(CallConfigure.class, Fixtures.more(R.string.more_sync_calls).getClass());
		Cursor c = App.top().getContentResolver().query(SipManager.CALLLOG_URI, null, null, null, null);
		assertEquals(calls, c.getCount());
		c.close();
		c = App.top().getContentResolver().query(SipManager.CALLLOG_URI, null, "number=?", new String[] { "4917100000094" }, "_id DESC");
		assertTrue(c.moveToFirst()); // the backend's row (the dialled number without the credit "*"), answered, 1 s
		assertEquals("4917100000094 2 200 1", c.getString(c.getColumnIndex("number")) + " " + c.getInt(c.getColumnIndex("type")) + " "
				+ c.getInt(c.getColumnIndex("status_code")) + " " + c.getInt(c.getColumnIndex("duration")));
		c.close();
		assertEquals("4917100000093 3 180", Fixtures.lastCall());
	}

	/** The billed call history shows the call dialled with credits, its duration and its charge at the backend's rate. */
	@Test
	public void billedCallHistory() throws Exception {
		App.signedIn("49", "1710000007");
		dial("4917100000092", true);
		int calls = serverCalls().length();
		assertEquals(callHistory.class, Fixtures.more(R.string.more_call_history).getClass());
		ListView l = ((ListActivity) App.top()).getListView();
		assertEquals(calls, l.getAdapter().getCount());
		Map<?, ?> newest = (Map<?, ?>) l.getAdapter().getItem(0);
		assertEquals("4917100000092 0.02", newest.get("Destnumber") + " " + newest.get("Charge")); // a started minute at the German rate
		assertTrue(Integer.parseInt("" + newest.get("Duration")) >= 1); // answered for 1.1 s of real time
		Fixtures.assertNameShown(l, R.id.text_view);
	}

	/** The call-log dashboard, from More, lists the phone's calls and the backend's scheduled conferences. */
	@Test
	public void callLogDashboard() throws Exception {
		App.signedIn("49", "1710000008");
		conference("4917100000091");
		for (String n : new String[] { "4917100000090", "4917100000089" })
			Engine.hangup(Engine.deliverIncomingCall("sip:" + n + "@sip.voipservice.example", "sip:491710000008@sip.voipservice.example"));
		App.settle();
		Activity landing = Fixtures.more(R.string.more_dashboard);
		assertEquals(LandingScreen.class, landing.getClass());
		assertNull(App.dialogText());
		assertTrue(App.texts(), App.texts(landing.findViewById(R.id.listviewSchedule)).startsWith("Plan | "));
		ListView l = (ListView) landing.findViewById(android.R.id.list);
		String calls = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			calls += App.texts(l.getAdapter().getView(i, null, l));
		assertTrue(calls, calls.contains("| 4917100000090 | ") && calls.contains("| 4917100000089 | "));
	}
}
