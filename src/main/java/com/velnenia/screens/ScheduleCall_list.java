/*
 * Lists scheduled conference calls: each onStart posts the stored credentials to the
 * conference_list endpoint, and on "success" binds a MyListAdapter to the shared
 * MyArray.schdulehistorylist. A long press stores the row's UNIQUE code in UniqueStr and opens a
 * confirm dialog. Its OK button posts that code to the delete endpoint through the three-argument
 * getScheduleCallList, and a reply flagged 1 or 2 removes the entry locally and rebinds. Tapping a
 * row opens ScheduleCall_listDetail with the row's fields. Rows naming a .jpg missing locally
 * start a DownloadTask. Both requests use the static Settings.mAsynTask slot.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * This class is used to show the list of schedule for conference call.
 * 
 */
public class ScheduleCall_list extends Activity {
	/**
	 * These are the keys of each schedule map in MyArray.schdulehistorylist. The adapter, the row
	 * click handler and the long-press handler read entries through them, and deletelistitem
	 * matches on the literal "UNIQUE", which equals UNIQUE_KEY.
	 */
	public static final String UNIQUE_KEY = "UNIQUE";
	public static final String DATE_KEY = "Date";
	public static final String TIME_KEY = "Time";
	public static final String FORMAT_DATEKEY = "FORMAT_DATEKEY";
	public static final String FORMAT_TIMEKEY = "FORMAT_TIMEKEY";
	public static final String FORMAT_Name = "Name";
	public static final String FORMAT_IPATH = "ConfImage";
	public static final String FORMAT_IPATH_SHOW = "ConfImageShow";

	// Ui view.
	TextView bckbtn, pageheadrview, addbtn;
	ProgressBar progressBar;
	ProgressDialog dialog;
	DownloadTask downloadTask;
	// Array Global.
	List<String> numberlist = null;
	Context context = this;
	/**
	 * Holds the UNIQUE code of the last long-pressed row. The long-click listener writes it, and
	 * the delete dialog's OK button reads it when building the request.
	 */
	String UniqueStr = null;

	// ListView.
	ListView listView;
	/**
	 * Set to true when the delete dialog opens and back to false when either of its buttons is
	 * pressed.
	 */
	boolean ispressLong = false;
	Handler handler = null;

