package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.screens.Contact_View;
import com.velnenia.screens.MapScreen1;
import com.velnenia.screens.VoiceCallDetailFragActivity;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.clipboard.ClipboardWrapper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat screen list fragment that builds a pick-list dialog for audio, text, contact and location
 * messages. Each dialog fills the shared Settings.Poplist, copies it into option, and then matches
 * the tapped label back to an action.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Recipient passed to Utils.uploadinMsgCode when an audio file is uploaded again on resend.
	 */
	public static String remoteFrom;
	/**
	 * Static, so one value is shared by every instance of the fragment. The play, download and
	 * resend branches each overwrite it before use.
	 */
	private static String Gen_Filename = "";
	private static String Gen_Filepath = "";
	/**
	 * Holds the body of a contact message being forwarded, set just before chooseSipUri is called.
	 */
	private static String fwd = null;
	private ClipboardWrapper clipboardManager;
	private CheckedTextView editChecktxt;
	private CheckedTextView editChecktxt1;
	File f;
	Intent i;
	SipMessage mesg;
	Boolean play = false;
	 List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * The item listeners read this field when a tap happens, not when the dialog is built. It must
	 * still hold this dialog's labels when an item is tapped, or the index points into another
	 * list.
	 */
	private String[] option = null;

	/**
	 * Accepts a name only if it resolves to a path strictly inside the media folder. Both paths
	 * are canonicalised first, so "..", "." and symlinks are resolved. With base /x/media, "../y"
	 * becomes /x/y and is rejected. The added separator also rejects a sibling such as /x/media2.
	 * An empty name resolves to the base itself and is rejected too. Any IOException counts as
	 * outside.
	 */
	private static boolean isInFolder(String name) {
		try {
			File base = new File(Utils.getFolderPath()).getCanonicalFile();
			File target = new File(Utils.getFolderPath() + name).getCanonicalFile();
			// name is appended to the folder path as-is, so it must be relative to that folder.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Dialog for an audio message. A local file gets Play; otherwise Download is offered. Resend
	 * appears only for an outgoing message with status 2.
	 */
	private synchronized void AudioClickDialog(final SipMessage sms,final MessageAdapter.MessageListItemViews tagView) {
		Settings.clearPoplist();
		// Which menu is built depends on whether the trimmed body names an existing file.
		if (SipChatManage.checkFilexist(sms.getBodyContent().trim())) {

			Settings.Poplist.add(getResources().getString(R.string.play));
			Settings.Poplist.add(getResources().getString(R.string.forward));
			Settings.Poplist.add(getResources().getString(R.string.delete));
			if (sms.getStatus() == 2 && sms.isOutgoing()) {
				Settings.Poplist.add(getString(R.string.resend));
			}

			// The body is split on this separator; index 3 is the file name inside the media
			// folder. A body with fewer than four fields throws here.
			String[] arr = sms.getBodyContent().split("@@!@!!@!@@");
			Gen_Filename = Utils.getFolderPath()+arr[3];

			Utils.e("", "gen file " + Gen_Filename);
			f = new File(Gen_Filepath);
		} else {

			Settings.Poplist.add(getString(R.string.message_download));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getResources().getString(R.string.delete));

		}

		// Labels keep the order they were added to Poplist, and arg2 in the listeners indexes this
		// array.
		option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

		final Dialog dialog = new Dialog(getActivity());

		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);

		listview.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.custom_alert_textview, option));

		cancelbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.cancel();
			}
		});

		// Listeners are attached after show(); nothing can be tapped before this method returns on
		// the UI thread.
		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
                //arg2 = index for play,download, view, forward.....
				if (option[arg2].contains(getResources().getString(R.string.play))) {

					try {
						String[] arr = sms.getBodyContent().split(
								"@@!@!!@!@@");

						String fcontent = Utils.getFolderPath()+arr[3].trim();
						Utils.e("", "inside more audio field  " + fcontent);
						// Only .3gp files that stay inside the media folder are handed to a
						// viewer. Anything else just closes the dialog.
						if (fcontent.endsWith(".3gp") && isInFolder(arr[3].trim())) {
							File videoFile2Play = new File(fcontent);

							Intent i = new Intent();
							i.setAction(android.content.Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(videoFile2Play),"audio/.3gp");
							startActivity(i);
						}

					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}

				} else if (option[arg2].contains(getResources().getString(
						R.string.message_download))) {

					try {

						String[] arr = sms.getBodyContent().split(
								"@@!@!!@!@@");
						// Rebuilds fields 1 to 3 with the same separator and drops field 0. For
						// "a@@!@!!@!@@b@@!@!!@!@@c@@!@!!@!@@d " this gives
						// "b@@!@!!@!@@c@@!@!!@!@@d".
						Gen_Filename = arr[1] + "@@!@!!@!@@" + arr[2]
								+ "@@!@!!@!@@" + arr[3].trim();

						dialog.cancel();

						// Both the raw and the trimmed name must stay inside the folder before
						// anything is downloaded.
						if (!isInFolder(arr[3]) || !isInFolder(arr[3].trim())) {
							return;
						}

						// Stores the untrimmed name; only the joined Gen_Filename has it trimmed.
						Settings.currentDownPath = arr[3];
						Settings.unique_id32D=sms.getUnique_id();
						downloadFileV(Gen_Filename);

					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}

				} else if (option[arg2].contains(getResources().getString(
						R.string.forward))) {

					try {
						// Forward and delete are delegated to the click listeners of these check
						// views.
						editChecktxt1.performClick();
						dialog.cancel();
					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}

				} else if (option[arg2].contains(getResources().getString(
						R.string.delete))) {
					editChecktxt.performClick();
					dialog.cancel();

				} else if (option[arg2].contains(getResources().getString(
						R.string.cancel))) {

					dialog.cancel();
				}

				else if (option[arg2].contains(getActivity().getString(R.string.resend))) {
					dialog.cancel();
					String[] arr = sms.getBodyContent().split(
							"@@!@!!@!@@");

					Gen_Filename = arr[1] + "@@!@!!@!@@" + arr[2]
							+ "@@!@!!@!@@" + arr[3].trim();

					String fcontent = Utils.getFolderPath()+arr[3].trim();
					// Rechecked at tap time: the message must still be outgoing with status 2, and
					// a network must be available. Otherwise only the dialog closes.
					if (sms.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing()) {
						Utils.e("ONclick", "mesg bock click--11111"
								+ sms.getBodyContent());

						tagView.upDownProgress.setVisibility(View.VISIBLE);
						Utils.uploadinMsgCode(fcontent, remoteFrom, arr[2],
								arr[3].trim(), false, getActivity());

						// The Handler binds to the current thread's looper. The adapter reload
						// flags are set 300 ms later on that thread.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								MessageAdapter.isAdapterReload = true;
								MessageAdapter.targetPosition = -1;

							}
						}, 300);

						Settings.video_sucess = mesg.getUnique_id().trim();

					}
				}

			}
		});
	}

	

	
	
