package com.velnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenia.App;
import com.velnenia.Fixtures;
import com.velnenia.R;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.screens.GroupDetail;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.Engine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** Group chats, from the app's start (messages tab → compose → picker → chat → settings → GroupDetail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJobsTest {

	@Before
	public void setUp() {
		Fixtures.phoneBook("Anna", "+491713000002", "Bert", "+491713000003", "Carl", "+491709999999", "Dora", "+491713000004");
		for (String p : new String[] { "1713000002", "1713000003", "1713000004" }) {
			Fixtures.partner(p);
		}
		Engine.takeSentMessages();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	/** Two contacts ticked in the new-chat picker make a group; GROUPCREATED goes to it, its chat opens. */
	@Test
	public void createGroup() {
		String code = newGroup("1713000010", "Anna", "Bert");
		assertEquals(MessageActivity.class, App.top().getClass());
		assertTrue(code, code.matches("g\\w+"));
		assertTrue(App.texts(), App.texts().startsWith("+491713000002, +491713000003 | "));
		assertEquals("+491713000002, +491713000003", SipChatManage.getGroupName(App.top(), code));
		String[] m = sent("GROUPCREATED");
		assertEquals("sip:" + code + "@sip.voipservice.example", m[1]);
		assertTrue(m[2].contains("+491713000002, +491713000003##@@!!G!!@@##" + code));
		assertEquals("[491713000010, 491713000002, 491713000003]", members(code));
	}

	/** GroupDetail's add participants reopens the picker on the group; the new member is added and told. */
	@Test
	public void addParticipant() {
		String code = newGroup("1713000011", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.add_participants);
		assertEquals("com.velnenia.screens.SipChatUser", App.top().getClass().getName());
		Fixtures.assertNameShown((ListView) App.top().findViewById(android.R.id.list), R.id.screen_tab_contacts_item_textView_displayname);
		Fixtures.pick("Dora");
		assertEquals(GroupDetail.class, App.click(R.id.Add_contact).getClass());
		assertTrue(sent("PARTICIPANT")[2].startsWith("PARTICIPANT##@@!!G!!@@##+491713000004##@@!!G!!@@##" + code));
		assertEquals("[491713000011, 491713000002, 491713000003, 491713000004]", members(code));
		assertTrue(App.texts().contains("(4 OF 100)") && App.texts().contains("Dora"));
	}

	/** Group info lists the server's members (admin marked) and keeps them in group_info. */
	@Test
	public void groupInfo() {
		String code = newGroup("1713000012", "Anna", "Bert");
		assertEquals(GroupDetail.class, App.click(R.id.setting).getClass());
		assertTrue(App.texts(), App.texts().contains("Group info | Done | +491713000002, +491713000003 | "));
		assertTrue(App.texts(), App.texts().contains("Participants | (3 OF 100) | Add participants | You(491713000012) | You (491713000012) | Admin | Anna | Bert | Delete and exit group"));
		GroupDBQuery db = new GroupDBQuery(App.top());
		db.CreateDataBase().open().getGroupdetail(code);
		db.close();
		assertEquals(3, ((List<?>) com.velnenia.utils.json.MyArray.CHATGROUP_INFO_DETAIL.get("Participants")).size());
		Fixtures.pick("Anna"); // the admin taps a saved contact: what can be done with them, and removing them
		assertEquals("Free call to Talkwave | Call with credits | Mobile call via phone dialer | Free message | Remove participant | ", App.texts(App.dialog().findViewById(R.id.list)));
		assertEquals(MessageActivity.class, App.choose(App.top().getString(R.string.send_text)).getClass());
		assertTrue(App.texts(), App.texts().startsWith("Anna | "));
	}

	/** Tapping the name renames the group on the server, sends NAME, and the chat shows the new name. */
	@Test
	public void rename() {
		String code = newGroup("1713000013", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.groupEdit);
		((TextView) App.dialog().findViewById(R.id.nametext)).setText("Weekend trip");
		assertEquals(MessageActivity.class, App.dialogClick(R.id.buttonOk).getClass());
		assertTrue(App.texts().startsWith("Weekend trip | "));
		assertTrue(sent("NAME")[2].startsWith("NAME##@@!!G!!@@##Weekend trip##@@!!G!!@@##" + code));
		assertTrue(info(code).contains("\"GroupName\":\"Weekend trip\""));
	}

	/** The group photo from the gallery is cropped, uploaded, stored in group_info and sent as IMAGE. */
	@Test
	public void groupPhoto() throws Exception {
		String code = newGroup("1713000014", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.imageGroup);
		App.choose(App.top().getString(R.string.message_gallery));
		Intent picker = App.answer(new Intent().setData(Uri.fromFile(Fixtures.jpeg("pic.jpg"))));
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("CropImage", App.top().getClass().getSimpleName());
		App.find(App.top().getWindow().getDecorView(), "OK").performClick();
		assertEquals(GroupDetail.class, App.settle().getClass());
		String url = Utils.getGroupimagelink(code);
		assertTrue(url, url.matches("https://.*/uploads/" + code + "_\\d+\\.jpg"));
		assertTrue(sent("IMAGE")[2].startsWith("IMAGE##@@!!G!!@@##" + url + "##@@!!G!!@@##" + code));
		assertTrue(info(code).contains("\"image\":\"" + url + "\""));
	}

	/** The admin deletes the group (chat closes, rows gone); a member leaves a group another made. */
	@Test
	public void deleteAndLeave() throws Exception {
		String code = newGroup("1713000015", "Anna", "Bert");
		App.click(R.id.setting);
		App.click(R.id.Delete_group);
		assertEquals(SipHome.class, App.dialogClick(R.id.buttonOk).getClass());
		assertTrue(sent("DELETEPARTICIPANT")[2].startsWith("DELETEPARTICIPANT##@@!!G!!@@##491713000015##@@!!G!!@@##" + code));
		assertTrue(info(code), info(code).contains("Group not found"));
		assertEquals(null, Utils.getGroupimagelink(code));
		assertEquals(0, SipChatManage.getcountallmsg(App.top(), code));

		// Anna makes a group with this user; her app's GROUPCREATED reaches this one through the group.
		String[] anna = Fixtures.partner("1713000002");
		String res = Fixtures.api(anna, "public_group_create.php", "491713000015", "participants", "491713000015");
		String other = res.replaceAll("(?s).*\"Uniquecode\":\"(\\w+)\".*", "$1");
		String name = res.replaceAll("(?s).*\"GroupName\":\"([^\"]+)\".*", "$1");
		assertTrue(Engine.deliverIncomingMessage("sip:491713000002" + Fixtures.SIP, "sip:" + other + Fixtures.SIP,
				Utils.createGroupDelimeterString("GROUPCREATED", name, other) + Fixtures.ID + "x1@#9#@@#9#@"));
		App.settle();
		App.tapRow(Fixtures.conversations(), name);
		App.click(R.id.setting);
		assertFalse(App.texts().contains("Add participants"));
		((ViewGroup) App.top().findViewById(R.id.insert_point)).getChildAt(1).findViewById(R.id.Linearout11).performClick();
		App.settle(); // a member taps Anna, a saved contact: her details
		assertEquals("Anna", App.text(R.id.c_name));
		App.click(R.id.bk_button);
		App.click(R.id.Delete_group);
		assertEquals(SipHome.class, App.dialogClick(R.id.buttonOk).getClass());
		assertTrue(sent("DELETEPARTICIPANT")[1].startsWith("sip:" + other + "@"));
		assertEquals("[491713000002]", members(other, anna));
		assertEquals(0, SipChatManage.getcountallmsg(App.top(), other));
	}

	/** The admin taps a member, a saved contact, and removes them: the server drops them, REMOVEPARTICIPANT is sent. */
	@Test
	public void removeParticipant() {
		String code = newGroup("1713000016", "Anna", "Bert");
		App.click(R.id.setting);
		Fixtures.pick("Bert");
		App.choose(App.top().getString(R.string.utils_remove_participant));
		assertTrue(sent("REMOVEPARTICIPANT")[2].startsWith("REMOVEPARTICIPANT##@@!!G!!@@##491713000003##@@!!G!!@@##" + code));
		assertEquals("[491713000016, 491713000002]", members(code));
		assertTrue(App.texts(), App.texts().contains("(2 OF 100)") && App.find(App.top().getWindow().getDecorView(), "Bert") == null);
	}

	// ------------------------------------------------------------------ helpers

	/** Signs up, opens the messages tab, composes, ticks the contacts and taps Done; gives the group's code. */
	static String newGroup(String phone, String... names) {
		App.signedIn("49", phone);
		Fixtures.tab(1);
		App.click(R.id.empty_btn);
		for (String n : names) {
			Fixtures.pick(n);
		}
		Fixtures.assertNameShown((ListView) App.top().findViewById(android.R.id.list), R.id.screen_tab_contacts_item_textView_displayname);
		App.click(R.id.Add_contact);
		return MessageFragment.remoteFrom;
	}

	/** The last message the app sent whose body starts with this group event. */
	static String[] sent(String event) {
		String[] last = null;
		for (String[] m : Engine.takeSentMessages()) {
			if (m[2].startsWith(event + "##")) {
				last = m;
			}
		}
		assertNotNull("no " + event + " sent", last);
		return last;
	}

	/** The server's public_group_info answer, asked as this user (null: the signed-in one). */
	static String info(String code, String[] user) {
		return Fixtures.api(user, "public_group_info.php", code, "uniquecode", code);
	}

	static String info(String code) {
		return info(code, null);
	}

	static String members(String code, String[] user) {
		return Arrays.toString(info(code, user).replaceAll("\"ParticipantPhone\":\"(\\d+)\"|.", "$1 ").trim().split("\\s+"));
	}

	static String members(String code) {
		return members(code, null);
	}
}
