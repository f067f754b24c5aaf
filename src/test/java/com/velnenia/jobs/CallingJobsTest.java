package com.velnenia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velnenia.App;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipProfile;
import com.velnenia.screens.CallConfigure;
import com.velnenia.screens.CallLogModifyFragment;
import com.velnenia.screens.CheckRates;
import com.velnenia.screens.callHistory;
import com.velnenia.service.SipService;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** Issue 10, calling and call log (J08-J14), each from the app's start through SipHome. */
@RunWith(RobolectricTestRunner.class)
public class CallingJobsTest {

	@After
	public void tearDown() {
		App.reset();
	}

	static Activity tab(int i) {
		((ViewPager) App.top().findViewById(R.id.pager)).setCurrentItem(i);
		return App.settle(1000);
	}

	/** Opens the entry of SipHome's More page with this label. */
	static Activity more(int label) {
		tab(7);
		ListView l = (ListView) App.top().findViewById(R.id.more_list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (App.top().getString(label).equals(l.getAdapter().getItem(i))) {
				l.performItemClick(null, i, i);
				return App.settle();
			}
		}
		throw new AssertionError("no entry " + label);
	}

	/** Taps the item of the showing dialog's list whose text starts with label. */
	static void choose(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView l = find(d.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (String.valueOf(l.getAdapter().getItem(i)).startsWith(label)) {
				l.performItemClick(null, i, i);
				App.settle();
				return;
			}
		}
		throw new AssertionError("no item " + label + " in " + App.dialogText());
	}

	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Ids of the calls the engine has going. */
	@SuppressWarnings("unchecked")
	static ArrayList<Integer> engineCalls() throws Exception {
		Field f = Engine.class.getDeclaredField("calls");
		f.setAccessible(true);
		synchronized (Engine.class) {
			return new ArrayList<>(((Map<Integer, ?>) f.get(null)).keySet());
		}
	}

