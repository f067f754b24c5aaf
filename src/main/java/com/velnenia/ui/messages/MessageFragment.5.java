package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipUri;
import com.velnenia.doodle.MainActivity;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.GroupDetail;
import com.velnenia.screens.MapScreen;
import com.velnenia.screens.SipChatUser;
import com.velnenia.screens.SipChatUserNew;
import com.velnenia.utils.CustomEmojis;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.widgets.AccountChooserButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	/**
	 * These static fields are shared by every instance of this fragment.
	 */
	public static EditText bodyInput;
	public static String remoteFrom;
	public static Button Delete, Cancel_del, forward_cancel, forward_del;
	public static ISipService service;
	public static MessageAdapter mAdapter;
	public static TextView fullFromText;
	public static String unreadmsg = "";
	/**
	 * Compared with curend in load_more to decide between reloading locally and fetching history.
	 */
	public static int curfullLength = 0;
	public static int curend = 0;
	CheckedTextView chatcall_Image;
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	int index = -1;
	InputMethodManager imm;
	private TextView fromText;
	private AccountChooserButton accountChooserButton;
	private CheckedTextView infoChecktxt;
	private CheckedTextView editChecktxt, editChecktxt1;
	private SlidingDrawer slider;
	private SlidingDrawer sliderChat;
	private Button slideBtn;
	private Button slideChatbtn;
	private FrameLayout frameLayout;
	private FrameLayout frameChatLayout;
	Intent i;
	public ViewGroup viewGroup;
	LinearLayout layout_pushtotalk, layout_location, layouttake_photo, layout_gallery,
	layout_share_contact, layout_doodle;
	public static String contactImageUrl = null;
	/**
	 * Being static, this value outlives the fragment instance and keeps steering chooseSipUri
	 * until it is changed.
	 */
	private static String fwd = null;

	/**
	 * Restarting loader 0 with the fragment arguments replaces any running query. The sender is
	 * then broadcast so listeners can update read state.
	 */
	private void loadMessageContent() {
		getLoaderManager().restartLoader(0, getArguments(), this);
		String from = getArguments().getString("sender");
		readUpdate(from);
	}

	/**
	 * A null or empty sender sends no broadcast.
	 */
	void readUpdate(String readmsg) {
		if (readmsg != null && readmsg.length() > 0) {
			String from = null;
			if (readmsg != null && readmsg.length() > 0) {
				from = readmsg;
			}
			if (from != null && from.length() > 0) {
				Intent badgebroadcast = new Intent("com.velnenia.service.MESSAGE_RECEIVED");
				badgebroadcast.putExtra("sender", from);
				getActivity().sendBroadcast(badgebroadcast);

			}
		}

	}

	/**
	 * Pending shared text, image or video, or a pending forward, opens SipChatUserNew. Otherwise
	 * the plain picker opens. Both use request code 0.
	 */
	private void chooseSipUri() {
		if (!(Settings.SHAREtext == null && Settings.SHAREURI == null && Settings.SHAREVIDEOURI == null)
				|| (fwd != null && !fwd.equals(""))) {
			chooseSipUri1();
		} else {
			Intent i = new Intent(getActivity(), SipChatUser.class);
			i.putExtra("type", false);
			i.putExtra("remoteNumber", "none");
			i.putExtra("groupname", "none");

			startActivityForResult(i, 0);

		}
	}

	private void chooseSipUri1() {

		Intent i = new Intent(getActivity(), SipChatUserNew.class);
		i.putExtra("type", false);
		i.putExtra("remoteNumber", "none");
		i.putExtra("groupname", "none");

		startActivityForResult(i, 0);

	}

	/**
	 * For a single-contact chat the group name is reset to the default before the picker opens.
	 * Settings.GROUP_NAME must not be null here, because of the trim() call.
	 */
	public void addParticipant() {
		if (remoteFrom != null && !Utils.isAlphaNumeric(remoteFrom)) {
			Settings.GROUP_NAME = "Velnenia Group";
		}
		Intent i = new Intent(getActivity(), SipChatUser.class);
		i.putExtra("type", true);
		i.putExtra("remoteNumber", remoteFrom);
		i.putExtra("groupname", Settings.GROUP_NAME.trim());
		startActivityForResult(i, 432);
	}

	/**
	 * Unlike sendMessage, this path sends the text as given: there is no trim, no empty check, no
	 * message id and no Checklimit call.
	 */
	private void sendMessage1(String txt) {

		if (service != null) {
			// Bodies containing this marker are sent without the send sound.
			if (!(txt.contains("TYPING!@!@!H5D4B21!@ZX0"))) {
				playsound(txt);
			}
			remoteFrom = remoteFrom.replaceAll("\\s", "");
			SipProfile acc = accountChooserButton.getSelectedAccount();
			if (acc != null) {
				try {
					service.sendMessage(txt, remoteFrom, (int) acc.id);
				} catch (RemoteException e) {
					// Nothing special to do here
				}
			}
		}
	}

	private void sendMessage(String txt) {

		if (service != null) {
			Checklimit(0);
			if (!(txt.contains("TYPING!@!@!H5D4B21!@ZX0"))) {

				playsound(txt);
			}
			// This overwrites the static remoteFrom, so every later reader sees the stripped
			// value. A null remoteFrom throws here; from the send button that exception is
			// swallowed, and the finally block still clears the input.
			remoteFrom = remoteFrom.replaceAll("\\s", "");
			Log.e("***WG**", "remoteFrom....\t" + remoteFrom);
			SipProfile acc = accountChooserButton.getSelectedAccount();
			Log.e("***WG**", "acc....\t" + acc);
			try {
				if (acc != null) {
					// The sound has already played and Checklimit(0) has already run before this
					// check, so an empty or whitespace-only body still triggers both but sends
					// nothing.
					txt = txt.trim();
					if (TextUtils.isEmpty(txt)) {
						return;
					}
					Log.e("***WG**", "textToSend....\t" + txt);
					viewGroup.invalidate();
					String displayedTmp = SipUri.getDisplayedSimpleContact(remoteFrom);
					displayedTmp = displayedTmp.replace("-", "");
					// An alphanumeric remoteFrom is handled as a group, matching the group branch
					// in load_more. Other ids resolve a contact name, falling back to the
					// displayed number with dashes removed.
					if (!Utils.isAlphaNumeric(remoteFrom)) {
						Log.e("***WG**", "remoteFrom.isAlphaNumeric...\t" + remoteFrom);
						CallerInfo callerInfo = NGNContacts.getContactName(remoteFrom, getActivity());

						if (callerInfo != null && callerInfo.contactExists) {
							fullFromText.setText(getfirstName(callerInfo.name));
						} else {
							fullFromText.setText(displayedTmp);
						}
					} else if (fromText.getText().toString().equalsIgnoreCase("Velnenia Group")) {
						fullFromText.setText(Settings.GROUP_NAME);
					}

					Log.e("***WG**", "isAlphaNumeric...\t" + remoteFrom);

					// The message id is appended to the body; group messages also carry the group name
					String unique_id = SipChatManage.generateRandom(32);
					Utils.le("", "unique_id : " + unique_id);
					// For group ids the body becomes text, separator, message id, a second
					// separator, then the group name shown in fullFromText. The trim() call binds
					// only to the second separator literal, not to the whole body.
					if (Utils.isAlphaNumeric(remoteFrom)) {
						txt = txt + "@@I#@@#N#@@#F#@@#O@@" + unique_id + "@#9#@@#9#@".trim()
								+ fullFromText.getText().toString();
					} else {

						txt = txt + "@@I#@@#N#@@#F#@@#O@@" + unique_id;

					}
					Log.e("", "--- Service --- Message txt " + txt);
					Log.e("", "--- Service ---" + service);
					service.sendMessage(txt, remoteFrom, (int) acc.id);
				}
			} catch (RemoteException e) {
				// Nothing special to do here
			}
		}
	}

	void onOptionEventclose() {
		if (frameLayout.getVisibility() == View.VISIBLE) {
			frameLayout.setVisibility(View.GONE);
			// The drawer is toggled only when its frame was visible, so the drawer state follows
			// the frame visibility.
			slideBtn.performClick();
		}
		if (frameChatLayout.getVisibility() == View.VISIBLE) {
			frameChatLayout.setVisibility(View.GONE);
			slideChatbtn.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.embedded_text_editor:
		case R.id.send_button:
			onOptionEventclose();
			break;
		default:
			// The keyboard is hidden for every view except the editor and the send button. This
			// runs before the id-specific handling below.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
		int id = v.getId();
		if (id == R.id.calltxt) {
			Settings.clearPoplist();
			// A comma in remoteFrom means several recipients, so no call is placed. The call
			// button is disabled before dialing so repeated taps do not start more calls.
			if (remoteFrom != null && !remoteFrom.trim().contains(",") && fromText != null) {
				if (Utils.isNetworkAvailable(getActivity())) {
					chatcall_Image.setClickable(false);
					callbuttondisable();
					Utils.CallSet(remoteFrom, getActivity(), 0);
				}
			}

		} else if (id == R.id.send_button) {
			try {
				unreadmsg = "";
				// The body is escaped before sending. The finally block clears the input whether
				// or not the send succeeded.
				String abc = Utils.escapeJavaString(bodyInput.getText().toString());
				sendMessage(abc);

			} catch (Exception e) {

			} finally {
				if (slider.isShown()) {
					onOptionEventclose();
				}
				bodyInput.getText().clear();

			}

		} else if (id == R.id.back) {
			getActivity().finish();
		} else if (id == R.id.new_group) {
			addParticipant();
		} else if (id == layouttake_photo.getId()) {
			onOptionEventclose();
			photovideoOption(false);
		} else if (id == layout_gallery.getId()) {
			onOptionEventclose();
			photovideoOption(true);
		} else if (id == layout_share_contact.getId()) {
			onOptionEventclose();
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 1001);
		} else if (id == layout_pushtotalk.getId()) {
			onOptionEventclose();
			recordDialog();
		} else if (id == layout_location.getId()) {
			onOptionEventclose();
			Settings.MAP_NUMBER = "";
			Intent i = new Intent(getActivity(), MapScreen.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(i, 436);

		} else if (id == layout_doodle.getId()) {
			Intent i = new Intent(getActivity(), MainActivity.class);
			startActivityForResult(i, 3637);
		} else if (id == R.id.emotionButton) {
			EmojiInitialize();
			if (slider.isShown()) {
				imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (frameChatLayout.getVisibility() == View.VISIBLE) {
				frameChatLayout.setVisibility(View.GONE);
				slideChatbtn.performClick();

			}
			if (frameLayout.getVisibility() == View.VISIBLE) {
				frameLayout.setVisibility(View.GONE);
			} else {
				frameLayout.setVisibility(View.VISIBLE);
			}
			slideBtn.performClick();
		} else if (id == R.id.attachments) {

			if (sliderChat.isShown()) {
				imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (frameLayout.getVisibility() == View.VISIBLE) {
				frameLayout.setVisibility(View.GONE);

				slideBtn.performClick();
			}
			if (frameChatLayout.getVisibility() == View.VISIBLE) {
				frameChatLayout.setVisibility(View.GONE);

			} else {
				frameChatLayout.setVisibility(View.VISIBLE);
			}
			slideChatbtn.performClick();
		} else if (id == R.id.del) {
			Delete.setText(getString(R.string.delete));
			try {
				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					// Deletion only runs when both selection lists are non-empty and the same
					// size, because body j is paired with date j by index. Each row is removed by
					// date and body match, so every stored message with that same pair goes.
					if (mAdapter.checkBody != null && mAdapter.checkDate != null && mAdapter.checkBody.size() > 0
							&& mAdapter.checkBody.size() == mAdapter.checkDate.size()) {

						for (int j = 0; j < mAdapter.checkBody.size(); j++) {
							try {
								// A failure deleting image files is ignored, so the database row
								// is still removed.
								SipChatManage.deleteImageFiles(String.valueOf(mAdapter.checkBody.get(j)));
							} catch (Exception e) {
							}
							getActivity().getContentResolver().delete(
									SipMessage.MESSAGE_ID_URI_BASE,
									"date=?  AND body=?",
									new String[] { String.valueOf(mAdapter.checkDate.get(j)),
											String.valueOf(mAdapter.checkBody.get(j)) });
						}

					}
				}
			} catch (Exception e) {

			} finally {
				editChecktxt.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.cancel) {
			Delete.setText(getString(R.string.delete));

			try {

				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					if (mAdapter.checkBody != null && mAdapter.checkDate != null) {

					}

				}
			} catch (Exception e) {

			} finally {
				editChecktxt.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.delete) {

			if (editChecktxt.isChecked()) {

				editChecktxt.setChecked(false);
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);

			} else {
				editChecktxt.setChecked(true);
				infoChecktxt.setChecked(false);
				Delete.setVisibility(View.VISIBLE);
				Cancel_del.setVisibility(View.VISIBLE);

			}
		}

		else if (id == R.id.forwarddelete) {

			if (editChecktxt1.isChecked()) {

				editChecktxt1.setChecked(false);
				forward_del.setVisibility(View.GONE);
				forward_cancel.setVisibility(View.GONE);

			} else {
				editChecktxt1.setChecked(true);
				infoChecktxt.setChecked(false);
				forward_del.setVisibility(View.VISIBLE);
				forward_cancel.setVisibility(View.VISIBLE);

			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.forward_cancel) {

			forward_del.setText(getString(R.string.forward));

			try {

				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					if (mAdapter.checkBody != null && mAdapter.checkDate != null) {

					}

				}
			} catch (Exception e) {

			} finally {
				editChecktxt1.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				forward_del.setVisibility(View.GONE);
				forward_cancel.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.forward_del) {
			forward_del.setText(getString(R.string.forward));

			try {
				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					if (mAdapter.checkBody != null && mAdapter.checkDate != null && mAdapter.checkBody.size() > 0
							&& mAdapter.checkBody.size() == mAdapter.checkDate.size()) {

						if (list == null) {
							list = new ArrayList<HashMap<String, String>>();
						} else {
							list.clear();
						}
						for (int j = 0; j < mAdapter.checkBody.size(); j++) {
							// fwd ends up holding the last selected body. While it is non-empty,
							// chooseSipUri opens SipChatUserNew instead of SipChatUser.
							fwd = String.valueOf(mAdapter.checkBody.get(j));
							HashMap<String, String> hmap = new HashMap<String, String>();
							hmap.put("name", fwd);
							hmap.put("time", String.valueOf(mAdapter.checkDate.get(j)));
							list.add(hmap);

						}
						chooseSipUri();
					}
				}
			} catch (Exception e) {

			} finally {
				editChecktxt1.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				forward_del.setVisibility(View.GONE);
				forward_cancel.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		else if (id == R.id.setting) {
			Intent i = new Intent(getActivity(), GroupDetail.class);

			try {
				// A pending message selection is dropped before group details open, so it does not
				// survive the return.
				if (mAdapter != null && mAdapter.checkDate != null && mAdapter.checkDate.size() > 0) {
					mAdapter.checkDate = null;
					mAdapter.checkBody = null;
				}

				i.putExtra("numbers", remoteFrom);
				i.putExtra("groupname", fullFromText.getText().toString());
				i.putExtra("Image", contactImageUrl);
				startActivityForResult(i, 777);

			} catch (Exception e) {

			} finally {

				editChecktxt.setChecked(false);
				infoChecktxt.setChecked(true);
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);

				mAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.Slideremoticon) {
			EmojiInitialize();

		} else if (id == R.id.relSubject) {
			infoChecktxt.performClick();
		} else if (id == R.id.SliderSticker1) {
			StickerInitialize(1);
		} else if (id == R.id.SliderSticker2) {
			StickerInitialize(2);

		} else if (id == R.id.SliderSticker3) {
			StickerInitialize(3);
		} else if (id == R.id.SliderSticker4) {
			StickerInitialize(4);
		} else if (id == R.id.SliderSticker5) {
			StickerInitialize(5);
		} else if (id == R.id.SliderSticker6) {
			StickerInitialize(6);
		} else if (id == R.id.SliderSticker7) {
			StickerInitialize(7);
		} else if (id == R.id.SliderSticker8) {
			StickerInitialize(8);

		} else if (id == R.id.addbutton) {
			contactaddexist();
		} else if (id == R.id.blockbutton) {
			sendBlocklist("Block", remoteFrom, "");
		}

		else if (id == R.id.load_more) {
			// When the local message count equals curend, everything stored is already loaded, so
			// older history is requested. Otherwise the limit is raised and the loader restarts.
			curfullLength = SipChatManage.getcountallmsg(getActivity(), remoteFrom);
			if (curfullLength == curend) {
				if (Utils.isAlphaNumeric(remoteFrom)) {
					getgroupchathistory();
				} else {
					getsinglechathistory();
				}
			} else {
				Checklimit(2);
				loadMessageContent();
			}

		}

	}

	private synchronized void EmotionSolution(int position) {
		index = position;
		if (index != -1) {
			// The text is trimmed before the emoji is appended, so trailing spaces are lost. The
			// cursor is moved to the new end. An index of -1 changes nothing.
			int pos = bodyInput.getText().length();
			String str = bodyInput.getText().toString().trim();
			str += CustomEmojis.emojis[index];
			bodyInput.setText(SipChatManage.getChatSimpletext(getActivity(), str));
			pos = bodyInput.getText().length();
			Editable etext = bodyInput.getText();
			Selection.setSelection(etext, pos);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
}