/**
 * Dialog for a text or sticker message.
 */
@SuppressWarnings("unchecked")
private synchronized void msgClickDialog(final SipMessage sms) {
	Settings.clearPoplist();

	// Bodies with the sticker prefix get no copy or share entries; both checks use the same
	// prefix.
	if (!sms.getBodyContent().startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")) {

		Settings.Poplist.add(getResources().getString(
				R.string.copy_message_text));

	}

	Settings.Poplist.add(getResources().getString(R.string.view_contact));
	Settings.Poplist.add(getResources().getString(R.string.forward));
	Settings.Poplist.add(getResources().getString(R.string.delete));

	// Resend is listed only for an outgoing message with status 2.
	if (sms.getStatus() == 2 && sms.isOutgoing()) {
		Settings.Poplist.add(getResources().getString(R.string.resend));
    }

	if (!sms.getBodyContent().startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")) {

		Settings.Poplist.add(getResources().getString(R.string.share_txt));
	}

	option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

	final Dialog dialog = new Dialog(getActivity());

	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);

	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

	Utils.setFontStyle(getActivity(), cancelbtn);

	ListView listview = (ListView) dialog.findViewById(R.id.list);
	listview.setAdapter(new ArrayAdapter(getActivity(),
			R.layout.custom_alert_textview, option));

	cancelbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();

		}
	});

	dialog.show();

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (option[arg2].contains(getResources().getString(R.string.delete))) {
				editChecktxt.performClick();
				dialog.cancel();
			} else if (option[arg2].contains(getResources().getString(R.string.copy_message_text))) {
				try {
					// When translate state is 1, the translation is copied instead of the original
					// body.
					if (mesg.getTranslate_state() == 1) {
						clipboardManager.setText(mesg.getDisplayName(),
								mesg.getTranslate());
					} else {
						clipboardManager.setText(mesg.getDisplayName(),
								mesg.getBody());
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.share_txt))) {

				try {

					// Share is skipped for an empty or blank body. The intent carries the full
					// body content.
					if (mesg.getBody() != null
							&& mesg.getBody().trim().length() > 0) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, sms.getBodyContent());
						startActivity(Intent.createChooser(intent,getString(R.string.app_name)));
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.forward))) {
				try {
					editChecktxt1.performClick();
					dialog.cancel();
				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}

			} else if (option[arg2].contains(getResources().getString(R.string.view))) {
				try {

					// An outgoing message shows the own SIP user. An incoming one shows the
					// sender. A number with no cached contact opens the call detail screen
					// instead.
					if (sms.isOutgoing()) // outgoing message: show the own number
					{
						String numberval = Settings.SIP_USER_ID;
						NgnContact BigCache = NGNContacts
								.getfromALLNgnContact(numberval);

						if (BigCache != null) {
							addContactAt(BigCache);
						} else {

							Intent intent = new Intent(getActivity(),VoiceCallDetailFragActivity.class);
							intent.putExtra("NumberVal", numberval);
							intent.putExtra("booln", true);
							getActivity().startActivity(intent);

						}

					}

					else

					{

						String numberval = sms.getFullFrom();
						NgnContact BigCache = NGNContacts
								.getfromALLNgnContact(numberval);

						if (BigCache != null) {

							addContactAt(BigCache);
						} else {

							Intent intent = new Intent(getActivity(),VoiceCallDetailFragActivity.class);
							intent.putExtra("NumberVal", numberval);
							intent.putExtra("booln", true);
							getActivity().startActivity(intent);

						}
					}
				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}

			}

			else if (option[arg2].contains(getResources().getString(R.string.cancel))) {

				dialog.cancel();
			}

			else if (option[arg2].contains(getResources().getString(R.string.resend))) {

				dialog.cancel();
				if (sms.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing()) {

					// The resend appends a marker and the unique id to the body. Body "hi" with id
					// "42" is sent as "hi@@I#@@#N#@@#F#@@#O@@42".
					sendMessage1((sms.getBodyContent())+"@@I#@@#N#@@#F#@@#O@@"+sms.getUnique_id());
                    Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							MessageAdapter.isAdapterReload = true;
							MessageAdapter.targetPosition = -1;

						}
					}, 100);

				}
			}

		}
	});

}