	static String lastCallLog() {
		Cursor c = App.top().getContentResolver().query(SipManager.CALLLOG_URI, null, null, null, "_id DESC");
		try {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndex("number")) + " " + c.getInt(c.getColumnIndex("type")) + " "
					+ c.getInt(c.getColumnIndex("status_code"));
		} finally {
			c.close();
		}
	}

	/** J08: a call from the dial pad with credits reaches the engine and leaves a call-log row. */
	@Test
	public void callFromDialPad() throws Exception {
		App.signedIn("49", "1710000001");
		tab(3);
		App.type(R.id.digitsText, "4917100000099");
		App.click(R.id.dialButton);
		choose(App.top().getString(R.string.credits));
		ArrayList<Integer> calls = engineCalls();
		assertEquals(1, calls.size());
		Engine.answer(calls.get(0));
		Engine.hangup(calls.get(0));
		App.settle();
		assertEquals("*4917100000099 2 200", lastCallLog());

		// The registrar refuses the account (no password): the call shows the internet error.
		ContentValues cv = new ContentValues();
		cv.put(SipProfile.FIELD_DATA, "");
		App.top().getContentResolver().update(SipProfile.ACCOUNT_URI, cv, null, null);
		App.top().sendBroadcast(new Intent(SipManager.ACTION_SIP_REQUEST_RESTART).setPackage("com.velnenia"));
		App.type(R.id.digitsText, "4917100000099");
		App.click(R.id.dialButton);
		assertEquals(App.top().getString(R.string.internet_connection_issue) + " | OK | ", App.dialogText());
		assertTrue(engineCalls().isEmpty());
	}

	/** J09: the video button passes opt_call_video with the number and clears the field. */
	@Test
	public void videoCallFromDialPad() throws Exception {
		App.signedIn("49", "1710000002");
		PreferenceManager.getDefaultSharedPreferences(App.top()).edit().putBoolean("use_video", true).commit();
		final ISipService real = ISipService.Stub.asInterface(App.sipService().onBind(null));
		final ArrayList<String> placed = new ArrayList<>();
		shadowOf(App.top().getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(App.top(), SipService.class), new ISipService.Stub() {
					public void sendMessage(String body, String to, int accId) throws RemoteException {
						real.sendMessage(body, to, accId);
					}

					public void makeCallWithOptions(String number, int accId, Bundle o) throws RemoteException {
						placed.add(number + " " + o.getBoolean("opt_call_video"));
						real.makeCallWithOptions(number, accId, o);
					}

					public void ignoreNextOutgoingCallFor(String number) throws RemoteException {
						real.ignoreNextOutgoingCallFor(number);
					}
				});
		tab(3);
		App.type(R.id.digitsText, "4917100000098");
		App.click(R.id.dialVideoButton);
		assertEquals("[4917100000098 true]", placed.toString());
		assertEquals(1, engineCalls().size());
		assertEquals("", App.texts(App.top().findViewById(R.id.digitsText)));
	}

	/** J10: the dial pad shows the rate and the destination's local time; CheckRates asks for a number. */
	@Test
	public void rateWhileDialling() {
		App.signedIn("49", "1710000003");
		tab(3);
		App.type(R.id.digitsText, "4917100000097");
		App.settle();
		assertEquals("0.020 USD/min", App.texts(App.top().findViewById(R.id.plan_view_data)).replace(" | ", ""));
		SimpleDateFormat berlin = new SimpleDateFormat("HH:mm");
		berlin.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String shown = App.texts(App.top().findViewById(R.id.timezoneText));
		String label = App.top().getString(R.string.local_time_at_destination) + " ";
		assertTrue(shown, shown.equals(label + berlin.format(new Date()) + " | ")
				|| shown.equals(label + berlin.format(new Date(System.currentTimeMillis() - 60000)) + " | "));

		assertEquals(CheckRates.class, more(R.string.more_check_rates).getClass());
		App.click(R.id.btn_submit);
		assertEquals("Please enter the destination number | OK | ", App.dialogText());
	}

	/** Posts to the backend stand-in as the signed-in user (std auth). */
	static String api(String url, String... kv) {
		Map<String, Object> p = new HashMap<>();
		p.put("key", Encrypkey.myProfileinfoKey());
		p.put("username", Settings.SIP_USER_ID);
		p.put("passwd", Settings.PASSWORD);
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return Utils.RunAPI(url, p);
	}

	static String conference(String phones) {
		return api("https://www.voipservice.example/API-JSON/conference_create.php", "agenda", "Plan", "startdate",
				"2030-01-02", "starttime", "10:00:00", "name", "Ann", "phone", phones, "timezone_time",
				"2030-01-02 10:00:00", "timezone", "UTC", "send_reminder", "N", "conf_timezone", "UTC");
	}

	/** The calls the backend holds for the user (calls.php from the start), newest last. */
	static JSONArray serverCalls() throws Exception {
		return new JSONObject(api("https://www.voiceapp.example/API-JSON/calls.php", "lcid", "0")).getJSONArray("data");
	}

	static ListAdapter list(int id) {
		return ((ListView) App.top().findViewById(id)).getAdapter();
	}

	static Object row(int i, String key) {
		return ((Map<?, ?>) list(R.id.listview).getItem(i)).get(key);
	}

	/** J11: the call log's tabs show the backend's calls once each; a row calls back with credits. */
	@Test
	public void callLogTabs() throws Exception {
		App.signedIn("49", "1710000004");
		conference("4917100000096");
		int calls = serverCalls().length();
		App.reset();
		App.start(); // a later start: the call log is fetched when its page is made and when shown
		tab(2);
		assertEquals(calls, list(R.id.listview).getCount());
		assertEquals("4917100000096", row(0, CallLogModifyFragment.NUMBER));
		App.click(R.id.favoriteAll);
		assertEquals(calls, list(R.id.listview).getCount());
		App.click(R.id.logmissed);
		assertEquals(View.VISIBLE, App.top().findViewById(R.id.no_record).getVisibility());

		App.click(R.id.logAll);
		((ListView) App.top().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		App.settle();
		choose(App.top().getString(R.string.credits));
		ArrayList<Integer> ids = engineCalls();
		assertEquals(1, ids.size());
		Engine.hangup(ids.get(0));
		App.settle();
		assertEquals("*4917100000096 2 487", lastCallLog());
	}

	/** J12: deleting a row removes it from the list and from the backend. */
	@Test
	public void deleteCallLogEntry() throws Exception {
		App.signedIn("49", "1710000005");
		conference("4917100000095");
		int calls = serverCalls().length();
		tab(2);
		Object id = row(0, CallLogModifyFragment.ID);
		((ListView) App.top().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		App.settle();
		choose(App.top().getString(R.string.delete));
		assertEquals(SipHome.class, App.top().getClass());
		assertEquals(calls - 1, serverCalls().length());
		assertEquals(calls - 1, list(R.id.listview).getCount());
		assertFalse(serverCalls().toString().contains("\"CallID\":\"" + id + "\""));
		for (int i = 0; i < calls - 1; i++) {
			assertNotEquals(id, row(i, CallLogModifyFragment.ID));
		}
	}

	/** J13: CallConfigure replaces the phone's call log with the backend's recent calls. */
	@Test
	public void reloadCallLog() throws Exception {
		App.signedIn("49", "1710000006");
		conference("4917100000094");
		int calls = serverCalls().length();
		Engine.hangup(Engine.deliverIncomingCall("sip:4917100000093@sip.voipservice.example", "sip:491710000006@sip.voipservice.example"));
		App.settle();
		assertEquals("4917100000093 3 180", lastCallLog());
		assertEquals(CallConfigure.class, more(R.string.more_sync_calls).getClass());
		Cursor c = App.top().getContentResolver().query(SipManager.CALLLOG_URI, null, null, null, null);
		assertEquals(calls, c.getCount());
		c.close();
		assertEquals("4917100000094 2 487", lastCallLog());
	}

	/** J14: the billed call history lists the backend's calls. */
	@Test
	public void billedCallHistory() throws Exception {
		App.signedIn("49", "1710000007");
		conference("4917100000092");
		int calls = serverCalls().length();
		assertEquals(callHistory.class, more(R.string.more_call_history).getClass());
		ListView l = ((ListActivity) App.top()).getListView();
		assertEquals(calls, l.getAdapter().getCount());
		assertEquals("4917100000092", ((Map<?, ?>) l.getAdapter().getItem(0)).get("Destnumber"));
	}
}
