/*
 * Robolectric tests that drive the one-to-one chat screens through the UI, from sign-in to
 * sending, forwarding, deleting and settings. Each test first calls chat or signedInWithChat
 * (through Fixtures) to sign ME in with a conversation from PEER, then acts by taps, long-press
 * menus and clicks. It then checks four kinds of result: the activity on top, the SIP traffic read
 * back by Fixtures.sent(), the stored message rows, and the intents handed outside the app. The
 * static helpers that read Fixtures.chatList() need an open chat, and most of them find rows by
 * their rendered text rather than by position.
 */
package com.velnenia.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.screens.Contact_View;
import com.velnenia.screens.GroupDetail;
import com.velnenia.screens.ImageGridScreen;
import com.velnenia.screens.ImageGridScreenBG;
import com.velnenia.screens.MapScreen1;
import com.velnenia.screens.SMSActivity;
import com.velnenia.screens.SipChatUserNew;
import com.velnenia.screens.VoiceCallDetailFragActivity;
import com.velnenia.screens.imagepreview2;
import com.velnenia.ui.SplashScreen;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.MyArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.Engine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** One-to-one chat, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMessageJobsTest {

	/**
	 * ME is the signed-in account, PEER the partner of every chat and PEER2 a second partner for
	 * forwarding; expected SIP addresses are built as "sip:" + number + Fixtures.SIP, and "+" is
	 * put in front wherever a phone-book or list entry is matched.
	 */
	static final String ME = "491712000001", PEER = "491712000002", PEER2 = "491712000003";
	/**
	 * Taken from Fixtures so that expected strings built here match what Fixtures produces; SEP
	 * joins the fields of media, location and contact-card bodies.
	 */
	static final String ID = Fixtures.ID, SEP = Fixtures.SEP;

	/**
	 * JUnit runs this after every test, failed ones included, so App state such as open activities
	 * does not leak into the next test.
	 */
	@After
	public void tearDown() {
		App.reset();
	}

	/** Signed in, with one message from the partner in the conversation list. */
	static void signedInWithChat(String first) {
		Fixtures.signedInWithMessage(ME, PEER, first);
	}

	/** Signed in, a message from the partner, and that conversation opened from the messages tab. */
	static Activity chat(String first) {
		return Fixtures.chat(ME, PEER, first);
	}

	/** Row of the chat whose texts contain this text. */
	static int rowWith(String text) {
		// Each row's view is built anew with getView(i, null, lv) and its texts are scanned; the
		// first match wins, so with duplicate texts the lowest index is returned.
		ListView lv = Fixtures.chatList();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (App.texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		// Failing here instead of returning -1 stops the test at the helper, with the missing text
		// in the message.
		throw new AssertionError("no row with " + text);
	}

	/** Long-press on a row of the chat, then the dialog's item with this text. */
	static void longPress(int pos, String item) {
		ListView lv = Fixtures.chatList();
		// The listener is invoked directly with a freshly built row view and the adapter's id, and
		// 300 ms are then settled so that the menu dialog exists before App.choose picks the item
		// by its text.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		App.settle(300);
		App.choose(item);
	}

	/** The partner uploads a file for me to uploads_new.php, as the app's own upload does; gives the media body. */
	static String upload(String kind, File f, String unicode) throws Exception {
		String reply = Fixtures.upload("uploads_new.php", f, "username", ME, "unicode", unicode);
		// The reply must carry ResponseCode 1, otherwise the body built below would point at a
		// file that was never stored.
		assertTrue(reply, reply.contains("\"ResponseCode\":1"));
		// For upload("ImageFile", in5.jpg, "abcdefabcdef") this gives ImageFile, ME, abcdefabcdef,
		// in5.jpg, "1 KB", "0" joined by SEP; after a split on SEP, index 3 is the file name,
		// which openReceivedMedia relies on.
		return kind + SEP + ME + SEP + unicode + SEP + f.getName() + SEP + "1 KB" + SEP + "0";
	}

	/** From another app: SEND → recipient picked among the recent chats → the share is sent to the partner. */
	static String share(Intent send) {
		App.settle(7000); // the open chat's timers run out before the app is started anew
		App.reset();
		// The SEND intent becomes the launch intent of the fresh start, so the recipient picker
		// below is the first screen the share reaches.
		App.start(send);
		assertEquals(SipChatUserNew.class, App.top().getClass());
		Fixtures.assertNameShown((ListView) App.top().findViewById(R.id.listviewchat), R.id.from);
		// Row 0 is taken because setup leaves the partner's conversation as the only recent chat.
		App.tapRow((ListView) App.top().findViewById(R.id.listviewchat), 0);
		assertEquals(MessageActivity.class, App.top().getClass());
		// remoteFrom equal to PEER shows the share went to the tapped partner before the sent
		// traffic is read back.
		assertEquals(PEER, MessageFragment.remoteFrom);
		return Fixtures.sent();
	}

	/** A tap on the chat's last row. */
	static Activity tapLast() {
		// Received messages are appended at the end of the list, so count - 1 is the newest one,
		// as the tests that receive and then tap assume.
		App.tapRow(Fixtures.chatList(), Fixtures.chatList().getAdapter().getCount() - 1);
		return App.top();
	}

	/** Ticks the chat row with this text (delete / forward mode). */
	static void tick(String text) {
		ListView lv = Fixtures.chatList();
		// The row is built fresh and its checkbox clicked, so it only works once a long-press has
		// put the chat into delete or forward mode.
		lv.getAdapter().getView(rowWith(text), null, lv).findViewById(R.id.checkBox).performClick();
	}

	/** Bodies of the conversation's stored messages, a line each. */
	static String bodies(String sender) {
		StringBuilder sb = new StringBuilder();
		for (ContentValues r : Fixtures.messages(sender)) {
			// Each body is followed by '\n', so an empty conversation gives "" and a single
			// message gives for example "keep me\n".
			sb.append(r.getAsString("body")).append('\n');
		}
		return sb.toString();
	}

	/** Status and unique id of my last message to the partner. */
	static String[] mine() {
		List<ContentValues> rows = Fixtures.messages(PEER);
		// Walking from the end finds my latest message, because own rows carry full_sender "SELF"
		// and received ones don't.
		for (int i = rows.size() - 1; i >= 0; i--) {
			if ("SELF".equals(rows.get(i).getAsString("full_sender"))) {
				return new String[] { rows.get(i).getAsString("status"), rows.get(i).getAsString("unique_id") };
			}
		}
		throw new AssertionError("no message of mine");
	}

	static View row(int pos) {
		// Built anew on each call, so asserts made after a settle see the adapter's current data
		// rather than a view made earlier.
		return Fixtures.chatList().getAdapter().getView(pos, null, Fixtures.chatList());
	}

	@Test
	public void shareFromAnotherApp() throws Exception {
		// The phone-book entry is stored with "+" so that share() can assert the partner's name,
		// not the bare number, in the picker.
		Fixtures.phoneBook("Pia", "+" + PEER);
		signedInWithChat("hi there");
		String sent = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"));
		// The text must be followed directly by ID in the sent SIP message.
		assertTrue(sent, sent.contains("sip:" + PEER + Fixtures.SIP + " <- look at this" + ID));
		// shared again while the app still runs, its contacts loaded: handed on the same way
		App.open(new Intent(Intent.ACTION_SEND).setClass(App.top(), SplashScreen.class).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "and this"), null);
		// A running app takes the chooser straight to SipChatUserNew; share() below still settles
		// and resets, so the later shares start anew.
		assertEquals(SipChatUserNew.class, App.top().getClass());
		sent = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Fixtures.jpeg("p.jpg"))));
		// (?s) lets the trailing .* span line breaks; the regex wants kind, PEER, a 12-character
		// word id and a numeric .jpg name, so the shared picture is sent under a new name and not
		// as p.jpg.
		assertTrue(sent, sent.matches("(?s)sip:" + PEER + Fixtures.SIP + " <- ImageFile@@!@!!@!@@" + PEER + "@@!@!!@!@@\\w{12}@@!@!!@!@@\\d+\\.jpg@@!@!!@!@@.*"));
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[4096]);
		Fixtures.mediaStore();
		sent = share(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM,
				Uri.parse("content://media/external/video/media/3?path=" + clip.getPath())));
		// Same shape as the image check, with VideoFile and a numeric .mp4 name.
		assertTrue(sent, sent.matches("(?s)sip:" + PEER + Fixtures.SIP + " <- VideoFile@@!@!!@!@@" + PEER + "@@!@!!@!@@\\w{12}@@!@!!@!@@\\d+\\.mp4@@!@!!@!@@.*"));
		// several images (SEND_MULTIPLE): the recipient is picked among the contacts, each image is sent
		App.settle(7000);
		App.reset();
		App.start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new java.util.ArrayList<>(java.util.Arrays.asList(Uri.fromFile(Fixtures.jpeg("m1.jpg")), Uri.fromFile(Fixtures.jpeg("m2.jpg"))))));
		// Unlike a single share, the recipient is picked by name and confirmed with Add_contact.
		Fixtures.pick("Pia");
		App.click(R.id.Add_contact);
		sent = Fixtures.sent();
		// Splitting on the ImageFile prefix for PEER gives one piece more than its occurrences: m1
		// and m2 give three pieces, so 3 proves exactly two images went to the partner.
		assertEquals(sent, 3, sent.split("sip:" + PEER + Fixtures.SIP + " <- ImageFile" + SEP + PEER + SEP).length);
	}

	@Test
	public void openReceivedMedia() throws Exception {
		chat("media coming");
		// nanoTime keeps the name unique, so the file cannot already be in the local folder from
		// an earlier run and the assertFalse below holds.
		String img = upload("ImageFile", Fixtures.jpeg("in" + System.nanoTime() + ".jpg"), "abcdefabcdef");
		Fixtures.receive(PEER, img);
		String name = img.split(SEP)[3];
		File local = new File(Utils.getFolderPath() + name);
		assertFalse(local.exists());
		App.tapRow(Fixtures.chatList(), Fixtures.chatList().getAdapter().getCount() - 1); // not here yet: downloaded from uploads/
		assertTrue(local.exists());
		// The second tap, with the file now local, opens the preview on that local path instead of
		// downloading again.
		App.tapRow(Fixtures.chatList(), Fixtures.chatList().getAdapter().getCount() - 1);
		assertEquals(imagepreview2.class, App.top().getClass());
		assertEquals(local.getPath(), App.top().getIntent().getStringExtra("file"));
		App.back();
		longPress(Fixtures.chatList().getAdapter().getCount() - 1, "Share");
		// lastOutside holds a chooser; the actual share intent is its EXTRA_INTENT.
		Intent share = App.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(local), share.getParcelableExtra(Intent.EXTRA_STREAM));
		File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v" + System.nanoTime() + ".mp4");
		Files.write(mp4.toPath(), new byte[2048]);
		Fixtures.receive(PEER, upload("VideoFile", mp4, "videovideo12"));
		// Video follows the same two-tap path, but the second tap hands the file to an outside
		// viewer with ACTION_VIEW.
		App.tapRow(Fixtures.chatList(), Fixtures.chatList().getAdapter().getCount() - 1);
		assertTrue(new File(Utils.getFolderPath() + mp4.getName()).exists());
		App.tapRow(Fixtures.chatList(), Fixtures.chatList().getAdapter().getCount() - 1);
		Intent view = App.lastOutside();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertTrue(view.getData().getPath().endsWith(mp4.getName()));
	}

	@Test
	public void viewReceivedLocationAndContactCard() {
		chat("where are you");
		// A location body is LOCATION, latitude and longitude joined by SEP.
		Fixtures.receive(PEER, "LOCATION" + SEP + "52.52" + SEP + "13.405");
		Activity map = tapLast();
		assertEquals(MapScreen1.class, map.getClass());
		// The map marker is read from the activity's field "marker" by reflection; the coordinates
		// must match to within 1e-9.
		LatLng at = ((Marker) ReflectionHelpers.getField(map, "marker")).getPosition();
		assertEquals(52.52, at.latitude, 1e-9);
		assertEquals(13.405, at.longitude, 1e-9);
		assertTrue(App.texts(map.getWindow().getDecorView()), App.texts(map.getWindow().getDecorView()).contains(PEER));
		map.finish();
		// After finish and settle the chat is on top again, so tapLast returns the next opened
		// activity.
		App.settle();
		// Contact-card fields are number, name and NOIMAGEFOUND in the picture slot.
		Fixtures.receive(PEER, "ContactFile" + SEP + "+491709999999" + SEP + "Sam Fox" + SEP + "NOIMAGEFOUND");
		Activity card = tapLast();
		assertEquals(Contact_View.class, card.getClass());
		String shown = App.texts(card.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Sam Fox") && shown.contains("+491709999999"));
		App.click(R.id.update_btn1);
		App.choose(card.getString(R.string.add_to_contacts));
		Intent add = App.lastOutside();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("+491709999999", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("Sam Fox", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
		// The second button opens SMSActivity inside the app with the card's number as extra
		// "con".
		Activity sms = App.click(R.id.update_btn2);
		assertEquals(SMSActivity.class, sms.getClass());
		assertEquals("+491709999999", sms.getIntent().getStringExtra("con"));
	}

	@Test
	public void copyAndShareText() {
		Activity a = chat("meet at noon");
		longPress(rowWith("meet at noon"), a.getString(R.string.copy_message_text));
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the message text alone, as the first clip item.
		assertEquals("meet at noon", cb.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(rowWith("meet at noon"), a.getString(R.string.share_txt));
		Intent share = App.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("meet at noon", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void forward() {
		// Passes PEER2 without its first two characters.
		Fixtures.partner(PEER2.substring(2));
		Activity a = chat("pass this on");
		Fixtures.receive(PEER2, "other chat");
		// Built by hand, not uploaded, so only the "3 KB" field tells its row apart for tick
		// below.
		String img = "ImageFile" + SEP + ME + SEP + "fwdfwdfwdfwd" + SEP + "f.jpg" + SEP + "3 KB" + SEP + "0";
		Fixtures.receive(PEER, img);
		longPress(rowWith("pass this on"), a.getString(R.string.forward));
		tick("pass this on");
		tick("3 KB");
		App.click(R.id.forward_del);
		assertEquals(SipChatUserNew.class, App.top().getClass());
		Fixtures.assertNameShown((ListView) App.top().findViewById(R.id.listviewchat), R.id.from);
		// The target is picked by its conversation's text, "other chat", which belongs to PEER2.
		App.tapRow((ListView) App.top().findViewById(R.id.listviewchat), "other chat");
		assertEquals(PEER2, MessageFragment.remoteFrom);
		String sent = Fixtures.sent();
		assertTrue(sent, sent.contains("sip:" + PEER2 + Fixtures.SIP + " <- pass this on" + ID));
		assertTrue(sent, sent.contains("sip:" + PEER2 + Fixtures.SIP + " <- " + img + ID));
		// Forwarded messages keep their chat order: the text goes before the image.
		assertTrue(sent, sent.indexOf("pass this on") < sent.indexOf(img));
		Cursor c = a.getContentResolver().query(SipMessage.MESSAGE_URI, null, "sender=? AND full_sender='SELF'",
				new String[] { PEER2 }, null);
		// Each forwarded message is also stored as my own in PEER2's conversation, two rows in
		// all.
		assertEquals(2, c.getCount());
		c.close();

		String card = "ContactFile" + SEP + "+491711000009" + SEP + "Carl" + SEP + "NOIMAGEFOUND";
		Fixtures.receive(PEER2, card); // a contact card forwarded later goes alone
		longPress(rowWith("Carl"), a.getString(R.string.forward));
		// Its result is dropped; the assertion below reads only the next call's result.
		Fixtures.sent();
		App.tapRow((ListView) App.top().findViewById(R.id.listviewchat), "+" + PEER);
		sent = Fixtures.sent();
		// One line only: selecting the card for forwarding sends it directly to the tapped chat,
		// without the tick step.
		assertTrue(sent, sent.startsWith("sip:" + PEER + Fixtures.SIP + " <- " + card + ID) && sent.split("\n").length == 1);
	}

	@Test
	public void deleteMessages() throws Exception {
		Activity a = chat("keep me");
		Fixtures.receive(PEER, "drop me");
		new File(Utils.getFolderPath()).mkdirs(); // as if downloaded before
		// The image file is put in the download folder so the test can show that deleting the
		// message also deletes the file.
		Files.copy(Fixtures.jpeg("gone.jpg").toPath(), new File(Utils.getFolderPath() + "gone.jpg").toPath());
		String img = "ImageFile" + SEP + ME + SEP + "deldeldeldel" + SEP + "gone.jpg" + SEP + "2 KB" + SEP + "0";
		Fixtures.receive(PEER, img);
		longPress(rowWith("drop me"), a.getString(R.string.delete));
		// The delete button appears only in selection mode, which the long-press started.
		assertEquals(View.VISIBLE, a.findViewById(R.id.del).getVisibility());
		tick("drop me");
		tick("2 KB");
		App.click(R.id.del);
		// Both ticked rows are gone from storage and only the first message is left.
		assertEquals("keep me\n", bodies(PEER));
		assertFalse(new File(Utils.getFolderPath() + "gone.jpg").exists());
		assertEquals(View.GONE, a.findViewById(R.id.del).getVisibility());
		assertEquals(1, Fixtures.chatList().getAdapter().getCount());
		// The remaining message is also the only row of the list.
		assertEquals(0, rowWith("keep me"));
	}

	@Test
	public void resendFailedMessage() {
		chat("are you there");
		Engine.stop(); // the SIP server is out of reach
		App.type(R.id.embedded_text_editor, "ping");
		App.click(R.id.send_button);
		// The failed send is still stored, with STATUS_FAILED.
		assertEquals("" + SipMessage.STATUS_FAILED, mine()[0]);
		// The unique id is kept so the resent message can be shown to reuse it.
		String id = mine()[1];
		App.settle(7000); // the chat's timers run out
		App.reset(); // later, the app starts again and registers
		App.start();
		Fixtures.tab(1);
		App.tapRow(Fixtures.conversations(), 0);
		// Clears what the engine has sent so far, so Fixtures.sent() below holds only the resend.
		Engine.takeSentMessages();
		longPress(rowWith("ping"), App.top().getString(R.string.resend));
		// Exactly one line: the same text with ID followed by the stored unique id.
		assertEquals("sip:" + PEER + Fixtures.SIP + " <- ping" + ID + id + "\n", Fixtures.sent());
		assertEquals("" + SipMessage.STATUS_DELIVERED, mine()[0]);
	}

	@Test
	public void viewSender() {
		Activity a = chat("who am i");
		longPress(rowWith("who am i"), a.getString(R.string.view_contact));
		Activity d = App.top();
		assertEquals(VoiceCallDetailFragActivity.class, d.getClass());
		// The detail screen gets the sender's number as extra NumberVal.
		assertEquals(PEER, d.getIntent().getStringExtra("NumberVal"));
		assertTrue(App.texts(d.getWindow().getDecorView()), App.texts(d.getWindow().getDecorView()).contains(PEER));
	}

	@Test
	public void loadOlderMessages() {
		// The nanoTime tag keeps these texts apart from those of other runs on the same SIP
		// server.
		String tag = " " + System.nanoTime(), from = "sip:" + PEER + Fixtures.SIP, to = "sip:" + ME + Fixtures.SIP;
		for (String text : new String[] { "first", "second" }) { // the app is not running: the SIP server keeps them
			assertFalse(Engine.deliverIncomingMessage(from, to, text + tag + ID + text + tag.trim()));
		}
		signedInWithChat("oldest" + tag);
		// i runs 1 to 59, so 59 new messages plus "oldest" make the 60 stored before the chat is
		// opened; "first" and "second" wait on the server.
		for (int i = 1; i < 60; i++) {
			assertTrue(Engine.deliverIncomingMessage(from, to, "new " + i + tag + ID + i + tag.trim()));
		}
		Fixtures.tab(1);
		App.tapRow(Fixtures.conversations(), 0);
		Activity a = App.top();
		View wait = a.findViewById(R.id.progress_more_block);
		assertEquals(50, Fixtures.chatList().getAdapter().getCount()); // the newest 50 of the 60 stored
		a.findViewById(R.id.load_more).performClick(); // more are stored: the window widens
		App.settle();
		assertEquals(60, Fixtures.chatList().getAdapter().getCount());
		// The second click finds nothing more stored and fetches from the backend; the progress
		// block is shown during the fetch and hidden after it.
		a.findViewById(R.id.load_more).performClick(); // all stored ones shown: load_more_messages.php
		assertEquals(View.VISIBLE, wait.getVisibility());
		App.settle(5000);
		assertEquals(View.GONE, wait.getVisibility());
		int oldest = rowWith("oldest" + tag);
		// Messages fetched from the server are placed by age: "first" and "second" above "oldest",
		// "new 59" below it.
		assertTrue(rowWith("first" + tag) < oldest && rowWith("second" + tag) < oldest && rowWith("new 59" + tag) > oldest);
	}

	@Test
	public void translatedOriginalToggle() {
		Activity a = chat("Guten Morgen");
		// Nothing in the app stores a translation (it only keeps one): the received row gets one here.
		ContentValues cv = new ContentValues();
		cv.put("translate", "Good morning");
		// Matches every row of PEER, which here is the single received message, row 0.
		a.getContentResolver().update(SipMessage.MESSAGE_URI, cv, "sender=?", new String[] { PEER });
		App.settle();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.translationView).getVisibility());
		// Tapping the translation label swaps the shown text to the translation.
		row(0).findViewById(R.id.translationView).performClick();
		App.settle();
		assertTrue(App.texts(row(0)), App.texts(row(0)).contains("Good morning"));
		assertFalse(App.texts(row(0)), App.texts(row(0)).contains("Guten Morgen"));
		longPress(0, a.getString(R.string.copy_message_text)); // the text shown is copied
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Good morning", cb.getPrimaryClip().getItemAt(0).getText().toString());
		// The Original label switches the row back to the received text.
		row(0).findViewById(R.id.OriginalView).performClick();
		App.settle();
		assertTrue(App.texts(row(0)), App.texts(row(0)).contains("Guten Morgen"));
	}

	@Test
	public void callPartner() {
		Activity a = chat("call me");
		App.click(R.id.calltxt);
		assertFalse(a.findViewById(R.id.calltxt).isClickable()); // for a while, against a second call
		List<Integer> calls = Fixtures.calls();
		assertEquals(1, calls.size());
		Engine.answer(calls.get(0)); // the partner picks up, and later hangs up
		Engine.hangup(calls.get(0));
		// 4000 ms let the call end and the call button become clickable again.
		App.settle(4000);
		assertTrue(a.findViewById(R.id.calltxt).isClickable());
		// Fixtures.lastCall gives number, call type and a code; the call is logged as outgoing to
		// PEER.
		assertEquals(PEER + " " + CallLog.Calls.OUTGOING_TYPE + " 200", Fixtures.lastCall());
	}

	@Test
	public void blockSender() {
		Activity a = chat("buy cheap watches");
		Fixtures.api(null, "manage_user.php", PEER + "Unblock", "phone", PEER, "name", "", "action", "Unblock"); // the backend keeps my block list from an earlier run
		// The block bar is shown because the sender is not in my contacts.
		assertEquals(View.VISIBLE, a.findViewById(R.id.block).getVisibility()); // not in my contacts
		App.click(R.id.blockbutton);
		assertTrue(App.dialogText(), App.dialogText().contains("Blocked 1"));
		App.dialogClick(R.id.buttonOk);
		assertEquals(View.GONE, a.findViewById(R.id.block).getVisibility());
		// The first entry of the block list, as fetched again, is the partner's number.
		assertEquals(PEER, MyArray.Blocklist.get(0).get("number")); // the backend's block list, fetched again
		App.click(R.id.back);
		App.tapRow(Fixtures.conversations(), 0);
		// Reopening the conversation keeps the bar hidden, now that the partner is blocked.
		assertEquals(View.GONE, App.top().findViewById(R.id.block).getVisibility());
	}

	@Test
	public void chatSettings() throws Exception {
		signedInWithChat("settings please");
		new File(Utils.getFolderPath()).mkdirs(); // a picture downloaded before
		Files.copy(Fixtures.jpeg("seen.jpg").toPath(), new File(Utils.getFolderPath() + "seen.jpg").toPath());
		// The image body names the file copied above, so the media view and e-mail find it
		// locally.
		Fixtures.receive(PEER, "ImageFile" + SEP + ME + SEP + "seenseenseen" + SEP + "seen.jpg" + SEP + "2 KB" + SEP + "0");
		Fixtures.tab(1);
		App.tapRow(Fixtures.conversations(), 0);
		Activity a = App.top();
		Activity d = App.click(R.id.setting);
		assertEquals(GroupDetail.class, d.getClass());
		// Wallpaper from the built-in gallery
		App.click(R.id.background_image);
		App.choose(d.getString(R.string.background_gallery));
		GridView g = (GridView) App.top().findViewById(R.id.PhoneImageGrid);
		assertEquals(ImageGridScreenBG.class, App.top().getClass());
		// Grid position 2 of the built-in gallery is picked; the choice returns to the same
		// settings screen.
		g.getAdapter().getView(2, null, g).findViewById(R.id.thumbImage).performClick();
		App.settle();
		assertSame(d, App.top());
		// The wallpaper is stored per partner as PEER + "_bg.jpg" in the download folder.
		assertTrue(new File(Utils.getFolderPath() + PEER + "_bg.jpg").exists());
		// The chat's media
		Activity media = App.click(R.id.view_media);
		assertEquals(ImageGridScreen.class, media.getClass());
		g = (GridView) media.findViewById(R.id.PhoneImageGrid);
		// The media grid lists only the one local image of this chat.
		assertEquals(1, g.getAdapter().getCount());
		g.getAdapter().getView(0, null, g).findViewById(R.id.thumbImage).performClick();
		App.settle();
		assertEquals(Uri.fromFile(new File(Utils.getFolderPath() + "seen.jpg")), App.lastOutside().getData());
		media.finish();
		App.settle();
		// The transcript by e-mail, with the media
		App.click(R.id.email_chat);
		Intent mail = App.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The mail carries the image first and a transcript file second.
		assertEquals(2, files.size());
		assertTrue(files.get(0).getPath().endsWith("seen.jpg"));
		// The transcript is read as UTF-8 and must list both the text message and the image body.
		String note = new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()), "UTF-8");
		assertTrue(note, note.contains("settings please") && note.contains("ImageFile"));
		// Clear the chat
		App.click(R.id.clear_all);
		App.dialogClick(R.id.buttonOk);
		// Clearing removes every stored row of the partner, so the conversation's bodies are
		// empty.
		assertEquals("", bodies(PEER));
		App.click(R.id.back_btn);
		assertSame(a, App.top());
		// Back on the same chat activity, its list is empty as well.
		assertEquals(0, Fixtures.chatList().getAdapter().getCount());
	}
}