/**
 * Dialog for a contact-card message. Only view, forward, delete and, when allowed, resend are
 * listed.
 */
private synchronized void contactClickDialog(final SipMessage sms) {

	Settings.clearPoplist();

	Settings.Poplist.add(getResources().getString(R.string.view_contact));
	Settings.Poplist.add(getResources().getString(R.string.forward));
	Settings.Poplist.add(getResources().getString(R.string.delete));
	if (sms.getStatus() == 2 && sms.isOutgoing()) {
		Settings.Poplist.add(getResources().getString(R.string.resend));
   }

	option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

	final Dialog dialog = new Dialog(getActivity());

	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);

	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
	
	Utils.setFontStyle(getActivity(), cancelbtn);

	ListView listview = (ListView) dialog.findViewById(R.id.list);
	listview.setAdapter(new ArrayAdapter(getActivity(),
			R.layout.custom_alert_textview, option));

	cancelbtn.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {

			dialog.cancel();
		}
	});

	dialog.show();

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			if (option[arg2].contains(getResources().getString(R.string.delete))) {

				editChecktxt.performClick();
				dialog.cancel();

			} else if (option[arg2].contains(getResources().getString(R.string.copy_message_text))) {
				try {
					if (mesg.getTranslate_state() == 1) {
						clipboardManager.setText(mesg.getDisplayName(), mesg.getTranslate());
					} else {
						clipboardManager.setText(mesg.getDisplayName(), mesg.getBody());
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.share_txt))) {

				try {

					if (mesg.getBody() != null
							&& mesg.getBody().trim().length() > 0) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, sms.getBodyContent());
						startActivity(Intent.createChooser(intent,getString(R.string.app_name)));
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.forward))) {

				try {
					// Forwarding keeps the card body in the static fwd; chooseSipUri then asks for
					// the target.
					fwd = sms.getBodyContent();
                    chooseSipUri();
				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.view))) {

				// Contact_View reads the card from Settings.contactdata, so it is set before the
				// activity starts.
				Settings.contactdata = sms.getBodyContent();

				Intent intent1 = new Intent(getActivity(), Contact_View.class);
				startActivity(intent1);
				dialog.cancel();
			} else if (option[arg2].contains(getResources().getString(R.string.cancel))) {

				dialog.cancel();
			} else if (option[arg2].contains(getResources().getString(R.string.resend))) {

				dialog.cancel();
				if (sms.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing()) {
                        sendMessage1((sms.getBodyContent())+"@@I#@@#N#@@#F#@@#O@@"+sms.getUnique_id());
					      Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							MessageAdapter.isAdapterReload = true;
							MessageAdapter.targetPosition = -1;

						}
					}, 100);

				}
			}

		}
	});

}