	// Local Array.
	List<String> checkList = null;
	List<String> checkname = null;
	SimpleAdapter simpleAdapter;
	MyListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recent_list_screen);

		init();

		listener();
	}

	/**
	 * This method is used to initialize view.
	 */
	void init() {

		pageheadrview = (TextView) findViewById(R.id.info);
		bckbtn = (TextView) findViewById(R.id.bk_button);
		listView = (ListView) findViewById(android.R.id.list);
		addbtn = (TextView) findViewById(R.id.editC_button);
		pageheadrview.setText(R.string.schedule_calls_listing);

		progressBar = (ProgressBar) findViewById(R.id.Progress);
		addbtn.setVisibility(View.INVISIBLE);
		listView.setOnItemLongClickListener(longClickListener);
	}

	void listener() {
		bckbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
	}

	/**
	 * Set Adapter to Listview
	 */
	void setAdapter() {
		// Each call builds a new adapter over the shared list, so after deletelistitem edits the
		// list the view is rebound rather than notified. A null list shows a "No Record Found"
		// dialog instead.
		if (MyArray.schdulehistorylist != null) {
			listAdapter = new MyListAdapter(this, MyArray.schdulehistorylist);
			listView.setAdapter(listAdapter);
		} else {

			Utils.showOkDialog("No Record Found", context);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		getScheduleCallList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared static list is cleared on destroy as well as on back, so a reopened screen
		// does not start from an earlier list.
		MyArray.schdulehistorylist = null;
	}

	@Override
	public void onBackPressed() {

		MyArray.schdulehistorylist = null;
		finish();
	}

	OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			if (MyArray.schdulehistorylist != null) {
				HashMap<String, Object> hmap = MyArray.schdulehistorylist
						.get(position);
				// The position indexes the shared list directly, which matches the rows because
				// the adapter is built over that same list. Returning false reports the long press
				// as not consumed.
				UniqueStr = hmap.get(UNIQUE_KEY).toString();
				deleteScheduleDialog();

			}
			return false;
		}
	};

	/**
	 * Prompt the dialog before delete schedule
	 */
	void deleteScheduleDialog() {
		ispressLong = true;
		// This local Dialog shadows the dialog field, so the field cleanup in onPostExecute does
		// not touch it. Only its own buttons close it.
		final Dialog dialog = new Dialog(ScheduleCall_list.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		ImageView imageview = (ImageView) dialog.findViewById(R.id.imageView);
		imageview.setVisibility(View.GONE);
		buttoncancel.setVisibility(View.VISIBLE);
		desc.setText(R.string.do_want_to_delete_schudule);
		Utils.setFontStyle(ScheduleCall_list.this, buttonok);
		Utils.setFontStyle(ScheduleCall_list.this, buttoncancel);

		buttonok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The request carries the stored UniqueStr with phone set to All. The dialog is
				// closed in finally whether or not building the request throws.
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				try {

					hmap.put("key", Encrypkey.myProfileinfoKey());
					hmap.put("username", Settings.SIP_USER_ID);
					hmap.put("passwd", Settings.PASSWORD);
					hmap.put("uniquecode", UniqueStr);
					hmap.put("phone", "All");

					getScheduleCallList("https://www.voip-provider.example/API-JSON/conference_number_delete.php",
							hmap, UniqueStr);

				} catch (Exception e) {
				} finally {
					ispressLong = false;
					dialog.cancel();
				}
			}
		});

		buttoncancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ispressLong = false;
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Delete the perticular item from list .
	 */
	@SuppressWarnings("unchecked")
	void deletelistitem(String unique) {
		if (MyArray.schdulehistorylist != null) {
			// Rebuilds the list without every entry whose UNIQUE value equals the code, ignoring
			// case: for entries A, B, C and code "b" it keeps A and C. The shared list object is
			// cleared and refilled in place in finally, so if reading an entry throws, only the
			// entries collected before that point remain.
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try {
				Iterator<HashMap<String, Object>> Itr = MyArray.schdulehistorylist
						.iterator();

				while (Itr.hasNext()) {
					HashMap<String, Object> hmap = Itr.next();

					String num = hmap.get("UNIQUE").toString();
					if (!unique.equalsIgnoreCase(num)) {
						list.add(hmap);
					}
				}
			} catch (Exception e) {
			} finally {
				MyArray.schdulehistorylist.clear();
				MyArray.schdulehistorylist.addAll(list);
				setAdapter();

			}
		}

	}

	/**
	 * Get Conference List from server.
	 */
	void getScheduleCallList() {

		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... params) {
				String mresponseStr = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();

					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					mresponseStr = Utils.RunAPI(
							"https://www.voip-provider.example/API-JSON/conference_list.php",
							nameValuePairs);

				} catch (Exception e) {
					mresponseStr = null;
				}
				return mresponseStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					String mResultString = JsonHelper.ConferenceCall_list(
							result, context);
					if (mResultString != null) {
						// The parsed text must equal "success", ignoring case. Any other non-null
						// text is shown in a dialog, and exceptions are only logged.
						if (mResultString.equalsIgnoreCase("success")) {
							setAdapter();
						} else {

							Utils.showOkDialog(mResultString,
									ScheduleCall_list.this);
						}
					}
				} catch (Exception e) {
					Utils.e("Exception", "" + e);
					e.printStackTrace();
				} finally {
					// Runs after every outcome: the progress bar stops, any progress dialog is
					// closed and the shared task slot is reset.
					Utils.stopProgressBar(progressBar);
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}
					Settings.mAsynTask = null;
				}
			}
		};
		if (Utils.isNetworkAvailable(ScheduleCall_list.this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(ScheduleCall_list.this);
		}
	}

	/**
	 * Delete the schedule from server.
	 */
	void getScheduleCallList(final String API,
			final Map<String, Object> nameValuePairs, final String uniqueId) {

		// Follows the same lifecycle as the list request, but the caller supplies the endpoint and
		// parameters, and uniqueId is captured for the local removal on success.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... params) {
				String mresponseStr = null;
				try {

					// An exception here leaves mresponseStr null for onPostExecute.
					mresponseStr = Utils.RunAPI(API, nameValuePairs);

				} catch (Exception e) {

				}
				return mresponseStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					String mMutipart = JsonHelper.setUpdateProfile(result,
							ScheduleCall_list.this);

					if (mMutipart != null) {
						// The parsed reply is a message and a status joined by "@@". For example,
						// "Deleted@@1" splits into ["Deleted", "1"], so the message is toasted and
						// the entry removed. Status 2 is handled the same way. Any other status,
						// or text without "@@", shows all[0] in a dialog, and a null parse result
						// shows the internet error message.
						String[] all = mMutipart.split("@@");
						if (all.length > 1 && all[1].equalsIgnoreCase("1")) {

							Utils.toast(all[0], ScheduleCall_list.this);

							deletelistitem(uniqueId);
						} else {
							if (all.length > 1 && (all[1]).equalsIgnoreCase("2")) {
								Utils.toast(all[0], ScheduleCall_list.this);
								deletelistitem(uniqueId);
							} else {
								Utils.showOkDialog(all[0],
										ScheduleCall_list.this);
							}
						}
					} else {
						Utils.showInternetErrorMessage(ScheduleCall_list.this);
					}
				} catch (Exception e) {

				} finally {
					Utils.stopProgressBar(progressBar);
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}
					Settings.mAsynTask = null;
				}
			}
		};
		if (Utils.isNetworkAvailable(ScheduleCall_list.this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(ScheduleCall_list.this);
		}
	}

	/**
	 * Adapter for the scheduled conference call list.
	 */
	public class MyListAdapter extends BaseAdapter {

		final Context context;
		/**
		 * This is the list passed in, not a copy, so addItem and the in-place edits in
		 * deletelistitem change what the adapter reports.
		 */
		final List<HashMap<String, Object>> Alist;
		final LayoutInflater inflater;

		public MyListAdapter(Context mcontext,
				List<HashMap<String, Object>> map) {
			context = mcontext;
			Alist = map;
			inflater = LayoutInflater.from(context);

			Utils.e("", "-- Alist size ::: --" + Alist.size());
			Utils.e("", "-- Alist   ::: --" + Alist);
		}

		public void addItem(HashMap<String, Object> hmap) {

			if (Alist != null) {
				Alist.add(hmap);
			}
		}

		@Override
		public int getCount() {

			// Calls size() on the list, so a null list would throw here; setAdapter only builds
			// the adapter for a non-null list.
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

			final ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder kept as the
			// row's tag. Recycled rows reuse it, so the click listener below is attached only once
			// per inflated row.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.schedule_call_list_item,
						null);
				holder = new ViewHolder();
				// layout
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.nameschedule = (TextView) convertView
						.findViewById(R.id.nameschedule);
				holder.relItem = (RelativeLayout) convertView.findViewById(R.id.topview);
				holder.image = (ImageView) convertView.findViewById(R.id.avtarimage);

				// open the schedule detail on item click
				holder.relItem.setOnClickListener(new OnClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {

						RelativeLayout l = (RelativeLayout) v;

						// Get Map using layout
						HashMap<String, Object> map = (HashMap<String, Object>) l
								.getTag();

						// Every key read here must hold a non-null value, since toString is called
						// on each. The values go to ScheduleCall_listDetail under the extras
						// Unique, time, date, fdate, ftime, imagePath and namesch.
						String uniqueid = map.get(UNIQUE_KEY).toString();
						String date = map.get(DATE_KEY).toString();
						String time = map.get(TIME_KEY).toString();
						String formantdate = map.get(FORMAT_DATEKEY).toString();
						String formattime = map.get(FORMAT_TIMEKEY).toString();
						String imagePath = map.get(FORMAT_IPATH).toString();
						String namesch = map.get(FORMAT_Name).toString();
						Utils.e("", "uniqui id " + uniqueid);
						Intent in = new Intent(context,
								ScheduleCall_listDetail.class);
						in.putExtra("Unique", uniqueid);
						in.putExtra("time", time);
						in.putExtra("date", date);
						in.putExtra("fdate", formantdate);
						in.putExtra("ftime", formattime);
						in.putExtra("imagePath", imagePath);
						in.putExtra("namesch", namesch);
						context.startActivity(in);

					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Setting all values in listview

			HashMap<String, Object> map = Alist.get(position);

			holder.date.setText(map.get(FORMAT_DATEKEY).toString());
			holder.time.setText(map.get(FORMAT_TIMEKEY).toString());
			// An empty name hides the name view entirely. Visibility is set in both branches
			// because a recycled row may carry the other state.
			if (map.get(FORMAT_Name).toString().equals(""))
				holder.nameschedule.setVisibility(View.GONE);
			else {
				holder.nameschedule.setVisibility(View.VISIBLE);
				holder.nameschedule.setText(map.get(FORMAT_Name).toString());
			}

			// Only paths containing .jpg are treated as images. The file name is the last slash
			// segment, so a path ending in "uploads/x/pic.jpg" gives "pic.jpg". If that file is
			// absent from Utils.getFolderPath(), a download starts, and the image is still
			// displayed from the path Utils.getschedulepath derives. Paths containing "null" skip
			// the download check.
			if (map.get(FORMAT_IPATH).toString().contains(".jpg")) {

				String abc = map.get(FORMAT_IPATH).toString();

				if (!abc.contains("null")) {
					if (abc.contains("/")) {
						String[] bits = abc.split("/");
						int lastIndex = bits.length;
						String filename = bits[lastIndex - 1];

						File storagePath = new File(
								Utils.getFolderPath());
						File myFile = new File(storagePath, filename);
						if (!myFile.exists())
							downloadFile(abc);
					}

				}

				String path = Utils.getschedulepath(map.get(FORMAT_IPATH)
						.toString());

				Utils.displayImage(path, holder.image, context);

			} else {
				// Any other path shows the default avatar, which also replaces an image left
				// behind by a recycled row.
				holder.image
						.setImageResource(R.drawable.avatar_1_old);
			}

			// Set on every bind so the click handler reads this row's current map.
			holder.relItem.setTag(map);

			return convertView;

		}

		private class ViewHolder {
			TextView date, time, nameschedule;
			ImageView image;
			RelativeLayout relItem;
		}
	}

	void downloadFile(String path) {

		new File(path);

		try {
			DownloadTask task = new DownloadTask(context);
			// Only the latest task is kept: each new download overwrites the field, and a finished
			// task sets it to null.
			downloadTask = task;

			// From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so
			// the thread pool executor lets several image downloads run in parallel. Older
			// versions use execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
			} else {
				task.execute(path);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Downloads a schedule image and saves it locally.
	 * 
	 */
	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		Context mContext = null;

		// constructor to set context
		public DownloadTask(Context mContext) {

			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@SuppressWarnings("deprecation")
		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap mBitmap = null;
			String url = params[0];

			new HttpPost(url);
			HttpURLConnection con = null;
			InputStream inputStrem = null;
			try {
				URL fileUrl = new URL(url);
				con = (HttpURLConnection) fileUrl
						.openConnection();
				inputStrem = con.getInputStream();
				// The response body is decoded straight into a Bitmap. A body that is not a
				// decodable image gives null, and nothing is saved.
				mBitmap = BitmapFactory.decodeStream(inputStrem);

				if (mBitmap != null) {
					// The text after "thumbnails/" or "uploads/" becomes the local file name, so
					// "host/uploads/x/pic.jpg" gives "x/pic.jpg". A URL containing both markers is
					// saved through both helpers. An uploads image also becomes
					// Settings.Schdule_PIC before Utils.setSchdulePic is called.
					if (url.contains("thumbnails/")) {
						String[] filepath1 = url.split("thumbnails/");

						if (staysInFolder(filepath1[1].trim())) {
							SipChatManage.saveImage1(mBitmap,
									filepath1[1].trim());
						}

					}
					if (url.contains("uploads/")) {
						String[] filepath = url.split("uploads/");
						if (staysInFolder(filepath[1].trim())) {
							SipChatManage.saveImage2(mBitmap,
									filepath[1].trim());
							Settings.Schdule_PIC = filepath[1].trim();

							Utils.setSchdulePic(context);
						}
					}

				}

			} catch (IOException e) {
				// Only IOException is caught, and the finally block runs before the null is
				// returned.
				e.printStackTrace();
				return null;

			} finally {
				// Runs after success and after an IOException alike. It closes the stream and
				// connection, clears the downloadTask field and calls SipChatManage.loadFolder.
				Utils.closeQuietly(inputStrem);
				if (con != null) {
					con.disconnect();
				}

				downloadTask = null;
				SipChatManage.loadFolder();

			}
			return mBitmap;
		}

		private boolean staysInFolder(String name) {
			// Accepts only a relative name. It rejects an empty name, a name starting with / or \,
			// and any name with a ".." segment after splitting on either separator. So
			// "x/../pic.jpg" is rejected, while "x/pic.jpg" and "a..b.jpg" pass.
			if (name.length() == 0 || name.startsWith("/")
					|| name.startsWith("\\")) {
				return false;
			}
			for (String part : name.split("[/\\\\]")) {
				if (part.equals("..")) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Bitmap result) {

		}

	}
}
