package com.velnenia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenia.App;
import com.velnenia.R;
import com.velnenia.screens.BlockListContacts;
import com.velnenia.screens.BlockList_page;
import com.velnenia.screens.FAQ_class;
import com.velnenia.screens.Privacy_setting;
import com.velnenia.screens.SmsHistory;
import com.velnenia.screens.imagepreview;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs J56-J64 (SMS, privacy, block list, profile, photo, language, Facebook, info pages) from the
 * app's start, and every declared screen opening. Numbers: +49 17140000NN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	static final String POLICY = "https://www.vendor.example/API-JSON/privacy_policy.html";
	// More page rows (MorePage.LABELS order).
	static final int PROFILE = 0, LANGUAGE = 1, PRIVACY = 2, BLOCK = 3, CREDIT = 4, SMS = 8, SMS_HISTORY = 9,
			FACEBOOK = 15, FAQ = 16, TERMS = 17, VERSION = 18;

	@After
	public void tearDown() {
		App.reset();
	}

	/** SipHome's More tab, then the row at this position. */
	static Activity more(int row) {
		((ViewPager) App.top().findViewById(R.id.pager)).setCurrentItem(7);
		App.settle(500);
		ListView l = (ListView) App.top().findViewById(R.id.more_list);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		return App.settle();
	}

	static Activity back() {
		App.top().onBackPressed();
		return App.settle();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void tapItem(ListView l, int pos) {
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		App.settle(300);
	}

	static String text(int id) {
		return ((TextView) App.top().findViewById(id)).getText().toString();
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return c.getResponseCode() + " " + (c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : "");
	}

	/** Adds 4.99 of credit the way a person pays: More, Add credit, card, amount, then the payment page's form. */
	static void payByCard() throws Exception {
		more(CREDIT);
		App.click(R.id.credit_card);
		App.click(R.id.bill10);
		String url = shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("card=4111111111111111&expiry=12/39&cvv=123".getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("Payment complete"));
		back();
		back();
	}

	/** SMSActivity from More: recipient and text, Send. */
	static Activity sendSms(String to, String body) {
		more(SMS);
		App.type(R.id.to_text_editor, to);
		App.type(R.id.embedded_text_editor, body);
		return App.click(R.id.send_button);
	}

	/** A number of 49 17140000[20-39] the backend has never registered: its account starts with no credit. */
	static String unregistered() {
		for (int i = 20; i < 40; i++) {
			Map<String, Object> p = new HashMap<>();
			p.put("key", Encrypkey.Resendcode_EncryKey("4917140000" + i));
			p.put("phone", "4917140000" + i);
			if (Utils.RunAPI("https://www.voipapp.example/API-JSON/resend_code.php", p).contains("not registered")) {
				return "17140000" + i;
			}
		}
		throw new AssertionError("no unregistered number left: restart the backend stand-in");
	}

	@Test
	public void j56SendPaidSms() throws Exception {
		App.signedIn("49", unregistered());
		more(SMS);
		App.click(R.id.send_button);
		assertEquals(App.top().getString(R.string.please_enter_in_both_fields), App.dialogText().split(" \\| ")[0]);
		back();
		sendSms("+491714000002", "Hello by SMS");
		assertTrue(App.dialogText(), App.dialogText().startsWith("Insufficient credit"));
		back();
		payByCard();
		sendSms("+491714000002", "Hello by SMS");
		assertTrue(App.dialogText(), App.dialogText().contains("Sms sent successfully"));
		dialog().findViewById(R.id.buttonOk).performClick();
		assertEquals(SipHome.class, App.settle().getClass());
	}

	@Test
	public void j57SmsHistory() throws Exception {
		App.signedIn("49", "1714000003");
		payByCard();
		sendSms("+491714000004", "For the history");
		dialog().findViewById(R.id.buttonOk).performClick();
		App.settle();
		more(SMS_HISTORY);
		ListView l = ((SmsHistory) App.top()).getListView();
		String row = App.texts(l.getAdapter().getView(0, null, l));
		assertTrue(row, row.startsWith("491714000004 | ") && row.contains("0.07"));
	}

	@Test
	public void j58PrivacySettings() throws Exception {
		App.signedIn("49", "1714000005");
		more(PRIVACY);
		CheckBox online = (CheckBox) App.top().findViewById(R.id.checkBox1), seen = (CheckBox) App.top().findViewById(R.id.checkBox2);
		assertTrue(online.isChecked());
		App.click(R.id.checkBox1);
		assertEquals("Your last seen time is now hidden", App.toast());
		boolean seenWas = seen.isChecked();
		App.click(R.id.checkBox2);
		back();
		more(PRIVACY);
		assertFalse(((CheckBox) App.top().findViewById(R.id.checkBox1)).isChecked());
		assertEquals(!seenWas, ((CheckBox) App.top().findViewById(R.id.checkBox2)).isChecked());
		App.click(R.id.readPrivacyview);
		assertEquals(Privacy_setting.class, App.top().getClass());
		assertEquals(POLICY, shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl());
		assertTrue(get(POLICY).startsWith("200 ") && get(POLICY).contains("Privacy policy"));
	}

	/** The phone's address book: one phone row per entry (name, number), read through ContactsContract. */
	public static class AddressBook extends ContentProvider {
		final List<String[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String[] cols = projection != null ? projection : new String[] { "_id", "contact_id", "display_name", "data1" };
			MatrixCursor c = new MatrixCursor(cols);
			if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()) || selection != null) {
				return c;
			}
			for (int i = 0; i < rows.size(); i++) {
				Object[] r = new Object[cols.length];
				for (int j = 0; j < cols.length; j++) {
					r[j] = cols[j].equals("display_name") ? rows.get(i)[0] : cols[j].equals("data1") ? rows.get(i)[1]
							: cols[j].endsWith("_id") ? (Object) (long) (i + 1) : null;
				}
				c.addRow(r);
			}
			return c;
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

	/** A second party signs up on the backend (register.php), as its own phone would. */
	static void register(String phone) {
		Map<String, Object> p = new HashMap<>();
		p.put("key", Encrypkey.Login_EncryKey("49", phone));
		p.put("phone", phone);
		p.put("prefix", "49");
		p.put("country", "Germany");
		p.put("deviceID", "d" + phone);
		assertTrue(Utils.RunAPI("https://www.voipapp.example/API-JSON/register.php", p).contains("SUCCESS"));
	}

	@Test
	public void j59BlockList() throws Exception {
		AddressBook book = new AddressBook();
		for (int i = 40; i <= 90; i++) { // 51 friends who use the app
			register("17140000" + i);
			book.rows.add(new String[] { "Pat " + i, "+4917140000" + i });
		}
		register("1714000011");
		book.rows.add(0, new String[] { "Bea", "+491714000011" });
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, book);
		App.signedIn("49", "1714000006");
		more(BLOCK);
		assertEquals(0, ((BlockList_page) App.top()).getListView().getCount());
		App.click(R.id.editC_button);
		ListView l = ((BlockListContacts) App.top()).getListView();
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.please_select_at_least_one_contact), App.dialogText().split(" \\| ")[0]);
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getView(i, null, l).findViewById(R.id.check_box) != null) {
				rows.add(i);
				tapItem(l, i);
			}
		}
		assertEquals(52, rows.size());
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.you_can_not_10contact), App.dialogText().split(" \\| ")[0]);
		for (int i : rows.subList(1, rows.size())) {
			tapItem(l, i); // untick all but Bea
		}
		App.click(R.id.Add_contact);
		assertTrue(App.dialogText(), App.dialogText().contains("Blocked 1 number(s)"));
		dialog().findViewById(R.id.buttonOk).performClick();
		ListView blocked = ((BlockList_page) App.settle()).getListView();
		assertEquals(1, blocked.getCount());
		View row = blocked.getAdapter().getView(0, null, blocked);
		assertEquals("Bea", ((TextView) row.findViewById(R.id.screen_tab_contacts_item_textView_displayname)).getText().toString());
		row.findViewById(R.id.unblock).performClick();
		dialog().findViewById(R.id.buttonOk).performClick();
		App.settle();
		assertEquals(0, blocked.getAdapter().getCount());
		back();
		more(BLOCK);
		assertEquals(0, ((BlockList_page) App.top()).getListView().getCount());
	}

	@Test
	public void j60EditProfileAndStatus() {
		App.signedIn("49", "1714000007");
		more(PROFILE);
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
		more(PROFILE);
		assertEquals("Ann", text(R.id.edit_first_name));
		assertEquals("ann@mail.example", text(R.id.edit_email));
		assertEquals("Berlin", text(R.id.edit_city));
		assertEquals("0.00", text(R.id.edit_balance));
		App.type(R.id.edit_status, "");
		App.click(R.id.Sendstatus);
		assertEquals(App.top().getString(R.string.set_status), App.dialogText().split(" \\| ")[0]);
		App.type(R.id.edit_status, "At work");
		App.click(R.id.Sendstatus);
		assertEquals(App.top().getString(R.string.Status_Updated), App.dialogText().split(" \\| ")[0]);
		assertEquals("At work", Utils.getUserStatus(App.top()));
	}

	@Test
	public void j61SetAndRemoveProfilePhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
		App.signedIn("49", "1714000008");
		Activity profile = more(PROFILE);
		App.click(R.id.imageButton);
		ListView options = (ListView) dialog().findViewById(R.id.list);
		tapItem(options, 1); // gallery
		File png = new File(profile.getFilesDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		App.settle();
		String pic = Utils.getProfilePic(profile);
		assertTrue(pic, pic.contains("/profiles/491714000008_"));
		assertTrue(get(Utils.getuserprofilepath(pic)).startsWith("200 "));
		App.click(R.id.imageButtonView);
		assertEquals(imagepreview.class, App.top().getClass());
		back();
		App.click(R.id.imageButton);
		dialog().findViewById(R.id.btn_cancel1).performClick(); // remove
		App.settle();
		assertEquals("", Utils.getProfilePic(profile));
		assertTrue(get(Utils.getuserprofilepath(pic)).startsWith("404 "));
	}

	@Test
	public void j62ChangeLanguage() {
		App.signedIn("49", "1714000009");
		more(LANGUAGE);
		App.click(R.id.languageview);
		tapItem((ListView) dialog().findViewById(R.id.list), 5);
		assertEquals("Deutsch", text(R.id.languageview));
		Activity home = App.click(R.id.done_app);
		assertEquals("de", Utils.getSelectLanguage(home));
		assertEquals(SipHome.class, home.getClass());
		assertEquals(7, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(1, App.stack.stream().filter(c -> !c.get().isFinishing()).count());
	}

	@Test
	public void j63FacebookWithoutSession() {
		App.signedIn("49", "1714000010");
		Activity fb = more(FACEBOOK);
		assertTrue(fb.findViewById(R.id.back_button).isShown());
		assertTrue(fb.findViewById(R.id.fb_btn).isShown());
		App.click(R.id.fb_btn);
		assertTrue(App.route.contains("Example"));
		assertEquals(fb.getString(R.string.sign_in_unavailable), App.toast());
		assertEquals(fb, App.top());
		Activity home = App.click(R.id.back_button);
		assertEquals(SipHome.class, home.getClass());
		assertEquals(7, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void j64InfoPages() {
		App.signedIn("49", "1714000012");
		assertEquals(FAQ_class.class, more(FAQ).getClass());
		back();
		more(TERMS);
		assertEquals(POLICY, shadowOf((WebView) App.top().findViewById(R.id.web_faq)).getLastLoadedUrl());
		back();
		more(VERSION);
		assertEquals(App.top().getString(R.string.version) + " " + Settings.Version_code1, text(R.id.text_view));
	}

	/**
	 * Every activity of the manifest opens for a signed-in user, with the extras jobs.md 3.1 says
	 * it reads and the state its caller leaves in Settings (chat screens).
	 */
	@Test
	public void everyDeclaredScreenOpens() throws Exception {
		App.signedIn("49", "1714000000");
		App.reset();
		Application app = RuntimeEnvironment.getApplication();
		String n = "491714000000";
		File png = new File(app.getFilesDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(
				new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
		List<String> failed = new ArrayList<>();
		while (m.find()) {
			String cls = m.group(1).startsWith(".") ? "com.velnenia" + m.group(1) : m.group(1);
			Intent i = new Intent().setClassName(app, cls);
			Settings.contactdata = "ContactFile@@!@!!@!@@" + n + "@@!@!!@!@@Ann@@!@!!@!@@NOIMAGEFOUND";
			Settings.mulnum = Settings.mulname = n;
			Settings.MAP_NUMBER = "SELF";
			Settings.Latitude1 = "52.5";
			Settings.Longitude1 = "13.4";
			MessageFragment.fullFromText = new TextView(app);
			switch (cls.substring(cls.lastIndexOf('.') + 1)) {
			case "SplashScreen": i.setAction(Intent.ACTION_MAIN); break;
			case "ScreenHomeDemo": i.putExtra("isBack", true); break;
			case "InformationPage": case "Changelanguage": i.putExtra("ismore", true); break;
			case "ContactDetailFragActivity": i.putExtra("Name", "Ann").putExtra("Number", n).putExtra("position", "0")
					.putExtra("check", 1).putStringArrayListExtra("othernumber", new ArrayList<>(Arrays.asList(n)))
					.putStringArrayListExtra("otheremail", new ArrayList<>(Arrays.asList("ann@mail.example"))); break;
			case "VoiceCallDetailFragActivity": i.putExtra("NumberVal", n).putExtra("booln", true).putExtra("Position", 0); break;
			case "SipChatUser": i.putExtra("type", false).putExtra("remoteNumber", n).putExtra("groupname", "Team"); break;
			case "GroupDetail": i.putExtra("numbers", n).putExtra("groupname", "Team").putExtra("Image", ""); break;
			case "ScheduleCall_listDetail": i.putExtra("Unique", "u1").putExtra("time", "10:00").putExtra("date", "2030-01-02")
					.putExtra("fdate", "2030-01-02").putExtra("ftime", "10:00").putExtra("imagePath", "").putExtra("namesch", "Call"); break;
			case "SMSActivity": i.putExtra("con", n); break;
			case "CreditCardPayment": case "Privacy_setting": case "Terms_Condition": i.putExtra("case", POLICY); break;
			case "FAQ_class": i.putExtra("case", 0); break;
			case "imagepreview": case "imagepreview1": case "imagepreview3": i.putExtra("file", POLICY); break;
			case "imagepreview2": i.putExtra("file", POLICY).putExtra("text", "Hi"); break;
			case "FaceBookLogin": i.putExtra("back", "yes"); break;
			case "MessageActivity": i.putExtras(MessageFragment.getArguments(n, n, null)); break;
			case "CallLogDetailsActivity": i.putExtra("EXTRA_CALL_LOG_IDS", new long[] { 1 }); break;
			case "CropImage": i.putExtra("image-path", png.getPath()).putExtra("aspectX", 1).putExtra("aspectY", 1); break;
			default:
			}
			try {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						Class.forName(cls).asSubclass(Activity.class), i).setup();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				c.pause().stop().destroy();
			} catch (Throwable e) {
				failed.add(cls + ": " + e);
				e.printStackTrace();
			}
			shadowOf(app).clearNextStartedActivities();
		}
		assertEquals(new ArrayList<String>(), failed);
	}
}
