/*
 * Shows the signed-in user's numbers as a list and offers actions on each one: forwarding,
 * release, calling, adding to contacts and the credits dial. Each server call is an AsyncTask
 * stored in the shared Settings.mAsynTask field before Utils.runonAsynTask is called, and its
 * onPostExecute clears that field. The list data lives in the static MyArray.DID_historylist,
 * which getDidlistAPI refreshes, deleteEntry and forwardAPI edit, and setAdapter copies into a
 * fresh adapter. A row tap stores its map in MyArray.CHATGROUP_INFO_DETAIL, and
 * onVisibilityChanged later pairs that map with Settings.tempnum to send a forward request.
 */
package com.velnenia.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.ConversationsListFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DID_listfragment extends SherlockFragment implements
		SipHome.ViewPagerVisibilityListener {

	/**
	 * Keys read from each number map in MyArray.DID_historylist: ID must hold an Integer, because
	 * forwardAPI and the delete dialog cast it, and the other four are read with toString, so each
	 * must be present.
	 */
	public static final String ID_KEY = "ID";
	public static final String DID_ID1 = "did_1";
	public static final String DID_ID2 = "did_2";
	public static final String FLAG_ID = "flag";
	public static final String COUNTRY_ID = "country";

	private LinearLayout mProgress;
	ListView listView;
	/**
	 * Last visibility reported by the pager; the tasks show or hide mProgress only while this is
	 * true.
	 */
	private boolean visiblity;
	Didlist_adapter didlist_adapter;
	Intent intent = null;
	TextView norecordview;
	RelativeLayout topbarlayout;
	/**
	 * When set, the back button calls this instead of the activity's onBackPressed.
	 */
	private OnQuitListener quitListener;

	public interface OnQuitListener {
		void onQuit();
	}


	public DID_listfragment() {
	}

	public void setOnQuitListener(OnQuitListener listener) {
		this.quitListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.did_list_screen, container,
				false);

		topbarlayout = (RelativeLayout) view.findViewById(R.id.lmagecontainer);
		mProgress = (LinearLayout) view.findViewById(R.id.progressbar);
		topbarlayout.setVisibility(View.VISIBLE);
		listView = (ListView) view.findViewById(R.id.list);
		norecordview = (TextView) view.findViewById(R.id.no_record);

		// The list loads here only with a network; otherwise the views keep their layout defaults
		// until the next visibility change.
		if (Utils.isNetworkAvailable(getActivity()))
			getDidlistAPI();

		SipHome.createtracker(getActivity());

		final TextView btnCancel = (TextView) view.findViewById(R.id.bk_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quitListener != null)
					quitListener.onQuit();
				else
					getActivity().onBackPressed();
			}
		});

		final TextView editC_button = (TextView) view
				.findViewById(R.id.editC_button);

		editC_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// REORDER_TO_FRONT brings an existing BuyNumbers activity forward instead of
				// stacking a second one; the shared intent field is cleared after starting.
				intent = new Intent(getActivity(), BuyNumbers.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				intent = null;
			}
		}); 

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		SipHome.trackestart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		SipHome.trackestop(getActivity());
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Stored before the checks, so tasks started below see the new value when they decide
		// whether to show progress.
		visiblity = visible;
		if (visible) {
			if (Utils.isNetworkAvailable(getActivity())) {
				// The list refresh is started before any forward request, and both tasks go
				// through Settings.mAsynTask.
				getDidlistAPI();
				// Runs only when a row was tapped earlier, which sets CHATGROUP_INFO_DETAIL, and
				// Settings.tempnum holds a non-blank number to forward to.
				if (MyArray.CHATGROUP_INFO_DETAIL != null
						&& MyArray.CHATGROUP_INFO_DETAIL.size() > 0
						&& Settings.tempnum != null
						&& Settings.tempnum.trim().length() > 0) {

					Map<String, Object> map = MyArray.CHATGROUP_INFO_DETAIL;

					if (Settings.tempnum != null
							&& Settings.tempnum.length() > 0) {
						// The row's own number and its Integer ID go to forwardAPI, which uses the
						// ID to find the row to update on success.
						String number = map.get(DID_ID1).toString();
						int id = (Integer) map.get(ID_KEY);
						forwardAPI(number, Settings.tempnum, id);
						// Both values are cleared so the same forward is not sent again on the
						// next visibility change.
						Settings.tempnum = null;
						MyArray.CHATGROUP_INFO_DETAIL = null;
					}
				}
			}
		}
		Settings.IMAGE_SET = "NO";

	}

	@Override
	public void onResume() {
		super.onResume();
		// Queries every column of every row under SipMessage.THREAD_URI, with no filter or sort
		// order, and stores the cursor in ConversationsListFragment's static field.
		ConversationsListFragment.cursorconvrsation = getActivity()
				.getContentResolver().query(SipMessage.THREAD_URI, null, null,
						null, null);
	}

	/**
	 * Passing true hides the list and shows the no-record text, false does the reverse; nothing
	 * happens before both views exist.
	 */
	void isNoRecordFound(Boolean isshow) {
		if (norecordview != null && listView != null) {
			if (isshow) {
				listView.setVisibility(View.GONE);
				norecordview.setVisibility(View.VISIBLE);
			} else {
				norecordview.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position indexes the static list directly, so it matches the row only while the
			// adapter's copy and MyArray.DID_historylist hold the same order.
			if (MyArray.DID_historylist != null) {
				final HashMap<String, Object> map = MyArray.DID_historylist
						.get(position);
				// The tapped map is kept so the forward flow in onVisibilityChanged knows which
				// number to change.
				MyArray.CHATGROUP_INFO_DETAIL = null;
				MyArray.CHATGROUP_INFO_DETAIL = map;
				final String[] option = { getResources().getString(
						R.string.add_contact),
						getResources().getString(R.string.number_to_forward),
						getResources().getString(
								R.string.gsm_call_via_iphone_dialpad),
						getResources().getString(R.string.credits),
						getResources().getString(R.string.delete) };
				// numbers still being requested get no options
				if (map != null
						&& !map.get(DID_ID1).toString()
								.equalsIgnoreCase("in process")) {
					did_alert(option, map);
				}

			}

		}
	};

	/**
	 * Builds a cancelable, untitled dialog whose rows are the option strings in array order; a tap
	 * is dispatched by comparing the row text, ignoring case, with each option's resource string.
	 */
	public void did_alert(final String[] option,
			final HashMap<String, Object> map) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		final Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		final ListView listview = (ListView) dialog.findViewById(R.id.list);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.custom_alert_textview, option));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (option[position].equalsIgnoreCase(getActivity().getString(
						R.string.number_to_forward))) {
					try {
						// Marks the contact picker as opened for a number, so the picked number
						// can come back as the forward target.
						Settings.modecontact = "DID";
						intent = new Intent(getActivity(),
								ContactsAllDialog.class);
						startActivity(intent);
						intent = null;
					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}
				} else if (option[position].equalsIgnoreCase(getActivity()
						.getString(R.string.delete))) {
					try {
						alertDelete(map);
					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}
				} else if (option[position].equalsIgnoreCase(getActivity()
						.getString(R.string.add_contact))) {
					try {
						Utils.addOrEditContact(getActivity(), map.get(DID_ID1)
								.toString().trim());
					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}
				} else if (option[position].equalsIgnoreCase(getActivity()
						.getString(R.string.gsm_call_via_iphone_dialpad))) {
					// The credits branch never cancels the dialog, and the call branch cancels it
					// only when the call fails, so otherwise it stays open.
					try {
						// Example: a normalized number of 12345 becomes the URI tel:12345, which
						// ACTION_CALL dials at once; any failure shows the exception text as a
						// toast.
						String temp = Utils.getNormalizedNumber(map
								.get(DID_ID1).toString().trim());
						temp = "tel:" + temp.trim();
						Intent callIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse(temp));
						getActivity().startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(getActivity(), e.toString(),
								Toast.LENGTH_LONG).show();
						dialog.cancel();
					}
				} else if (option[position].equalsIgnoreCase(getActivity()
						.getString(R.string.credits))) {
					try {
						try {
							// If the check returns the text call, the number is dialed with a
							// leading star; for 12345 that is *12345. Any other return value is
							// shown as the dialog message.
							String call = Utils
									.CheckCallSettings(getActivity());
							if (call.equalsIgnoreCase("call")) {
								String temp = "*"
										+ map.get(DID_ID1).toString().trim();
								Utils.CallSet(temp, getActivity(), 0);
							} else {
								Utils.showOkDialog(call, getActivity());
							}
						} catch (Exception e) {
						}
					} catch (Throwable e) {
						throw e;
					}
				}
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	// ====================== Alert Dialog ====================
	void alertDelete(final HashMap<String, Object> map) {
		// Confirmation dialog for releasing a number: the image is hidden, the cancel button is
		// shown, and the text asks to confirm the delete.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		final TextView view = (TextView) dialog.findViewById(R.id.title);
		final TextView textView = (TextView) dialog.findViewById(R.id.desc);
		final Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		final Button buttoncancel = (Button) dialog
				.findViewById(R.id.buttonCancel);
		final ImageView img = (ImageView) dialog.findViewById(R.id.imageView);
		img.setVisibility(View.GONE);
		buttoncancel.setVisibility(View.VISIBLE);
		textView.setText(R.string.delete_did_number);
		Utils.setFontStyle(getActivity(), buttonok);
		Utils.setFontStyle(getActivity(), buttoncancel);
		buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With no network only the error message shows; the dialog closes in the
					// finally block either way, even if reading the map throws.
					if (Utils.isNetworkAvailable(getActivity())) {
						String number = map.get(DID_ID1).toString();
						int id = (Integer) map.get(ID_KEY);
						deleteEntry(number, map);
					} else
						Utils.showInternetErrorMessage(getActivity());
				} catch (Exception e) {

				} finally {
					dialog.cancel();
				}
			}
		});
		buttoncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		dialog.show();
	}

	/**
	 * Sends a release request for one number and, on success, removes its map from the shared list
	 * and rebuilds the view.
	 */
	public void deleteEntry(final String number,
			final HashMap<String, Object> map) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				// Start Progress Bar
				if (visiblity)
					mProgress.setVisibility(View.VISIBLE);
			}

			protected String doInBackground(String... params) {
				String result = null;
				Map<String, Object> nameValuePairs = new HashMap<String, Object>();

				try {
					// The key is derived from the number itself, unlike the other two requests,
					// which use Encrypkey.myProfileinfoKey.
					nameValuePairs.put("key",
							Encrypkey.Status_EncryKey(number));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("did_number", number);

					Utils.e("", "forwaord number  " + number);
					result = Utils
							.RunAPI(
									"https://www.service.example/API-JSON/did_release.php",
									nameValuePairs);
					Utils.e("", "URL_DID_RELEASE response " + result);
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					Utils.e("", "resutl comes " + result);
					// The raw response goes through JsonHelper.setUpdateProfile first, and its
					// return value is split on @@: part 0 is the message, part 1 the status.
					// Example: Removed@@1 gives the toast Removed, while any other status shows
					// part 0 in an OK dialog.
					result = JsonHelper.setUpdateProfile(result,
							getActivity());
					String[] arrres = result != null ? result.split("@@") : null;
					Utils.e("", "resutl comes nxt " + result);
					if (result != null) {
						if (arrres[1].equalsIgnoreCase("1")) {
							// HashMap equality compares contents, so the first map in the list
							// with equal entries is the one removed.
							if (MyArray.DID_historylist.contains(map))
								MyArray.DID_historylist.remove(map);
							setAdapter();
							result = arrres[0];
							Toast.makeText(getActivity(), result,
									Toast.LENGTH_LONG).show();

						} else
							Utils.showOkDialog(arrres[0], getActivity());
					} else
						Utils.showInternetErrorMessage(getActivity());
				} catch (Exception e) {
				} finally {
					// Stop Progress Dialog
					if (visiblity)
						mProgress.setVisibility(View.GONE);
					// Clearing the shared field here marks the task as finished.
					Settings.mAsynTask = null;
				}
			}
		};

		// The task only starts with a network; otherwise the error message shows and the built
		// task is not started here.
		if (Utils.isNetworkAvailable(getActivity()))
			Utils.runonAsynTask();
		else
			Utils.showInternetErrorMessage(getActivity());
	}

	/**
	 * Rebuilds the adapter from a snapshot of the shared list, but only while the fragment is
	 * visible; a null list or a hidden fragment shows the no-record text instead.
	 */
	void setAdapter() {
		if (MyArray.DID_historylist != null && isVisible()) {
			if (didlist_adapter != null) {
				didlist_adapter = null;
			}
			// An empty list hides the ListView and shows the no-record text, while the adapter is
			// still built from the empty copy.
			if (MyArray.DID_historylist.size() == 0)
				isNoRecordFound(true);
			else
				isNoRecordFound(false);

			// A copy: the next list request refills MyArray.DID_historylist on its worker thread.
			didlist_adapter = new Didlist_adapter(getActivity(),
					new ArrayList<HashMap<String, Object>>(MyArray.DID_historylist));

			if (listView != null) {
				listView.setAdapter(didlist_adapter);
			}
			listView.setOnItemClickListener(clickListener);
		} else {
			isNoRecordFound(true);
		}
	}

	/**
	 * Sends forwardnumber as the forward target for number; on success, the row whose ID equals id
	 * gets forwardnumber stored under DID_ID2.
	 */
	void forwardAPI(final String number, final String forwardnumber,
			final int id) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				// Start Progress Bar
				if (visiblity)
					mProgress.setVisibility(View.VISIBLE);
			}

			protected String doInBackground(String... params) {
				String result = null;
				Map<String, Object> nameValuePairs = new HashMap<String, Object>();

				try {
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("number", forwardnumber);
					nameValuePairs.put("did_number", number);

					Utils.e("", "forwaord number  " + number + " -> " + forwardnumber);
					result = Utils
							.RunAPI(
									"https://www.service.example/API-JSON/forwarding_number.php",
									nameValuePairs);
					Utils.e("", "forwaord number response " + result);
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					Utils.e("", "resutl comes " + result);
					result = JsonHelper.setUpdateProfile(result,
							getActivity());
					String[] arrres = result != null ? result.split("@@") : null;
					Utils.e("", "resutl comes nxt " + result);
					if (result != null) {
						// Uses the same @@ split as deleteEntry, where part 1 equal to 1 means
						// success.
						if (arrres[1].equalsIgnoreCase("1")) {
							Utils.e("", "Your forwarding number successfully"
									+ MyArray.DID_historylist.size());
							if (MyArray.DID_historylist != null) {
								for (HashMap<String, Object> hm : MyArray.DID_historylist) {
									// The cast needs an Integer under ID; any other type throws,
									// and the catch below swallows it, leaving the list unchanged.
									int mid = (Integer) hm.get(ID_KEY);
									Utils.e("", "" + mid + "--" + id
											+ "Your forwarding number successfully"
											+ hm + (id == mid));

									// Example: with id 7, only the first map whose ID is 7
									// changes; its did_2 becomes the forward number, so its row
									// shows that number instead of the edit icon.
									if (id == mid) {
										hm.put(DID_ID2, forwardnumber);
										MyArray.DID_historylist.set(
												MyArray.DID_historylist.indexOf(hm), hm);
										// The loop stops right after the change, so the list is
										// not iterated further after it was touched.
										break;
									}
								}
								setAdapter();
							}
							result = arrres[0];
							Toast.makeText(getActivity(), result,
									Toast.LENGTH_LONG).show();

						} else
							Utils.showOkDialog(arrres[0], getActivity());
					} else
						Utils.showInternetErrorMessage(getActivity());
				}

				catch (Exception e) {
				} finally {
					// Stop Progress Dialog
					if (visiblity)
						mProgress.setVisibility(View.GONE);
					Settings.mAsynTask = null;
				}
			}
		};

		if (Utils.isNetworkAvailable(getActivity()))
			Utils.runonAsynTask();
		else
			Utils.showInternetErrorMessage(getActivity());
	}

	// ======== History Listing API Call ========
	void getDidlistAPI() {
		// Fetches the number list with the profile key and credentials;
		// JsonHelper.getDIDHistorylist parses the response and, on success, returns non-null.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (visiblity)
					mProgress.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String response = null;

				Map<String, Object> nameValuePairs = new HashMap<String, Object>();

				try {
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);

					// Starting APIs Calling..

					String result = Utils
							.RunAPI(
									"https://www.service.example/API-JSON/did_history.php",
									nameValuePairs);
					Utils.e("", "result of history --- " + result);
					response = JsonHelper.getDIDHistorylist(result);
				} catch (Exception e) {
					// Network or parse errors give null, so onPostExecute keeps the old adapter.
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// Unlike the other two tasks, this hides progress whether or not the fragment is
				// visible.
				mProgress.setVisibility(View.GONE);
				super.onPostExecute(result);
				if (result != null)
					setAdapter();

				Settings.mAsynTask = null;
			}
		};

		Utils.runonAsynTask();
	}

	/**
	 * The adapter holds the passed list itself, a copy of MyArray.DID_historylist, so changes to
	 * that show after a rebuild. getItemId is always 0.
	 */
	class Didlist_adapter extends BaseAdapter {
		final Context context;
		final List<HashMap<String, Object>> Alist;
		final LayoutInflater inflater;

		public Didlist_adapter(Context context,
				List<HashMap<String, Object>> list) {
			super();
			this.context = context;
			this.Alist = list;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {

			return Alist.size();
		}

		@Override
		public Object getItem(int position) {
			return Alist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list supplies one, and inflates the item layout
			// only when none is given.
			View view = convertView;
			if (view == null)
				view = inflater.inflate(R.layout.sms_listing_item, null);

			ImageView flagview = (ImageView) view.findViewById(R.id.event);
			TextView titleview = (TextView) view.findViewById(R.id.text_view);
			TextView belowtitleview = (TextView) view
					.findViewById(R.id.text_date_view);
			TextView righttitleview = (TextView) view
					.findViewById(R.id.duration);

			Utils.setFontStyle(context, titleview);
			Utils.setFontStyle(context, belowtitleview);
			Utils.setFontStyle(context, righttitleview);

			final HashMap<String, Object> hmap = Alist.get(position);
			// The flag text is lowercased and becomes a drawable name; example: flag DO becomes
			// do, then d0, which is looked up as drawable/d0.
			String flagStr = hmap.get(FLAG_ID).toString().toLowerCase();
			final String countryname = hmap.get(COUNTRY_ID).toString();
			final String did1 = hmap.get(DID_ID1).toString().trim();
			String did2 = hmap.get(DID_ID2).toString().trim();
			if (flagStr.contains("do"))
				flagStr = flagStr.replace("do", "d0").trim();
				
			titleview.setText(countryname);
			belowtitleview.setText(did1);
			if (did2 != null) {

				// Rows whose number is still "in process" show the requested text and no icon.
				if (did1.toString().equalsIgnoreCase("in process")) {
					righttitleview.setText(getResources().getString(
							R.string.requested));
					righttitleview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					
				} else {
					// A blank forward number, or the text No, shows the edit icon and no text; any
					// other value is shown as the current forward number.
					if (did2.trim().length() == 0
							|| did2.trim().equalsIgnoreCase("No")) {
						righttitleview
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.edit,0, 0, 0);
						righttitleview.setText("");
					} else {
						righttitleview.setText(did2);
						righttitleview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						
					}
				}
			}
			titleview.setTextColor(Color.WHITE);
			belowtitleview.setTextColor(Color.parseColor("#0c90d0"));
			righttitleview.setTextColor(Color.parseColor("#31ee97"));

			// getIdentifier returns 0 when no drawable has that name, so setImageResource gets 0
			// for unknown flags.
			int img = context.getResources().getIdentifier(
					context.getPackageName() + ":drawable/"
							+ flagStr.toString().toLowerCase(), null, null);
			flagview.setImageResource(img);
			view.setBackgroundColor(Color.parseColor("#414952"));

			return view;
		}

	}
}
