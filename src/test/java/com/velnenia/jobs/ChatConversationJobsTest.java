/*
 * Tests messaging end to end under Robolectric, in two groups. The conversation list on SipHome's
 * pager page 1 is searched, marked read, and cleared one conversation at a time or all at once. A
 * one-to-one chat is started through SipChatUser, read, and used to send text, emoji, a sticker,
 * photos, video, a voice note, a location, a contact card and a doodle. Most send tests begin with
 * chat(), which signs ME in with one message from PEER and opens that conversation. The list tests
 * set up partners, phone-book names and received messages themselves. Outgoing traffic is read
 * from Fixtures.sent(), one "sip:… <- body" line per message, and stored rows from
 * Fixtures.messages.
 */
package com.velnenia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.doodle.MainActivity;
import com.velnenia.screens.Contact_View1;
import com.velnenia.screens.MapScreen;
import com.velnenia.screens.SipChatUser;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.ConversationsListFragment;
import com.velnenia.ui.messages.MessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The conversation list and sending in a one-to-one chat, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatConversationJobsTest {

	/**
	 * Full numbers including 49. substring(2) removes it wherever App.signedIn or Fixtures.partner
	 * takes the number without it.
	 */
	static final String ME = "491711000001", PEER = "491711000002", PEER2 = "491711000003";
	/**
	 * Every sent body ends with ID. SEP separates the fields of media, location and contact
	 * messages.
	 */
	static final String ID = Fixtures.ID, SEP = Fixtures.SEP;

	/**
	 * Runs after each test, so the next one starts again from sign-in.
	 */
	@After
	public void tearDown() {
		App.reset();
	}

	static ConversationsListFragment convs() {
		// Pager pages are tagged "android:switcher:<pager id>:<position>", so position 1 is the
		// conversation list. This cast only works while SipHome is on top.
		return (ConversationsListFragment) ((SipHome) App.top()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
	}

	static String row(ListView lv, int pos) {
		// Builds the row straight from the adapter and joins its texts, so no layout pass is
		// needed.
		return App.texts(lv.getAdapter().getView(pos, null, lv));
	}

	/** Chooses an item of the conversation list's options menu. */
	static void menu(int title) {
		// Instead of opening the real menu, a fresh MenuBuilder is filled by the fragment's own
		// onCreateOptionsMenu. The item whose title matches the string is then performed, and
		// settle lets the work it starts finish.
		MenuBuilder m = new MenuBuilder(App.top());
		convs().onCreateOptionsMenu(m, null);
		for (int i = 0; i < m.size(); i++) {
			if (App.top().getString(title).equals(m.getItem(i).getTitle().toString())) {
				m.performItemAction(m.getItem(i), 0);
				App.settle();
				return;
			}
		}
		// Reached only if no item has that title.
		fail("no menu item " + App.top().getString(title));
	}

	/** Signed in, with a message from the partner, and that conversation opened from the messages tab. */
	static Activity chat() {
		return Fixtures.chat(ME, PEER, "hello");
	}

	@Test
	public void conversationListAndSearch() {
		// Both peers must be partners and in the phone book, so rows show names and search can
		// match them.
		Fixtures.partner(PEER.substring(2));
		Fixtures.partner(PEER2.substring(2));
		Fixtures.phoneBook("Anna", "+" + PEER, "Ben", "+" + PEER2);
		App.signedIn("49", ME.substring(2));
		Fixtures.receive(PEER, "hello");
		Fixtures.receive(PEER2, "hi from two");
		Fixtures.tab(1);
		ListView lv = Fixtures.conversations();
		assertEquals(2, lv.getAdapter().getCount());
		// Newest first: PEER2's message arrived last, so it is row 0.
		assertTrue(row(lv, 0), row(lv, 0).contains("hi from two"));
		Fixtures.assertNameShown(lv, R.id.from);
		TextView search = (TextView) convs().getView().findViewById(R.id.edit_Auto);
		// Lowercase "ann" matches the first peer's name, so matching ignores case.
		search.setText("ann");
		App.settle();
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(row(lv, 0), row(lv, 0).contains("hello"));
		// Part of a number also matches, and 000003 appears only in PEER2.
		search.setText("000003");
		App.settle();
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(row(lv, 0), row(lv, 0).contains("hi from two"));
		// An empty query brings back both conversations.
		search.setText("");
		App.settle();
		assertEquals(2, lv.getAdapter().getCount());
	}

	static TextView badge() {
		// Reads the activity's private badges array by reflection. Index 1 belongs to the messages
		// tab that tab(1) opens.
		return ((TextView[]) ReflectionHelpers.getField(App.top(), "badges"))[1];
	}

	@Test
	public void markAllRead() {
		Fixtures.partner(PEER.substring(2));
		Fixtures.partner(PEER2.substring(2));
		App.signedIn("49", ME.substring(2));
		Fixtures.receive(PEER, "one");
		Fixtures.receive(PEER, "two");
		Fixtures.receive(PEER2, "three");
		Fixtures.tab(1);
		// Three unread messages across two conversations give 3, so the badge counts messages, not
		// conversations.
		assertEquals("3", badge().getText().toString());
		menu(R.string.mark_all_read);
		for (String p : new String[] { PEER, PEER2 }) {
			for (ContentValues r : Fixtures.messages(p)) {
				// Every stored message from both peers must have read set to "1".
				assertEquals(r.toString(), "1", r.getAsString("read"));
			}
		}
		assertEquals(View.GONE, badge().getVisibility());
	}

	@Test
	public void deleteOneAndAllConversations() {
		Fixtures.partner(PEER.substring(2));
		Fixtures.partner(PEER2.substring(2));
		App.signedIn("49", ME.substring(2));
		Fixtures.receive(PEER, "one");
		Fixtures.receive(PEER2, "two");
		Fixtures.tab(1);
		ListView lv = Fixtures.conversations();
		assertEquals(2, lv.getAdapter().getCount());
		// long-press the newest conversation (PEER2) and choose delete; first say no, then delete
		final View item = lv.getAdapter().getView(0, null, lv);
		// This RoboMenuItem supplies the AdapterContextMenuInfo that a long-press would carry,
		// pointing at position 0. onContextItemSelected uses it to find the conversation to
		// delete.
		RoboMenuItem delete = new RoboMenuItem(ConversationsListFragment.MENU_DELETE) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(item, 0, 0);
			}
		};
		convs().onContextItemSelected(delete);
		App.settle();
		assertTrue(App.dialogText().contains(App.top().getString(R.string.confirm_delete_conversation)));
		// Cancel leaves both conversations in place.
		App.dialogClick(R.id.buttonCancel);
		assertEquals(2, lv.getAdapter().getCount());
		convs().onContextItemSelected(delete);
		App.settle();
		App.dialogClick(R.id.buttonOk);
		assertEquals(1, lv.getAdapter().getCount());
		// Only the chosen conversation's messages are removed, and the other peer keeps its one
		// message.
		assertEquals(0, Fixtures.messages(PEER2).size());
		assertEquals(1, Fixtures.messages(PEER).size());
		menu(R.string.delete_all_conversations);
		// Delete all asks for confirmation before anything is removed.
		assertTrue(App.dialogText().contains(App.top().getString(R.string.delete_all_conversations_msg)));
		App.dialogClick(R.id.buttonOk);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, Fixtures.messages(PEER).size());
	}

	@Test
	public void newChatThroughSipChatUser() {
		Fixtures.partner(PEER.substring(2));
		Fixtures.phoneBook("Anna", "+" + PEER);
		App.signedIn("49", ME.substring(2));
		Fixtures.tab(1);
		// With no conversation yet, empty_btn on the list opens SipChatUser.
		App.click(R.id.empty_btn);
		assertEquals(SipChatUser.class, App.top().getClass());
		Fixtures.assertNameShown((ListView) App.top().findViewById(android.R.id.list), R.id.screen_tab_contacts_item_textView_displayname);
		App.click(R.id.Add_contact);
		assertEquals(App.top().getString(R.string.please_select_at_least_one_contact), App.dialogText().split(" \\| ")[0]);
		// The warning dialog is closed so the contact can be picked.
		App.dialog().dismiss();
		Fixtures.pick("Anna");
		App.click(R.id.Add_contact);
		assertEquals(MessageActivity.class, App.top().getClass());
		assertTrue(App.texts(App.top().findViewById(R.id.subject)), App.texts(App.top().findViewById(R.id.subject)).contains("Anna"));
		App.type(R.id.embedded_text_editor, "hi");
		App.click(R.id.send_button);
		App.type(R.id.embedded_text_editor, "hi again");
		App.click(R.id.send_button);
		String sent = Fixtures.sent();
		// Both texts went to the peer's SIP address, each ending with ID.
		assertTrue(sent, sent.contains("sip:" + PEER + Fixtures.SIP + " <- hi" + ID) && sent.contains("sip:" + PEER + Fixtures.SIP + " <- hi again" + ID));
		List<ContentValues> mine = Fixtures.messages(PEER); // both reached Anna: delivered
		assertEquals("1 1", mine.get(0).getAsString("status") + " " + mine.get(1).getAsString("status"));
		// Anna's answer comes into this conversation
		Fixtures.receive(PEER, "hi Anna here");
		// The peer's reply shows in the chat that is already open.
		assertTrue(App.texts(Fixtures.chatList()), App.texts(Fixtures.chatList()).contains("hi Anna here"));
	}

	@Test
	public void readConversation() {
		Fixtures.partner(PEER.substring(2));
		App.signedIn("49", ME.substring(2));
		NotificationManager nm = (NotificationManager) App.top().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// m1 is the message id that the read receipt checked below repeats.
		Fixtures.receive(PEER, "hello", "m1");
		// While the conversation is closed, one notification carrying the message text is raised.
		assertEquals(1, shadowOf(nm).size());
		assertEquals("hello", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		Fixtures.tab(1);
		App.tapRow(Fixtures.conversations(), 0);
		assertEquals(MessageActivity.class, App.top().getClass());
		// Opening the conversation clears the notification and sends a receipt carrying m1. The
		// marker text is compared exactly as written.
		assertEquals(0, shadowOf(nm).size());
		String s = Fixtures.sent();
		assertTrue(s, s.contains("@@ACK##@@##NOL##@@##EDG@@m1@@ACK##@@##NOL##@@##EDG@@3"));
		// The received message is now stored as read.
		assertEquals("1", Fixtures.messages(PEER).get(0).getAsString("read"));
		// a second message while the conversation is on screen: shown, read, no notification
		Fixtures.receive(PEER, "are you there", "m2");
		assertTrue(App.texts(Fixtures.chatList()), App.texts(Fixtures.chatList()).contains("are you there"));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(Fixtures.sent().contains("@@ACK##@@##NOL##@@##EDG@@m2@@ACK##@@##NOL##@@##EDG@@3"));
	}

	@Test
	public void sendText() {
		chat();
		final List<Integer> states = new ArrayList<>();
		// Records each new status of the newest SELF row and skips repeats, so the test sees the
		// order of states a send goes through.
		App.top().getContentResolver().registerContentObserver(SipMessage.MESSAGE_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean self) {
				Cursor c = App.top().getContentResolver().query(SipMessage.MESSAGE_URI, new String[] { "status" },
						"full_sender='SELF'", null, "_id DESC");
				// states.get unboxes to int here, so the comparison is by value.
				if (c.moveToFirst() && (states.isEmpty() || states.get(states.size() - 1) != c.getInt(0))) {
					states.add(c.getInt(0));
				}
				c.close();
			}
		});
		// Text made only of spaces is neither sent nor stored, so the count stays at the one
		// received message.
		App.type(R.id.embedded_text_editor, "  ");
		App.click(R.id.send_button);
		assertEquals("", Fixtures.sent());
		assertEquals(1, Fixtures.messages(PEER).size());
		App.type(R.id.embedded_text_editor, "how are you");
		App.click(R.id.send_button);
		String s = Fixtures.sent();
		assertTrue(s, s.contains(PEER + Fixtures.SIP + " <- how are you" + ID));
		ContentValues row = Fixtures.messages(PEER).get(1);
		assertEquals("how are you", row.getAsString("body"));
		assertEquals("SELF", row.getAsString("full_sender"));
		// The observer saw STATUS_FAILED before STATUS_DELIVERED for the row this send wrote.
		assertEquals("[" + SipMessage.STATUS_FAILED + ", " + SipMessage.STATUS_DELIVERED + "]", states.toString());
		assertEquals("", ((TextView) App.top().findViewById(R.id.embedded_text_editor)).getText().toString());
		// split(…).length − 1 counts occurrences when the text does not end with the marker: "a M
		// b" splits into two pieces, which is one occurrence.
		assertEquals(1, s.split("TYPING!@!@!H5D4B21!@ZX0").length - 1); // the typing notice, once, not stored
		assertEquals(2, Fixtures.messages(PEER).size());
		// an emoji from the emoji panel
		App.type(R.id.embedded_text_editor, "ok");
		App.click(R.id.emotionButton);
		GridView g = (GridView) App.top().findViewById(R.id.gridview1);
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		App.click(R.id.send_button);
		assertTrue(Fixtures.sent().contains("<- ok\\ud83d\\ude00" + ID));
		assertTrue(App.texts(Fixtures.chatList()), App.texts(Fixtures.chatList()).contains("ok\ud83d\ude00"));
	}

	/** The message sent to the partner, once (waits for uploads). */
	static String sentTo(String prefix) {
		String all = "";
		// Polls up to 20 times, settling 500 ms each time, which gives a send waiting on an upload
		// about ten seconds. all keeps every line seen, for the failure message.
		for (int i = 0; i < 20; i++) {
			App.settle(500);
			for (String line : Fixtures.sent().split("\n")) {
				all += line + "\n";
				if (line.startsWith("sip:" + PEER + Fixtures.SIP + " <- " + prefix)) {
					// Returns the body after " <- ", ID suffix included.
					return line.substring(line.indexOf(" <- ") + 4);
				}
			}
		}
		fail("nothing sent starting " + prefix + " in " + all);
		return null;
	}

	/** A media message: the row stored, the file uploaded to uploads_new.php and the message sent. */
	static void assertMediaSent(String type, String ext) throws Exception {
		// Media bodies hold the type, PEER, then two more fields split by SEP. f[2] and f[3]
		// together name the uploaded file, and f[3] ends with the extension.
		String body = sentTo(type + SEP + PEER + SEP);
		String[] f = body.split(java.util.regex.Pattern.quote(SEP));
		assertTrue(body, f[3].endsWith(ext));
		// The multi-argument URI constructor escapes the path. A "200 " prefix from Fixtures.get
		// means the file is on the server.
		assertTrue(Fixtures.get(new java.net.URI("https", "media.example", "/API-JSON/uploads/" + PEER + SEP + f[2] + SEP + f[3], null)
				.toString()).startsWith("200 "));
		// The last stored row is the one just sent.
		ContentValues row = Fixtures.messages(PEER).get(Fixtures.messages(PEER).size() - 1);
		assertTrue(row.toString(), row.getAsString("body").startsWith(type + SEP + PEER + SEP + f[2] + SEP + f[3]));
		assertEquals("SELF", row.getAsString("full_sender"));
	}

	static void attachment(int id) {
		// Opens the attachments panel, then clicks the given option in it.
		App.click(R.id.attachments);
		App.click(id);
	}

	@Test
	public void sendSticker() {
		chat();
		App.click(R.id.emotionButton);
		App.click(R.id.SliderSticker2);
		GridView g = (GridView) App.top().findViewById(R.id.gridview1);
		// Picks grid item 2 after switching to the sticker panel.
		g.performItemClick(g.getAdapter().getView(2, null, g), 2, 2);
		App.settle();
		// split(ID)[0] drops the ID suffix, so only the sticker body is compared.
		assertEquals("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##46", sentTo("STICKER").split(ID)[0]);
	}

	@Test
	public void sendPhotoFromCameraAndGallery() throws Exception {
		chat();
		attachment(R.id.takephoto_video);
		App.chooseAt(0);
		Intent asked = App.lastOutside();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The capture intent names an EXTRA_OUTPUT file. A JPEG is written there before answering,
		// as a camera would save it.
		Fixtures.jpeg(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		App.answer(null);
		assertMediaSent("ImageFile", ".jpg");
		attachment(R.id.take_gallery);
		// Option 0 of the gallery chooser asks for an image through ACTION_GET_CONTENT.
		App.chooseAt(0);
		asked = App.lastOutside();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("SelectImage", App.route.get(App.route.size() - 1));
		// The picked file's URI comes back, and the chat stays on top while it uploads.
		App.answer(new Intent().setData(Uri.fromFile(Fixtures.jpeg("gallery.jpg"))));
		assertEquals(MessageActivity.class, App.top().getClass());
		assertMediaSent("ImageFile", ".jpg");
	}

	@Test
	public void sendVideo() throws Exception {
		chat();
		attachment(R.id.takephoto_video);
		App.chooseAt(1);
		Intent asked = App.lastOutside();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.getAction());
		File out = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// 4096 zero bytes take the place of the recorded clip.
		java.nio.file.Files.write(out.toPath(), new byte[4096]);
		App.answer(null);
		assertMediaSent("VideoFile", ".mp4");
		// from the gallery
		attachment(R.id.take_gallery);
		App.chooseAt(1);
		assertEquals(Intent.ACTION_CHOOSER, App.lastOutside().getAction());
		File clip = new File(App.top().getCacheDir(), "clip.mp4");
		java.nio.file.Files.write(clip.toPath(), new byte[3000]);
		// Fixtures.mediaStore() is called before answering with a media content URI whose path
		// query points at the file just written.
		Fixtures.mediaStore();
		App.answer(new Intent().setData(Uri.parse("content://media/external/video/media/7?path=" + clip.getPath())));
		assertMediaSent("VideoFile", ".mp4");
	}

	@Test
	public void sendVoiceNote() throws Exception {
		MessageActivity a = (MessageActivity) chat();
		App.click(R.id.pushto_talk);
		View record = App.dialog().findViewById(R.id.record_btn);
		// too short: pressed and let go at once
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		App.settle();
		assertNull(App.dialog());
		App.settle(3000);
		assertEquals("", Fixtures.sent());
		assertEquals(1, Fixtures.messages(PEER).size());
		// held for two seconds
		App.click(R.id.pushto_talk);
		record = App.dialog().findViewById(R.id.record_btn);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Reads the fragment's myAudioRecorder through its Robolectric shadow to find the output
		// path, then writes bytes there so a file exists when recording ends.
		String path = ((ShadowMediaRecorder) org.robolectric.shadow.api.Shadow.extract(
				ReflectionHelpers.getField(a.getSupportFragmentManager().findFragmentById(android.R.id.content), "myAudioRecorder"))).getOutputPath();
		java.nio.file.Files.write(new File(path).toPath(), new byte[2048]);
		Thread.sleep(2000); // the recorder's worker thread counts real time
		App.settle();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Releasing after two seconds sends the recording as an AudioFile.
		assertMediaSent("AudioFile", ".3gp");
	}

	@Test
	public void shareLocation() {
		chat();
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		// The last known GPS fix is set before MapScreen opens.
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		here.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) App.top().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
		attachment(R.id.send_location);
		assertEquals(MapScreen.class, App.top().getClass());
		// update_btn on the map sends the location and goes back to the chat.
		App.click(R.id.update_btn);
		assertEquals(MessageActivity.class, App.top().getClass());
		// Latitude and longitude are sent as given, separated by SEP.
		assertEquals("LOCATION" + SEP + "52.52" + SEP + "13.405", sentTo("LOCATION").split(ID)[0]);
	}

	@Test
	public void shareContactCard() {
		Fixtures.phoneBook("Anna", "+" + PEER, "Carl", "+491711000009");
		chat();
		attachment(R.id.share_contact);
		assertEquals(Intent.ACTION_PICK, App.lastOutside().getAction());
		// Answering with phone data row 2 opens Contact_View1 on the contact whose card is sent
		// next.
		App.answer(new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "2")));
		assertEquals(Contact_View1.class, App.top().getClass());
		assertEquals(App.top().getString(R.string.send_contact), App.text(R.id.update_btn1));
		assertTrue(App.texts().contains("Carl"));
		App.click(R.id.update_btn1);
		assertEquals(MessageActivity.class, App.top().getClass());
		// The card holds the number, the name and NOIMAGEFOUND, split by SEP.
		assertEquals("ContactFile" + SEP + "+491711000009" + SEP + "Carl" + SEP + "NOIMAGEFOUND", sentTo("ContactFile").split(ID)[0]);
	}

	@Test
	public void sendDoodle() throws Exception {
		chat();
		attachment(R.id.send_doodle);
		assertEquals(MainActivity.class, App.top().getClass());
		View canvas = App.top().findViewById(R.id.drawing);
		// A down, move and up gesture draws a stroke from (10,10) to (60,40) before saving.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
		App.click(R.id.save_btn);
		// OK on the save dialog goes back to the chat, and the drawing is sent as a JPEG.
		App.dialogClick(R.id.buttonOk);
		assertEquals(MessageActivity.class, App.top().getClass());
		assertMediaSent("ImageFile", ".jpg");
	}
}