/**
 * Dialog for a location message. Fields 1 and 2 of the split body are passed on as latitude and
 * longitude.
 */
private synchronized void locationclickdialog(final SipMessage mesg) {
	Settings.clearPoplist();

	Settings.Poplist.add(getResources().getString(R.string.view_contact));
	Settings.Poplist.add(getResources().getString(R.string.delete));
	Settings.Poplist.add(getResources().getString(R.string.forward));

	if (mesg.getStatus() == 2 && mesg.isOutgoing()) {
		Settings.Poplist.add(getResources().getString(R.string.resend));
    }

	option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

	final Dialog dialog = new Dialog(getActivity());

	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);

	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
	
	Utils.setFontStyle(getActivity(), cancelbtn);

	ListView listview = (ListView) dialog.findViewById(R.id.list);
	listview.setAdapter(new ArrayAdapter(getActivity(),
			R.layout.custom_alert_textview, option));

	cancelbtn.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {

			dialog.cancel();
		}
	});

	dialog.show();

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			if (option[arg2].contains(getResources().getString(R.string.delete))) {

				editChecktxt.performClick();
				dialog.cancel();

			} else if (option[arg2].contains(getResources().getString(R.string.view))) {
				String[] arr = mesg.getBodyContent().split("@@!@!!@!@@");
                // A null sender leaves MAP_NUMBER with whatever value it held before.
                if(mesg.getFullFrom()!=null)
                {
				      // "SELF" is passed through unchanged. Otherwise the cached display name is
				      // preferred over the raw number.
				      if (mesg.getFullFrom().equalsIgnoreCase("SELF"))

					Settings.MAP_NUMBER = "SELF";
				else {
					NgnContact mapnum = NGNContacts.getNgnContact(mesg.getFullFrom());
          if (mapnum != null && mapnum.getmDisplayName() != null) {
						Settings.MAP_NUMBER = "" + mapnum.getmDisplayName();
					}else {
						Settings.MAP_NUMBER = "" + mesg.getFullFrom();
					}
				   }
				}
				// The map screen reads these static fields, so they must be set before
				// startActivity.
				Settings.Latitude1 = arr[1];
				Settings.Longitude1 = arr[2];
				Intent intent = new Intent(getActivity(), MapScreen1.class);
				startActivity(intent);
				dialog.cancel();

			}
			else if (option[arg2].contains(getResources().getString(R.string.forward))) {
				try {
					editChecktxt1.performClick();
					dialog.cancel();
				} catch (Exception e) {
				}
			}

			else if (option[arg2].contains(getResources().getString(R.string.cancel))) {

				dialog.cancel();
			}

			else if (option[arg2].contains(getResources().getString(R.string.resend))) {

				dialog.cancel();

				if (mesg.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing()) {
					sendMessage1((mesg.getBodyContent())+"@@I#@@#N#@@#F#@@#O@@"+mesg.getUnique_id());
                    Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							MessageAdapter.isAdapterReload = true;
							MessageAdapter.targetPosition = -1;

						}
					}, 100);

				}
			}

		}
	});

}

	
}
