package com.velnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.widget.Spinner;

import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.db.DataBaseHelper;
import com.velnenia.ui.InformationPage;
import com.velnenia.ui.ScreenHomeDemo;
import com.velnenia.ui.Screen_first;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** From the app's start: sign-up, verification, resend, first profile, restore, SIP account (the launch itself: AppStartTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingJobsTest {

	@After
	public void tearDown() {
		App.reset();
	}

	/** Screen_first with the country picked and the number typed registers it; a short number gets the dialog. */
	@Test
	public void signUpRegistersNumber() throws Exception {
		App.start();
		assertEquals(Screen_first.class, App.click(R.id.contiunebtn).getClass());
		Spinner spin = (Spinner) App.top().findViewById(R.id.temp);
		for (int i = 0; i < Settings.temp.length; i++) {
			if (Settings.temp[i].endsWith("(49)")) {
				spin.setSelection(i);
			}
		}
		App.settle(500);
		assertEquals("49", App.text(R.id.prefix_edit));
		App.type(R.id.phoneNumber_edit, "17090");
		App.click(R.id.Continur_firstbtn_two);
		assertEquals("Enter vaild number | OK | ", App.dialogText());
		assertEquals(Screen_first.class, App.top().getClass());
		App.type(R.id.phoneNumber_edit, "01709000002");
		assertEquals(ScreenHomeDemo.class, App.click(R.id.Continur_firstbtn_two).getClass());
		assertEquals("Verification code sent.", App.toast());
		// The stand-in issued the account to the normalised number; the stored login opens it there.
		assertTrue(Settings.VERIFY_CODE.matches("\\d{4}"));
		Settings.SIP_USER_ID = Settings.PASSWORD = null;
		assertTrue(Utils.getLoginCredentials(App.top()));
		assertEquals("491709000002", Settings.SIP_USER_ID);
		JSONObject p = new JSONObject(Fixtures.api(null, "profile.php", ""));
		assertEquals("Germany", p.getJSONArray("data").getJSONObject(0).getString("Country"));
	}

	/** Empty code, wrong code (field cleared), then the SMS fills in the right code and it leads on. */
	@Test
	public void verificationCode() {
		assertEquals(ScreenHomeDemo.class, App.enterNumber("49", "1709000003").getClass());
		App.click(R.id.Continur_firstbtn_two);
		assertEquals("Please enter verification code. | OK | ", App.dialogText());
		App.type(R.id.verfycode_edit, Settings.VERIFY_CODE.equals("0000") ? "1111" : "0000");
		App.click(R.id.Continur_firstbtn_two);
		assertEquals(App.top().getString(R.string.verification_code_doest_match) + " | OK | ", App.dialogText());
		assertEquals("", App.text(R.id.verfycode_edit));
		assertFalse(Utils.isSIPREGISTER(App.top()));
		// The SMS with the code arrives: utils.SmsReceiver hands it to the code screen.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { pdu("4917099", "Your Velnenia code: " + Settings.VERIFY_CODE) });
		App.top().sendBroadcast(sms);
		assertEquals(InformationPage.class, App.settle().getClass());
		assertEquals(App.top().getString(R.string.pin_verify), App.toast());
		assertTrue(Utils.isSIPREGISTER(App.top()));
	}

	/** Call me, resend SMS and change number each reach the stand-in and show its answer. */
	@Test
	public void resendPage() {
		assertEquals(ScreenHomeDemo.class, App.enterNumber("49", "1709000004").getClass());
		String first = Settings.VERIFY_CODE;
		App.click(R.id.resend_btn);
		App.click(R.id.call_button);
		assertEquals(ScreenHomeDemo.class, App.top().getClass());
		assertEquals(View.VISIBLE, App.top().findViewById(R.id.linearLayout2).getVisibility());
		App.click(R.id.resend_btn);
		App.click(R.id.Continur_firstbtn_two);
		assertEquals(ScreenHomeDemo.class, App.top().getClass());
		assertEquals("Verification code sent.", App.toast());
		assertNotEquals(first, Settings.VERIFY_CODE); // a new code was issued
		App.click(R.id.resend_btn);
		assertEquals(Screen_first.class, App.click(R.id.textview23).getClass());
		App.type(R.id.prefix_edit, "49");
		App.type(R.id.phoneNumber_edit, "1709000005");
		assertEquals(ScreenHomeDemo.class, App.click(R.id.Continur_firstbtn_two).getClass());
		assertEquals("491709000005", Settings.SIP_USER_ID);
		App.type(R.id.verfycode_edit, Settings.VERIFY_CODE);
		assertEquals(InformationPage.class, App.click(R.id.Continur_firstbtn_two).getClass());
	}

	/** Language and a gallery photo (cropped, uploaded, fetched back), Done stores the language and opens SipHome. */
	@Test
	public void firstProfile() throws Exception {
		App.signUp("49", "1709000006");
		App.click(R.id.languageview);
		App.chooseAt(5);
		assertEquals("Deutsch", App.text(R.id.languageview));
		App.click(R.id.imageButton);
		App.chooseAt(1);
		Intent picker = App.answer(new Intent().setData(Uri.fromFile(Fixtures.jpeg("pick.jpg"))));
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		App.find(App.top().getWindow().getDecorView(), "OK").performClick(); // the crop screen
		App.settle(5000);
		String pic = new JSONObject(Fixtures.api(null, "profile.php", "")).getJSONArray("data").getJSONObject(0).getString("ProfilePic");
		assertTrue(pic, pic.endsWith("profiles/" + Utils.getProfilePic(App.top())));
		assertTrue(new File(Utils.getFolderPath() + Utils.getProfilePic(App.top())).exists());
		assertEquals(SipHome.class, App.click(R.id.done_app).getClass());
		assertEquals("de", Utils.getSelectLanguage(App.top()));
	}

	/** What the server holds (a conference of the user, a group another user made) is restored at sign-up. */
	@Test
	public void restoreRecentsAndGroups() throws Exception {
		String[] me = Fixtures.partner("1709000007"), bea = Fixtures.partner("1709000008");
		Fixtures.upload("profile_pic.php", Fixtures.jpeg("pic.jpg"), "username", me[0]);
		Fixtures.api(me, "conference_create.php", "", "startdate", "2030-01-02", "starttime", "10:00:00", "phone", bea[0], "agenda", "Plan");
		String code = new JSONObject(Fixtures.api(bea, "public_group_create.php", me[0], "participants", me[0]))
				.getJSONArray("data").getJSONObject(0).getString("Uniquecode");
		App.signUp("49", "1709000007");
		Context c = App.settle();
		int held = new JSONObject(Fixtures.api(me, "load_recents.php", "")).getJSONArray("data").length(); // more after earlier runs
		assertTrue(held > 0);
		assertEquals(held, count(c.getContentResolver().query(SipManager.CALLLOG_URI, null, "number=?", new String[] { bea[0] }, null)));
		assertEquals(2, count(new DataBaseHelper(c).getReadableDatabase().rawQuery(
				"select group_participant from group_info where group_key=?", new String[] { code })));
		assertEquals(1, count(c.getContentResolver().query(SipMessage.THREAD_URI, null, "sender=?", new String[] { code }, null)));
	}

	/** On SipHome the SIP account is made once and registered through the SIP stand-in, again on the next start; a wrong password is refused. */
	@Test
	public void sipAccountOnce() {
		App.signUp("49", "1709000009");
		assertEquals(SipHome.class, App.click(R.id.done_app).getClass());
		for (int start = 0; start < 2; start++) {
			if (start == 1) {
				App.reset();
				assertEquals(SipHome.class, App.start().getClass());
			}
			Context c = App.top();
			Cursor a = c.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
			assertEquals(1, a.getCount());
			a.moveToFirst();
			assertEquals("<sip:491709000009@sip.voipservice.example>", a.getString(a.getColumnIndex("acc_id")));
			assertEquals("sip:sip.voipservice.example:6070", a.getString(a.getColumnIndex("reg_uri")));
			assertEquals(Settings.PASSWORD, a.getString(a.getColumnIndex("data")));
			a.close();
			assertTrue(App.sipService() != null);
			assertTrue(Utils.isSipRegisterWithServer(c));
		}
		// The registrar checks the account against the backend's: with a wrong password it is refused.
		ContentValues cv = new ContentValues();
		cv.put(SipProfile.FIELD_DATA, Settings.PASSWORD + "x");
		App.top().getContentResolver().update(SipProfile.ACCOUNT_URI, cv, null, null);
		App.top().sendBroadcast(new Intent(SipManager.ACTION_SIP_REQUEST_RESTART).setPackage("com.velnenia"));
		App.settle();
		assertEquals(403, SipChatManage.getActiveAccountProfile(App.top()).getStatusCode());
		assertFalse(Utils.isSipRegisterWithServer(App.top()));
	}

	// ------------------------------------------------------------------ helpers

	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A GSM SMS-DELIVER PDU (7-bit text) from this number. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no SMSC
		o.write(4); // SMS-DELIVER
		o.write(from.length());
		o.write(0x91);
		String f = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < f.length(); i += 2) {
			o.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
		}
		o.write(0); // PID
		o.write(0); // 7-bit
		for (int i = 0; i < 7; i++) {
			o.write(0x11); // time stamp
		}
		o.write(text.length());
		int acc = 0, bits = 0;
		for (char ch : text.toCharArray()) {
			acc |= (ch & 0x7f) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
				o.write(acc & 0xff);
			}
		}
		if (bits > 0) {
			o.write(acc & 0xff);
		}
		return o.toByteArray();
	}
}
