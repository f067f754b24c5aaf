/*
 * Gathers the static helpers the screens share, most of them reading or writing static fields of
 * Settings rather than returning values. The constructor stores an application context that most
 * helpers fall back to through appContext(); stored state lives in one private preferences file
 * and is copied to and from Settings. Calls and chat messages go through the bound SIP service:
 * each request is wrapped as a SipAction, queued until the binding connects, and then run. A media
 * message is first stored locally, then uploaded by UploadTask, and only after a successful upload
 * is its body updated with size and duration and sent over SIP.
 */
package com.velnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings.Secure;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfileState;
import com.velnenia.db.query.DB_Countrylist;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.screens.SMSActivity;
import com.velnenia.service.SipService;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.json.JsonHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by every screen: backend requests, stored state, dialogs, fonts, phone numbers,
 * media paths, navigation, and calls and messages through the SIP service.
 */
public class Utils {

	private static final String TAG = "Utils";

	/** Application context, stored by the constructor. */
	public static Context context;

	/** Placeholder pictures of call-log rows. */
	public static int[] avatar = { R.drawable.avatar_1, R.drawable.avatar_1_old };

	/** Preferences file holding the account, profile and caches. */
	private static final String PREFS = "velnenia_prefs";
	/**
	 * Asset path read by getfontStyle, which loads it at most once per process unless a context is
	 * missing.
	 */
	private static final String FONT = "fonts/Rubik-Regular.ttf";
	/**
	 * Endpoint that postMedia sends every multipart upload to.
	 */
	private static final String UPLOAD_URL = "https://media.example/API-JSON/uploads_new.php";

	/**
	 * Cached app font; a failed load caches Typeface.DEFAULT, so the asset is not tried again.
	 */
	private static Typeface typeface;
	/**
	 * Cached media folder; set only once a base directory is found, so the storage fallback in
	 * getFolderPath is never cached.
	 */
	private static String folderPath;
	/**
	 * Built lazily by pictureOptions() and shared by every displayImage call.
	 */
	private static DisplayImageOptions pictureOptions;
	/**
	 * The one listener getLocation registers; getLocation removes any earlier one first, so at
	 * most one is kept here.
	 */
	private static LocationListener locationListener;

	/**
	 * A null context leaves the static context as it was, so an earlier instance's context keeps
	 * serving the helpers.
	 */
	public Utils(Context ctx) {
		if (ctx == null) {
			return;
		}
		// The application context is preferred so the static field does not keep an Activity
		// alive; the given context is used only when it has none.
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
		// A missing string or a call_option array shorter than three entries throws here and is
		// swallowed; the context is already stored by then.
		try {
			// The first call option names the free call in the app's language.
			Settings.call_option[0] = ctx.getString(R.string.free_call_to) + " Velnenia";
			// Entry 1 of call_option is left untouched.
			Settings.call_option[2] = ctx.getString(R.string.cancel);
		} catch (Exception e) {
		}
	}

	/**
	 * Falls back to Global.getAppContext() when no Utils was constructed; it can still be null,
	 * and the callers that check for null then do nothing.
	 */
	private static Context appContext() {
		return context != null ? context : Global.getAppContext();
	}

	// ------------------------------------------------------------------ logging

	public static void e(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", since Log refuses a null
		// message.
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Logs at error level exactly as e() does.
	 */
	public static void le(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Logs at error level exactly as e() does.
	 */
	public static void ge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Info level; a null message is logged as "null".
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	// ------------------------------------------------------------------ backend

	/**
	 * POSTs the map as form fields (a null value is sent empty) and returns the response body, or
	 * null when the request fails or the server answers with an error status.
	 */
	public static String RunAPI(String url, Map<String, Object> params) {
		// Stays null until the connection opens, so the finally block only disconnects a
		// connection that exists.
		HttpURLConnection conn = null;
		try {
			// Builds key=value pairs joined by '&' in the map's iteration order; {"a":"x
			// y","b":null} gives "a=x+y&b=", since URLEncoder writes a space as '+'.
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					if (entry.getValue() != null) {
						form.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
					}
				}
			}
			// URL-encoded text is plain ASCII, and the fixed streaming length set below must equal
			// exactly the bytes written, so the length is taken from this array.
			byte[] data = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect wait over 30 s or a read wait over 60 s throws and ends in the catch,
			// which returns null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends Content-Length up front and streams the body without buffering it; writing
			// more or fewer bytes than this count throws.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Reading the status is what sends the request and waits for the reply.
			int code = conn.getResponseCode();
			// Only 2xx counts as success; a 3xx that is not followed automatically also returns
			// null.
			if (code < 200 || code >= 300) {
				e(TAG, "RunAPI " + url + " status " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream; with a 4096-byte buffer it never returns
			// 0, so the > 0 test ends only there.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (Exception ex) {
			e(TAG, "RunAPI " + url + " failed: " + ex);
			return null;
		} finally {
			// Runs on every path, including the early null return for a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The text of a legacy reply: the ResponseText of a JSON envelope, or the body itself when it
	 * is not JSON.
	 */
	public static String getLoginJson(String result) {
		// A null from a failed RunAPI passes straight through.
		if (result == null) {
			return null;
		}
		try {
			// getString throws when the body is not a JSON object or lacks the key; both cases
			// land in the catch, which returns the raw body trimmed, so " OK\n" gives "OK".
			return new JSONObject(result).getString(JsonHelper.Response_Text);
		} catch (Exception ex) {
			return result.trim();
		}
	}

	/** Starts the task parked in Settings.mAsynTask. */
	public static void runonAsynTask() {
		// Read once so the same task object is both checked and started.
		AsyncTask<String, Void, String> task = Settings.mAsynTask;
		if (task == null) {
			return;
		}
		try {
			// The thread pool lets the task run alongside other tasks; an AsyncTask can run only
			// once, so a second start of the same object throws IllegalStateException, which is
			// logged.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (IllegalStateException ex) {
			e(TAG, "task already started: " + ex.getMessage());
		}
	}

	/** Same as runonAsynTask(). */
	public static void runmAsyncTask() {
		runonAsynTask();
	}

	// ------------------------------------------------------------------ stored state

	private static SharedPreferences prefs(Context ctx) {
		// A null context falls back to the application context; when both are missing this returns
		// null and the helpers below return their defaults or write nothing.
		Context c = ctx != null ? ctx : appContext();
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(Context ctx, String key, String def) {
		SharedPreferences p = prefs(ctx);
		return p == null ? def : p.getString(key, def);
	}

	private static void putString(Context ctx, String key, String value) {
		SharedPreferences p = prefs(ctx);
		if (p != null) {
			// commit writes to disk synchronously, so the value is stored before the caller goes
			// on.
			p.edit().putString(key, value).commit();
		}
	}

	private static boolean getBoolean(Context ctx, String key) {
		SharedPreferences p = prefs(ctx);
		// false both when the key is absent and when no preferences are available.
		return p != null && p.getBoolean(key, false);
	}

	private static void putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences p = prefs(ctx);
		if (p != null) {
			p.edit().putBoolean(key, value).commit();
		}
	}

	/**
	 * Loads the stored account and its profile picture into Settings. Returns false, leaving
	 * Settings as it is, when no account is stored.
	 */
	public static boolean getLoginCredentials(Context ctx) {
		String sipId = getString(ctx, "sip_user_id", null);
		// A blank id counts as no account, so Settings keeps its previous values.
		if (sipId == null || sipId.trim().length() == 0) {
			return false;
		}
		Settings.SIP_USER_ID = sipId;
		Settings.USER_NAME = getString(ctx, "user_name", "");
		Settings.SIP_USER_PASSWORD = getString(ctx, "sip_password", "");
		// PASSWORD mirrors the SIP password.
		Settings.PASSWORD = Settings.SIP_USER_PASSWORD;
		// The text "null" when no picture is stored.
		Settings.Profile_PIC = getProfilePic(ctx);
		String prefix = getString(ctx, "prefix", null);
		// The prefix pair is applied only when a prefix was stored; otherwise PREFIX and
		// PREFIX_PHONE keep their current values.
		if (prefix != null) {
			Settings.PREFIX = prefix;
			Settings.PREFIX_PHONE = getString(ctx, "prefix_phone", "");
		}
		return true;
	}

	public static void setLoginCredentials(String userName, String sipId, String sipPassword, Context ctx) {
		// All three keys go in one commit, so they are stored together or not at all.
		SharedPreferences p = prefs(ctx);
		if (p != null) {
			p.edit().putString("user_name", userName).putString("sip_user_id", sipId)
					.putString("sip_password", sipPassword).commit();
		}
	}

	/** Country prefix and national number of the signed-up phone. */
	public static void setScreenfirstDetail(Context ctx) {
		SharedPreferences p = prefs(ctx);
		if (p != null) {
			// A null Settings value passed to putString removes that key from the file.
			p.edit().putString("prefix", Settings.PREFIX).putString("prefix_phone", Settings.PREFIX_PHONE).commit();
		}
	}

	public static void getScreenfirstDetail(Context ctx) {
		// The current Settings values are the defaults, so nothing changes when no value is
		// stored.
		Settings.PREFIX = getString(ctx, "prefix", Settings.PREFIX);
		Settings.PREFIX_PHONE = getString(ctx, "prefix_phone", Settings.PREFIX_PHONE);
	}

	/** True once the verification code was entered. */
	public static boolean isSIPREGISTER(Activity act) {
		// false until setSIPREGISTER(true) is called.
		return getBoolean(act, "sip_register");
	}

	public static void setSIPREGISTER(Activity act, boolean value) {
		putBoolean(act, "sip_register", value);
	}

	/** Stores the verification code received at registration. */
	public static void setUserPin(Context ctx, String pin) {
		putString(ctx, "user_pin", pin);
	}

	/** True when a verification code is stored; it is loaded into Settings.VERIFY_CODE. */
	public static boolean isHasPin(Context ctx) {
		String pin = getString(ctx, "user_pin", null);
		// A blank stored pin counts as none, and Settings.VERIFY_CODE is then left untouched.
		if (pin == null || pin.trim().length() == 0) {
			return false;
		}
		Settings.VERIFY_CODE = pin;
		return true;
	}

	/** True once the user allowed reading the address book. */
	public static boolean isGetApiContact(Context ctx) {
		return getBoolean(ctx, "api_contact");
	}

	public static void setGetApiContact(Context ctx, boolean value) {
		putBoolean(ctx, "api_contact", value);
	}

	/** True once the server call log was imported. */
	public static boolean getcallogload(Context ctx) {
		return getBoolean(ctx, "calllog_load");
	}

	public static void setcallogload(Context ctx, boolean value) {
		putBoolean(ctx, "calllog_load", value);
	}

	/** True once the user's groups were imported. */
	public static boolean getgroupload(Activity act) {
		return getBoolean(act, "group_load");
	}

	public static void setgroupload(Context ctx, boolean value) {
		putBoolean(ctx, "group_load", value);
	}

	/** The chosen language code, or null before one is chosen. */
	public static String getSelectLanguage(Context ctx) {
		// The null default tells "never chosen" apart from any stored code.
		return getString(ctx, "language", null);
	}

	public static void setSelectLanguage(String language, Context ctx) {
		putString(ctx, "language", language);
	}

	/** Locale of the chosen language ("zh_cn" gives language zh, country CN). */
	public static Locale getCustomlocale(Context ctx) {
		String language = getSelectLanguage(ctx);
		if (language == null || language.trim().length() == 0) {
			return Locale.getDefault();
		}
		// Only the first two parts are used: "pt_br" gives pt and BR, "a_b_c" gives a and B, and
		// "en" gives language en with no country.
		String[] parts = language.trim().split("_");
		if (parts.length > 1) {
			return new Locale(parts[0], parts[1].toUpperCase(Locale.US));
		}
		return new Locale(parts[0]);
	}

	public static void setProfilePref(Context ctx) {
		SharedPreferences p = prefs(ctx);
		if (p != null) {
			// Every profile field goes in one commit; BALANCE is stored under the key "credit".
			p.edit().putString("first_name", Settings.FIRST_NAME).putString("last_name", Settings.LAST_NAME)
					.putString("email", Settings.EMAIL).putString("address", Settings.ADDRESS)
					.putString("city", Settings.CITY).putString("state", Settings.STATE)
					.putString("pincode", Settings.PINCODE).putString("country", Settings.COUNTRY)
					.putString("phone", Settings.PHONE).putString("credit", Settings.BALANCE).commit();
		}
	}

	/** Loads the stored profile, the credit (BALANCE and USER_CREDIT) and the network type. */
	public static void getProfilePrf(Context ctx) {
		// Each field falls back to "" when it was never stored.
		Settings.FIRST_NAME = getString(ctx, "first_name", "");
		Settings.LAST_NAME = getString(ctx, "last_name", "");
		Settings.EMAIL = getString(ctx, "email", "");
		Settings.ADDRESS = getString(ctx, "address", "");
		Settings.CITY = getString(ctx, "city", "");
		Settings.STATE = getString(ctx, "state", "");
		Settings.PINCODE = getString(ctx, "pincode", "");
		Settings.COUNTRY = getString(ctx, "country", "");
		Settings.PHONE = getString(ctx, "phone", "");
		Settings.BALANCE = getString(ctx, "credit", "");
		// USER_CREDIT and BALANCE carry the same stored credit.
		Settings.USER_CREDIT = Settings.BALANCE;
		// Called for its side effect on Settings.NETWORK_TYPE; the result is ignored.
		isNetworkAvailable(ctx);
	}

	public static void setProfilePic(Context ctx) {
		putString(ctx, "profile_pic", Settings.Profile_PIC);
	}

	/** The stored profile picture, or "null" when there is none. */
	public static String getProfilePic(Context ctx) {
		// Callers compare against the text "null", not against a null reference.
		return getString(ctx, "profile_pic", "null");
	}

	public static void setSchdulePic(Context ctx) {
		putString(ctx, "schedule_pic", Settings.Schdule_PIC);
	}

	/** The stored conference picture, or "null" when there is none. */
	public static String getSchedulePic(Context ctx) {
		// Same "null" text default as the profile picture.
		return getString(ctx, "schedule_pic", "null");
	}

	public static void setUserStatus(Activity act, String status) {
		putString(act, "user_status", status);
	}

	public static String getUserStatus(Activity act) {
		// null when no status was ever stored.
		return getString(act, "user_status", null);
	}

	/** Stores Settings.MISSEDCALL. */
	public static void setmissdcall(FragmentActivity act) {
		SharedPreferences p = prefs(act);
		if (p != null) {
			// Stored as an int, read back by getmissdcall.
			p.edit().putInt("missed_call", Settings.MISSEDCALL).commit();
		}
	}

	public static int getmissdcall(Context ctx) {
		SharedPreferences p = prefs(ctx);
		// 0 when nothing is stored or no preferences are available.
		return p == null ? 0 : p.getInt("missed_call", 0);
	}

	public static boolean getRememberMeState(FragmentActivity act) {
		// false unless the flag was stored as true.
		return getBoolean(act, "remember_me");
	}

	/** Names of the downloaded contact thumbnails. */
	public static String getdownloadpic(Context ctx) {
		// "" when nothing was downloaded yet.
		return getString(ctx, "download_pic", "");
	}

	public static void setdownloadpic(String value, Context ctx) {
		putString(ctx, "download_pic", value);
	}

	/** Names of the downloaded full-size contact pictures. */
	public static String getdownloadpicfull(Context ctx) {
		return getString(ctx, "download_pic_full", "");
	}

	public static void setdownloadpicfull(String value, Context ctx) {
		putString(ctx, "download_pic_full", value);
	}

	/** Server replies kept for use without network; null until one is stored. */
	public static String getOffnetworkContact(Context ctx) {
		// The null default lets callers tell "never cached" from a cached empty reply.
		return getString(ctx, "off_contact", null);
	}

	public static void setOffnetworkContact(String json, Context ctx) {
		putString(ctx, "off_contact", json);
	}

	public static String getOffnetworkCalllog(Context ctx) {
		return getString(ctx, "off_calllog", null);
	}

	public static void setOffnetworkCalllog(String json, Context ctx) {
		putString(ctx, "off_calllog", json);
	}

	public static String getOffnetworkBlock(FragmentActivity act) {
		return getString(act, "off_block", null);
	}

	public static void setOffnetworkBlock(String json, Context ctx) {
		putString(ctx, "off_block", json);
	}

	public static String getOffnetworkSchedule(Activity act) {
		return getString(act, "off_schedule", null);
	}

	public static void setOffnetworkSchedule(String json, Context ctx) {
		putString(ctx, "off_schedule", json);
	}

	// ------------------------------------------------------------------ dialogs and progress

	private static void runOnMain(Runnable r) {
		// On the main thread the work runs at once, keeping its order with the caller; from any
		// other thread it is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static void okDialog(final Context ctx, final String text, final String button, final boolean finish) {
		// A finishing Activity is skipped here; if it starts finishing after the post, the try
		// below catches the failed show.
		if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					// Not cancelable, so only the button closes the dialog.
					builder.setMessage(text).setCancelable(false)
							.setPositiveButton(button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// With finish set, OK also triggers the Activity's back
									// handling; for a non-Activity context it only closes the
									// dialog.
									if (finish && ctx instanceof Activity) {
										((Activity) ctx).onBackPressed();
									}
								}
							});
					// Showing from a context without a window, such as the application context,
					// throws and is logged instead.
					builder.create().show();
				} catch (Exception ex) {
					e(TAG, "dialog not shown: " + ex);
				}
			}
		});
	}

	public static void showOkDialog(String text, Context ctx) {
		if (ctx != null) {
			// The button label is the localized OK string.
			okDialog(ctx, text, ctx.getString(R.string.ok), false);
		}
	}

	/** Message and button label given as string resources. */
	public static void showOkDialogwithID(int textId, int buttonId, Context ctx) {
		if (ctx != null) {
			// Both ids are resolved with the given context before the dialog is built.
			okDialog(ctx, ctx.getString(textId), ctx.getString(buttonId), false);
		}
	}

	/** OK leaves the screen as well, the way Back does. */
	public static void showOkDialogRedirect(String text, Context ctx) {
		if (ctx != null) {
			okDialog(ctx, text, ctx.getString(R.string.ok), true);
		}
	}

	public static void showInternetErrorMessage(Context ctx) {
		if (ctx != null) {
			// Same dialog as showOkDialog, with the connection-problem text.
			showOkDialog(ctx.getString(R.string.internet_connection_issue), ctx);
		}
	}

	public static void toast(String text, Context ctx) {
		if (ctx != null) {
			// Toast needs a thread with a Looper, normally the main thread, since this does not
			// switch threads.
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static ProgressDialog startProgress(Activity act, int textId) {
		// act must not be null; its strings and window are used directly.
		ProgressDialog dialog = new ProgressDialog(act);
		dialog.setMessage(act.getString(textId));
		dialog.setCancelable(false);
		try {
			// A failed show is logged and the dialog is still returned, so the caller can pass it
			// to closeProgress.
			dialog.show();
		} catch (Exception ex) {
			e(TAG, "progress not shown: " + ex);
		}
		return dialog;
	}

	public static void closeProgress(ProgressDialog dialog) {
		try {
			// Only a showing dialog is dismissed; a failure when its window is already gone is
			// swallowed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	public static void closeProgress(ProgressBar bar) {
		if (bar != null) {
			// GONE also removes the bar from layout, the same as stopProgressBar.
			bar.setVisibility(View.GONE);
		}
	}

	public static void startProgressBar(ProgressBar bar) {
		if (bar != null) {
			// VISIBLE only; the bar's progress value is not touched.
			bar.setVisibility(View.VISIBLE);
		}
	}

	public static void stopProgressBar(ProgressBar bar) {
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}

	// ------------------------------------------------------------------ fonts and styles

	/** The app font from the assets, or the default font when it cannot be loaded. */
	public static Typeface getfontStyle(Context ctx) {
		// The load happens only while nothing is cached; a null context with an empty cache
		// returns DEFAULT without caching it, so a later call with a context can still load the
		// font.
		if (typeface == null && ctx != null) {
			try {
				typeface = Typeface.createFromAsset(ctx.getAssets(), FONT);
			} catch (Throwable t) {
				// createFromAsset throws when the asset is missing; caching DEFAULT stops further
				// attempts.
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface != null ? typeface : Typeface.DEFAULT;
	}

	public static void setFontStyle(Context ctx, TextView view) {
		if (view != null) {
			// A null context falls back to the view's own context.
			view.setTypeface(getfontStyle(ctx != null ? ctx : view.getContext()));
		}
	}

	public static void setNetworktxtFont(TextView view) {
		if (view != null) {
			view.setTypeface(getfontStyle(view.getContext()));
		}
	}

	/** 1 marks the tab as the chosen one (checked, bold), 0 as not chosen. */
	public static void setCheckedStyle(CheckedTextView view, int checked) {
		if (view != null) {
			view.setChecked(checked == 1);
			// The base typeface is first reset to normal, so unchecking clears a bold style
			// carried by the view's current typeface; checking then applies bold on top.
			view.setTypeface(Typeface.create(view.getTypeface(), Typeface.NORMAL), checked == 1 ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	/** The search text in bold inside the shown text. */
	public static CharSequence formatContactSearch(String text, String search) {
		if (text == null) {
			return "";
		}
		if (search == null || search.trim().length() == 0) {
			return text;
		}
		// Both sides are lowercased in the default locale, so the match ignores case; only the
		// first occurrence is bolded. "Anna Smith" with search " smi" gives key "smi", start 5,
		// and bold over 5 to 8, "Smi".
		String key = search.trim().toLowerCase(Locale.getDefault());
		int start = text.toLowerCase(Locale.getDefault()).indexOf(key);
		if (start < 0) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new StyleSpan(Typeface.BOLD), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** Formats a date written with the given pattern in the default locale again in the given locale. */
	public static String localizeDate(String date, Locale locale, String format) {
		if (date == null || locale == null) {
			return date;
		}
		// The default locale is tried before English, and the first one that parses wins, so
		// English month names still parse on a device set to another language.
		Locale[] sources = { Locale.getDefault(), Locale.ENGLISH };
		for (Locale source : sources) {
			try {
				// Parsing needs only a leading match of the pattern; a ParseException sends the
				// loop on to the next locale.
				Date parsed = new SimpleDateFormat(format, source).parse(date);
				return new SimpleDateFormat(format, locale).format(parsed);
			} catch (Exception ex) {
			}
		}
		// Unchanged input when neither locale can parse it.
		return date;
	}

	// ------------------------------------------------------------------ numbers and texts

	/** Keeps the digits and "+" of a number ("+91 (98) 765-43" gives "+919876543"). */
	public static String getNormalizedNumber(String number) {
		if (number == null) {
			return "";
		}
		// A '+' is kept wherever it stands, so "1+2" stays "1+2", and a number with no digits
		// gives "".
		return number.replaceAll("[^0-9+]", "");
	}

	public static String getNumberwithPlus(String number) {
		if (number == null) {
			return "";
		}
		// Trimmed before the check, so " 91 98" gives "+91 98" (inner spaces are kept) and ""
		// gives "+".
		number = number.trim();
		return number.startsWith("+") ? number : "+" + number;
	}

	/** True when the number belongs to a contact who uses the app (compared by the last 8 digits). */
	public static boolean isSipNumber(String number) {
		// With '+' dropped, only digits are compared.
		String num = getNormalizedNumber(number).replace("+", "");
		List<String> clients = ContactClient.ClientNumber;
		if (num.length() == 0 || clients == null) {
			return false;
		}
		// Loops over a copy, so changes made to ClientNumber meanwhile do not disturb the loop.
		for (String client : new ArrayList<String>(clients)) {
			if (client != null && client.length() > 0 && NGNContacts.islast8digitSame(client, num)) {
				return true;
			}
		}
		return false;
	}

	/** True for a group code: letters and digits only, with at least one letter. */
	public static boolean isAlphaNumeric(String value) {
		// Both patterns must match: "ab12" passes, "1234" fails for lacking a letter, "a-1" fails
		// on the dash, and "" fails because + needs a character.
		return value != null && value.matches("[A-Za-z0-9]+") && value.matches(".*[A-Za-z].*");
	}

	public static boolean isInteger(String value) {
		// ASCII digits only, at least one, with no sign: "-5" and "" fail; the value is never
		// parsed, so any length passes.
		return value != null && value.matches("\\d+");
	}

	public static boolean validateEmail(String email) {
		// Trimmed first, so surrounding spaces do not fail the match.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isMediaMessage(String body) {
		// The same three prefixes uploadinMsgCode writes as the media type.
		return body != null
				&& (body.startsWith("ImageFile") || body.startsWith("VideoFile") || body.startsWith("AudioFile"));
	}

	/**
	 * Escapes a text for sending: backslash and quote get a backslash, and every character outside
	 * printable ASCII becomes \\uXXXX. unescapeJavaString reverses it.
	 */
	public static String escapeJavaString(String text) {
		if (text == null) {
			return null;
		}
		// The starting capacity is the input length; escapes only make the result longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			if (ch == '\\') {
				sb.append("\\\\");
			} else if (ch == '"') {
				sb.append("\\\"");
			} else if (ch < 0x20 || ch > 0x7e) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** Turns the escapes written by escapeJavaString back into characters. */
	public static String unescapeJavaString(String text) {
		// Text without a backslash holds no escape and is returned as is.
		if (text == null || text.indexOf('\\') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			// A backslash at the very end has nothing to escape and is kept.
			if (ch != '\\' || k + 1 >= text.length()) {
				sb.append(ch);
				continue;
			}
			char next = text.charAt(k + 1);
			if (next == 'u' && k + 5 < text.length()) {
				try {
					sb.append((char) Integer.parseInt(text.substring(k + 2, k + 6), 16));
					k += 5;
					continue;
				} catch (NumberFormatException ex) {
				}
			}
			// Also decodes \n, \t, \r and \' although escapeJavaString never writes them.
			switch (next) {
			case '\\':
			case '"':
			case '\'':
				// Only the escaped character is kept; k++ skips it as the next input.
				sb.append(next);
				k++;
				break;
			case 'n':
				sb.append('\n');
				k++;
				break;
			case 't':
				sb.append('\t');
				k++;
				break;
			case 'r':
				sb.append('\r');
				k++;
				break;
			// An unknown escape keeps the backslash alone; the next character is handled on the
			// following pass, so "\x" stays "\x".
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** A group event message: type, value and group code joined by the group delimiter. */
	public static String createGroupDelimeterString(String type, String value, String groupCode) {
		// Plain concatenation; a null part appears as "null".
		return type + SipChatManage.GROUP_EVENT_MARKER + value + SipChatManage.GROUP_EVENT_MARKER + groupCode;
	}

	public static ArrayList<HashMap<String, String>> reInitailizeArray(ArrayList<HashMap<String, String>> list) {
		if (list == null) {
			return new ArrayList<HashMap<String, String>>();
		}
		// Cleared in place, so every other holder of this list sees it empty; the same object is
		// returned, and only a null list gets a new one.
		list.clear();
		return list;
	}

	// ------------------------------------------------------------------ countries

	/** Reads the countries table into Settings.temp ("Name (prefix)") and Settings.COUNTRY_CODE. */
	private static synchronized void loadCountries(Context ctx) {
		Context c = ctx != null ? ctx : appContext();
		if (c == null) {
			return;
		}
		DB_Countrylist db = null;
		Cursor cur = null;
		try {
			db = new DB_Countrylist(c);
			// The database is created if needed and opened before it is queried.
			db.CreateDataBase();
			db.open();
			cur = db.getCountrylist();
			List<String> names = new ArrayList<String>();
			List<String> codes = new ArrayList<String>();
			// The do-while reads before it moves, so the cursor must already be on its first row.
			if (cur != null && cur.getCount() > 0 && !cur.isAfterLast()) {
				do {
					String name = DB_Countrylist.GetColumnValue(cur, "countryname");
					String prefix = DB_Countrylist.GetColumnValue(cur, "countryprefix");
					String code = DB_Countrylist.GetColumnValue(cur, "alpha2code");
					// "Chile" with prefix "56" gives "Chile (56)"; null columns become "", giving
					// " ()".
					names.add((name == null ? "" : name.trim()) + " (" + (prefix == null ? "" : prefix.trim()) + ")");
					// A null code is stored as "", so userCountry can call equalsIgnoreCase on
					// each entry.
					codes.add(code == null ? "" : code.trim());
				} while (cur.moveToNext());
			}
			// The arrays are replaced only when rows were read, so an empty table or a failure
			// keeps the previous lists; both are filled in the same order and share their indexes.
			if (names.size() > 0) {
				Settings.temp = names.toArray(new String[names.size()]);
				Settings.COUNTRY_CODE = codes.toArray(new String[codes.size()]);
			}
		} catch (Throwable t) {
			e(TAG, "country list not read: " + t);
		} finally {
			// The cursor is closed before its database.
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	public static void getCountrylist(FragmentActivity act) {
		loadCountries(act);
	}

	public static void getCountrySchedulelist(Context ctx) {
		loadCountries(ctx);
	}

	/** Finds the country of the SIM (or of the locale) and keeps its place in the country list. */
	public static void userCountry(Context ctx) {
		Context c = ctx != null ? ctx : appContext();
		if (c == null) {
			return;
		}
		// The code array is needed for the search below, so it is loaded when missing.
		if (Settings.temp == null || Settings.COUNTRY_CODE == null) {
			loadCountries(c);
		}
		String iso = null;
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// SIM country first, then the network's country, then the locale's; the telephony
				// codes are lowercase and are compared to alpha2code ignoring case.
				iso = tm.getSimCountryIso();
				if (iso == null || iso.length() == 0) {
					iso = tm.getNetworkCountryIso();
				}
			}
		} catch (Exception ex) {
		}
		if (iso == null || iso.length() == 0) {
			iso = Locale.getDefault().getCountry();
		}
		String[] codes = Settings.COUNTRY_CODE;
		if (codes != null && iso != null) {
			for (int k = 0; k < codes.length; k++) {
				// The first match wins; no match leaves COUNTRY_NAME_CODE_POS as it was.
				if (codes[k].equalsIgnoreCase(iso)) {
					Settings.COUNTRY_NAME_CODE_POS = k;
					break;
				}
			}
		}
	}

	/** Position of the chosen country in Settings.temp (the user's own country until one is picked). */
	public static int getCountryCodePos(Context ctx) {
		Context c = ctx != null ? ctx : appContext();
		int pos = Settings.COUNTRY_NAME_CODE_POS;
		if (c != null) {
			// A "country_flag" stored in the default preferences (not the app's own file)
			// overrides the detected position.
			pos = PreferenceManager.getDefaultSharedPreferences(c).getInt("country_flag", pos);
		}
		int size = Settings.temp == null ? 0 : Settings.temp.length;
		// Any out-of-range value, including a negative one or an empty list, becomes 0; position
		// 300 in a 240-entry list gives 0.
		return pos >= 0 && pos < size ? pos : 0;
	}

	/** The user's country calling code, e.g. "91". */
	public static String getCountryCode(Context ctx) {
		// A stored PREFIX wins over the list.
		if (Settings.PREFIX != null && Settings.PREFIX.trim().length() > 0) {
			return Settings.PREFIX.trim();
		}
		String[] list = Settings.temp;
		int pos = Settings.COUNTRY_NAME_CODE_POS;
		if (list != null && pos >= 0 && pos < list.length && list[pos].contains("(")) {
			// Takes the text after the last '(' and drops ')': "Chile (56)" gives "56".
			return list[pos].substring(list[pos].lastIndexOf('(') + 1).replace(")", "").trim();
		}
		// "" when neither source has a code.
		return "";
	}

	public static String getDeviceID(Activity act) {
		// The platform's per-device ANDROID_ID.
		return Secure.getString(act.getContentResolver(), Secure.ANDROID_ID);
	}

	// ------------------------------------------------------------------ network, location

	/** True when a network is connected; also keeps its type name in Settings.NETWORK_TYPE. */
	public static boolean isNetworkAvailable(Context ctx) {
		Context c = ctx != null ? ctx : appContext();
		if (c == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean up = info != null && info.isConnected();
		// NETWORK_TYPE changes only while connected, so when offline it keeps the last type seen,
		// such as "WIFI" or "MOBILE".
		if (up) {
			Settings.NETWORK_TYPE = info.getTypeName();
		}
		return up;
	}

	public static Drawable getNetworkicon(Activity act) {
		// Platform presence icons: online when connected, offline otherwise.
		return act.getResources().getDrawable(isNetworkAvailable(act) ? android.R.drawable.presence_online
				: android.R.drawable.presence_offline);
	}

	/** True when the active SIP account is registered (status 200). */
	public static boolean isSipRegisterWithServer(Context ctx) {
		Context c = ctx != null ? ctx : appContext();
		if (c == null) {
			return false;
		}
		SipProfileState state = SipChatManage.getActiveAccountProfile(c);
		// 200 is the SIP OK status; a missing account profile counts as not registered.
		return state != null && state.getStatusCode() == 200;
	}

	/**
	 * Puts the last known position in Settings.Latitude/Longitude and keeps listening; each new
	 * position is stored and announced with the broadcast com.velneniaAPP.UPDATE_LOCATION.
	 */
	public static void getLocation(final Activity act) {
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		final Context app = act.getApplicationContext();
		try {
			Location best = null;
			// Keeps the most recent fix by time among the enabled providers.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				Settings.Latitude = String.valueOf(best.getLatitude());
				Settings.Longitude = String.valueOf(best.getLongitude());
			}
			// Removes any earlier listener so repeated calls do not stack listeners.
			removelistener(act);
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					Settings.Latitude = String.valueOf(location.getLatitude());
					Settings.Longitude = String.valueOf(location.getLongitude());
					Intent update = new Intent("com.velneniaAPP.UPDATE_LOCATION");
					// setPackage limits the broadcast to this app's own receivers.
					update.setPackage(app.getPackageName());
					app.sendBroadcast(update);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			for (String provider : lm.getProviders(true)) {
				// Updates come at most every 10 s and after 10 m of movement, delivered on the
				// main looper, so Settings is written on the main thread.
				lm.requestLocationUpdates(provider, 10000, 10, locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException ex) {
			e(TAG, "no location permission: " + ex.getMessage());
		}
	}

	/** Stops the updates started by getLocation. */
	public static void removelistener(Activity act) {
		// A null Activity also returns early and keeps the listener.
		if (locationListener == null || act == null) {
			return;
		}
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(locationListener);
		}
		// Cleared so the removal in getLocation is not repeated.
		locationListener = null;
	}

	// ------------------------------------------------------------------ files, paths and pictures

	/** Closes a stream or reader if there is one; a failure to close is ignored. */
	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try { c.close(); } catch (IOException e) { }
	}

	/** The app's media folder, ending with "/"; made when first asked for. */
	public static String getFolderPath() {
		// The path is cached after the first call that finds a base directory.
		if (folderPath == null) {
			Context c = appContext();
			File base = null;
			if (c != null) {
				// getExternalFilesDir returns null when external storage is unavailable, and then
				// the internal files directory is used.
				base = c.getExternalFilesDir(null);
				if (base == null) {
					base = c.getFilesDir();
				}
			}
			if (base == null) {
				// This fallback is returned without caching or creating it, so the next call tries
				// the context again.
				return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Velnenia"
						+ File.separator;
			}
			// Ends with a separator, so callers append a file name directly.
			folderPath = base.getAbsolutePath() + File.separator + "Velnenia" + File.separator;
			// The recorder and the camera write into it at once.
			new File(folderPath).mkdirs();
		}
		return folderPath;
	}

	private static String fileName(String pathOrUrl) {
		String s = pathOrUrl.trim();
		// The text after the last '/', or the whole trimmed string when there is none:
		// "profiles/a.jpg" gives "a.jpg".
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/**
	 * The local copy "file://<folder><prefix><name>" of a picture; a server address is kept
	 * (as remote) while that copy is not downloaded yet.
	 */
	private static String localPicture(String value, String prefix, String remote) {
		if (value == null) {
			return null;
		}
		if (value.startsWith("file://")) {
			return value;
		}
		if (value.startsWith("/")) {
			return "file://" + value;
		}
		File local = new File(getFolderPath() + prefix + fileName(value));
		// A value that is not an http address always maps to the local file, even when that file
		// is missing; an http address maps locally only once the file exists.
		if (local.exists() || !value.startsWith("http")) {
			return "file://" + local.getAbsolutePath();
		}
		// An http value whose copy is missing yields the remote form; for a thumbnail, an http
		// ".../profiles/a.jpg" with no <folder><prefix>a.jpg gives ".../thumbnails/a.jpg".
		return remote;
	}

	/** Thumbnail of a contact or group picture. */
	public static String getthumbnailpath(String url) {
		// The remote form moves a profile or upload address to the thumbnail folder; the local
		// copy is looked up with the thumbnail prefix.
		return localPicture(url, SipChatManage.THUMBNAIL_PREFIX,
				url == null ? null : url.replace("profiles/", "thumbnails/").replace("uploads/", "thumbnails/"));
	}

	/** Full-size picture of a contact. */
	public static String getprofilepath(String url) {
		// The remote form moves a thumbnail address to the profile folder; the local copy has no
		// prefix.
		return localPicture(url, "", url == null ? null : url.replace("thumbnails/", "profiles/"));
	}

	/** Full-size own profile picture (name, address or local path). */
	public static String getuserprofilepath(String value) {
		return localPicture(value, "", value == null ? null : value.replace("thumbnails/", "profiles/"));
	}

	/** Thumbnail of the own profile picture. */
	public static String getuserthumbpath(String value) {
		return localPicture(value, SipChatManage.THUMBNAIL_PREFIX,
				value == null ? null : value.replace("profiles/", "thumbnails/"));
	}

	/** Group or conference picture (uploads/). */
	public static String getschedulepath(String value) {
		// The remote form is the address unchanged.
		return localPicture(value, "", value);
	}

	/** The stored picture of a group: an address, "No", or null when the group is not known. */
	public static String getGroupimagelink(String groupCode) {
		Context c = appContext();
		if (c == null || groupCode == null) {
			return null;
		}
		GroupDBQuery query = null;
		try {
			// The database is opened for this one lookup and always closed in the finally block.
			query = new GroupDBQuery(c);
			query.CreateDataBase();
			query.open();
			// The code is trimmed before the lookup.
			return query.getGroupImagepath(groupCode.trim());
		} catch (Throwable t) {
			e(TAG, "group image not read: " + t);
			return null;
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	private static DisplayImageOptions pictureOptions() {
		if (pictureOptions == null) {
			// Memory and disk caching, with EXIF orientation applied to photos.
			pictureOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}
		return pictureOptions;
	}

	/** Shows the picture at the address (http or file://) in the view. */
	public static void displayImage(String url, ImageView view, Context ctx) {
		if (view == null) {
			return;
		}
		try {
			ImageLoader loader = ImageLoader.getInstance();
			// The loader singleton must be initialised before displayImage; the first call does it
			// with the library's default configuration.
			if (!loader.isInited()) {
				Context c = ctx != null ? ctx.getApplicationContext() : appContext();
				loader.init(ImageLoaderConfiguration.createDefault(c));
			}
			loader.displayImage(url, view, pictureOptions());
		} catch (Exception ex) {
			e(TAG, "picture not shown: " + ex);
		}
	}

	/** Picture of a conversation partner: the group's picture or the contact's thumbnail. */
	public static void setConPhoto(String number, ImageView view) {
		if (view == null) {
			return;
		}
		// A group code (letters and digits with a letter) shows the group's picture; anything else
		// is treated as a phone number.
		if (isAlphaNumeric(number)) {
			String link = getGroupimagelink(number);
			// "No" in any case, blank or null means the group has no picture.
			if (link != null && link.trim().length() > 0 && !link.equalsIgnoreCase("No")) {
				displayImage(getthumbnailpath(link), view, view.getContext());
			} else {
				view.setImageResource(R.drawable.group_icon);
			}
			return;
		}
		// The contact is looked up by the normalized number, which keeps its '+'.
		NgnContact contact = number == null ? null : NGNContacts.getNgnContact(getNormalizedNumber(number));
		if (contact != null && contact.getImageUrl() != null && contact.getImageUrl().length() > 0) {
			displayImage(getthumbnailpath(contact.getImageUrl()), view, view.getContext());
		} else {
			view.setImageResource(R.drawable.avatar_1_old);
		}
	}

	public static Bitmap ImageRescale(String path) {
		// Delegates to SipChatManage.
		return SipChatManage.ImageRescale(path);
	}

	public static Bitmap NGNgetResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
			return bitmap;
		}
		// The picture is stretched to exactly the given size, so its aspect ratio is not kept; a
		// bad size returns the original bitmap.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/** The view's picture scaled to fit a square of the given size, or null when it has none. */
	public static BitmapDrawable scaleImage(ImageView view, int boundBox) {
		Drawable drawable = view == null ? null : view.getDrawable();
		if (!(drawable instanceof BitmapDrawable) || boundBox <= 0) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return null;
		}
		// The smaller of the two ratios keeps the aspect ratio and fits both sides: 400x200 in a
		// box of 100 gives min(0.25, 0.5) = 0.25, so 100x50.
		float scale = Math.min((float) boundBox / bitmap.getWidth(), (float) boundBox / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtered scaling; a picture smaller than the box is enlarged as well.
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return new BitmapDrawable(view.getResources(), scaled);
	}

	/** dp to pixels. */
	public static int getSizeInPixel(int dp, Context ctx) {
		// The +0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	// ------------------------------------------------------------------ navigation

	/** Back to the home screen (closing the screens above it). */
	public static void GotoSipHome(Activity act) {
		Intent intent = new Intent(act, SipHome.class);
		// An existing home screen is reused and the screens above it are closed instead of a new
		// one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(intent);
		// The calling screen is closed as well.
		act.finish();
	}

	/** The home screen on its call-log tab. */
	public static void GotoSipHomeCallLog(FragmentActivity act) {
		Intent intent = new Intent(act, SipHome.class);
		intent.setAction("com.velnenia.phone.action.CALLLOG");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Unlike GotoSipHome, the calling screen is not finished.
		act.startActivity(intent);
	}

	/** Starts the home screen as a new task and closes the calling screen. */
	public static void GotoSipHomeNewTask(final Activity act) {
		// Posted to the UI thread so it can be called from a background thread; NEW_TASK with
		// CLEAR_TASK drops the whole back stack.
		act.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(act, SipHome.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				act.startActivity(intent);
				act.finish();
			}
		});
	}

	public static void expertChatPage(String number, Activity act) {
		openChat(number, act);
	}

	public static void expertChatPage1(String number, Context ctx) {
		openChat(number, ctx);
	}

	/** Opens the chat with a number or a group code. */
	private static void openChat(String number, Context ctx) {
		if (number == null || ctx == null) {
			return;
		}
		// A group code is kept trimmed; a number loses every character but its digits, so "+91
		// 98-76" gives "919876".
		String remote = isAlphaNumeric(number.trim()) ? number.trim() : getNormalizedNumber(number).replace("+", "");
		// A number without digits opens nothing.
		if (remote.length() == 0) {
			return;
		}
		// Only a group gets a title; for a number the name is null.
		String name = isAlphaNumeric(remote) ? groupName(remote) : null;
		// A separate copy: MessageFragment.setupFrom compares the address by reference.
		MessageFragment.remoteFrom = new String(remote);
		Intent intent = new Intent(ctx, MessageActivity.class);
		intent.putExtras(MessageFragment.getArguments(remote, remote, name));
		// Starting an Activity from a non-Activity context needs NEW_TASK.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	private static String groupName(String groupCode) {
		String name = null;
		try {
			// An exception or a blank name falls back to Settings.GROUP_NAME; the result is never
			// null.
			name = SipChatManage.getGroupName(appContext(), groupCode);
		} catch (Exception ex) {
		}
		if (name == null || name.trim().length() == 0) {
			name = Settings.GROUP_NAME;
		}
		return name == null ? "" : name;
	}

	/** The system screen to add the number to a new or an existing contact. */
	public static void addOrEditContact(FragmentActivity act, String number) {
		try {
			// Lets the user choose a new or an existing contact; with no app to handle it, the
			// exception is logged.
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			act.startActivity(intent);
		} catch (Exception ex) {
			e(TAG, "no contacts app: " + ex);
		}
	}

	// ------------------------------------------------------------------ SIP service: calls and messages

	private interface SipAction {
		/**
		 * Work that needs the bound service; a RemoteException is logged by runSipAction.
		 */
		void run(ISipService service) throws RemoteException;
	}

	/**
	 * sipService, pendingActions and bindRequested are read and written under the pendingActions
	 * lock.
	 */
	private static ISipService sipService;
	private static final List<SipAction> pendingActions = new ArrayList<SipAction>();
	/**
	 * Set while a bind is under way, so only one bindService call is made at a time.
	 */
	private static boolean bindRequested;

	/** Keeps the SIP service binder; actions waiting for it run once it is connected. */
	public static ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			List<SipAction> actions;
			synchronized (pendingActions) {
				// The service is stored and the queue drained under one lock, so an action
				// arriving now either joins this batch or runs directly on the stored service.
				sipService = ISipService.Stub.asInterface(binder);
				actions = new ArrayList<SipAction>(pendingActions);
				pendingActions.clear();
			}
			// Queued actions run in the order they were added, outside the lock, so an action that
			// itself calls withSipService does not wait on it.
			for (SipAction action : actions) {
				runSipAction(sipService, action);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (pendingActions) {
				// Clearing both lets the next action queue itself and bind again.
				sipService = null;
				bindRequested = false;
			}
		}
	};

	private static void runSipAction(ISipService service, SipAction action) {
		// Any exception, not only RemoteException, is logged, so one failing action does not stop
		// the others in a batch.
		try {
			action.run(service);
		} catch (Exception ex) {
			e(TAG, "SIP service call failed: " + ex);
		}
	}

	private static void withSipService(SipAction action) {
		ISipService service;
		// The check and the queueing happen under the lock, so no action can be queued after the
		// connected callback has drained the queue.
		synchronized (pendingActions) {
			service = sipService;
			if (service == null) {
				pendingActions.add(action);
			}
		}
		if (service != null) {
			runSipAction(service, action);
		} else {
			// A bind is requested only when the action was queued.
			bindSipService();
		}
	}

	private static void bindSipService() {
		final Context c = appContext();
		if (c == null) {
			return;
		}
		synchronized (pendingActions) {
			// Test and set under the lock, so concurrent callers start only one bind.
			if (bindRequested) {
				return;
			}
			bindRequested = true;
		}
		// The bind request is posted to the main thread when called from elsewhere.
		runOnMain(new Runnable() {
			public void run() {
				try {
					if (!c.bindService(new Intent(c, SipService.class), connection, Context.BIND_AUTO_CREATE)) {
						// A refused bind resets the flag so a later action tries again; the queued
						// actions wait until then.
						bindRequested = false;
					}
				} catch (Exception ex) {
					bindRequested = false;
					e(TAG, "SIP service not bound: " + ex);
				}
			}
		});
	}

	/** Starts the SIP service and binds to it. */
	public static void startServ() {
		Context c = appContext();
		if (c == null) {
			return;
		}
		try {
			// A started service keeps running independently of its bindings; a failure here is
			// logged and the bind is still tried.
			c.startService(new Intent(c, SipService.class));
		} catch (Exception ex) {
			e(TAG, "SIP service not started: " + ex);
		}
		// Binding delivers the binder that queued actions need.
		bindSipService();
	}

	/** Places a call through the SIP service; type 1 is a video call. */
	public static void CallSet(final String number, Context ctx, int type) {
		if (number == null || number.trim().length() == 0) {
			return;
		}
		final Bundle options = new Bundle();
		// Only type 1 asks for video; every other value places an audio call.
		options.putBoolean("opt_call_video", type == 1);
		withSipService(new SipAction() {
			public void run(ISipService service) throws RemoteException {
				// The account is looked up when the action runs, not when it is queued; a negative
				// id means no account, and no call is placed.
				long accountId = SipChatManage.getActiveAccountId(appContext());
				if (accountId < 0) {
					e(TAG, "no SIP account to call with");
					return;
				}
				service.makeCallWithOptions(number.trim(), (int) accountId, options);
			}
		});
	}

	/** "call" when a call with credits can be placed, otherwise the reason to show. */
	public static String CheckCallSettings(Activity act) {
		if (!isNetworkAvailable(act)) {
			// Checked in this order: network first, then registration; the first failing reason is
			// returned.
			return act.getString(R.string.internet_connection_issue);
		}
		if (!isSipRegisterWithServer(act)) {
			return act.getString(R.string.utils_not_registered);
		}
		return "call";
	}

	/** body + message id (+ group name for a group), as the chat screen sends it. */
	private static String withMessageId(String body, String to, String uniqueId) {
		// "hi" with id X gives "hi" + ID_MARKER + "X"; for a group code "ab12" it also gets
		// GROUP_MARKER and the group's name.
		String text = body + SipChatManage.ID_MARKER + uniqueId;
		if (isAlphaNumeric(to)) {
			text = text + SipChatManage.GROUP_MARKER + groupName(to);
		}
		return text;
	}

	private static void sendSipMessage(final String text, final String to) {
		withSipService(new SipAction() {
			public void run(ISipService service) throws RemoteException {
				// The account id is looked up when the action runs.
				service.sendMessage(text, to, (int) SipChatManage.getActiveAccountId(appContext()));
			}
		});
	}

	/** Sends a chat message to a number or group code, adding the message id when it has none. */
	public static void sendMessage(String body, String to) {
		if (body == null || to == null) {
			return;
		}
		// Every whitespace character is removed from the recipient: "98 76" gives "9876".
		to = to.replaceAll("\\s", "");
		// A body that already has ID_MARKER keeps its id and is sent unchanged; any other body
		// gets a new id from generateRandom(32).
		String text = body.contains(SipChatManage.ID_MARKER) ? body
				: withMessageId(body, to, SipChatManage.generateRandom(32));
		sendSipMessage(text, to);
	}

	/**
	 * Keeps a cleared group in the conversation list: a hidden marker message ("new group") with
	 * the group's code and name.
	 */
	public static void newGroupMsgInsert(Context ctx, String groupCode, String groupSender) {
		Context c = ctx != null ? ctx : appContext();
		// Falls back to groupSender when no group name is found.
		String name = groupName(groupCode);
		if (name.length() == 0) {
			name = groupSender;
		}
		ContentValues cv = new ContentValues();
		cv.put("sender", groupCode);
		cv.put("receiver", groupCode);
		cv.put("contact", name);
		cv.put("body", "#@#A2NEWGROUPB2#@#");
		cv.put("translate", "");
		cv.put("translate_type", 0);
		cv.put("mime_type", "text/plain");
		cv.put("type", "");
		cv.put("date", System.currentTimeMillis());
		cv.put("unique_id", SipChatManage.generateRandom(32));
		cv.put("unsentmessage", "");
		cv.put("status", 9);
		cv.put("read", 9);
		cv.put("full_sender", name);
		// Inserted through the content provider at SipMessage.MESSAGE_URI.
		c.getContentResolver().insert(SipMessage.MESSAGE_URI, cv);
	}

	/**
	 * Sends a picture, video or voice note: uploads the file to uploads_new.php (showing the
	 * progress in the chat) and then sends "type@@!@!!@!@@to@@!@!!@!@@unicode@@!@!!@!@@name@@!@!!@!@@size@@!@!!@!@@duration".
	 * A new file gets a local message first; a failed one (status 2) is sent again.
	 */
	public static void uploadinMsgCode(String filePath, String remote, String unicode, String fileName,
			boolean isNew, FragmentActivity activity) {
		// Null arguments return at once, with no dialog.
		if (filePath == null || remote == null || fileName == null) {
			return;
		}
		Context c = activity != null ? activity.getApplicationContext() : appContext();
		if (c == null) {
			return;
		}
		remote = remote.replaceAll("\\s", "");
		File file = new File(filePath);
		// Integer division floors to whole MiB, so a 60.9 MiB file gives 60 and is allowed while a
		// 61 MiB file gives 61 and is refused; a missing file has length 0 and passes.
		if (file.length() / 1024 / 1024 > 60) {
			if (activity != null) {
				showOkDialog(activity.getString(R.string.file_size_is_too_large), activity);
			}
			return;
		}
		// Chosen by extension, case-sensitively: anything other than ".mp4" or ".3gp", ".MP4"
		// included, is sent as a picture.
		String type = fileName.endsWith(".mp4") ? "VideoFile" : (fileName.endsWith(".3gp") ? "AudioFile" : "ImageFile");
		// The body holds type, recipient, upload code and file name; size and duration are
		// appended after the upload.
		String body = type + SipChatManage.MEDIA_SEPARATOR + remote + SipChatManage.MEDIA_SEPARATOR + unicode
				+ SipChatManage.MEDIA_SEPARATOR + fileName;
		String uniqueId = null;
		try {
			// The new message is stored with STATUS_FAILED, the status that failedMessageId looks
			// for when the file is sent again.
			if (isNew) {
				// Stored under the upload code, as a forwarded media message is.
				uniqueId = unicode;
				String contact = "";
				if (isAlphaNumeric(remote)) {
					contact = groupName(remote);
					if (contact.length() == 0) {
						// A group without a known name is stored under this fixed name.
						contact = "Velnenia Group";
					}
				}
				SipMessage msg = new SipMessage(remote, remote, contact, body,
						"text/plain", System.currentTimeMillis(), SipMessage.MESSAGE_TYPE_CHAT, SipMessage.SELF, uniqueId,
						SipMessage.STATUS_FAILED, body, "", 0);
				// Own messages are stored as read.
				msg.setRead(true);
				c.getContentResolver().insert(SipMessage.MESSAGE_URI, msg.getContentValues());
			} else {
				// A resend reuses the id of the newest failed message with this upload code and
				// file name, or null when none is found.
				uniqueId = failedMessageId(c, unicode, fileName);
			}
		} catch (Exception ex) {
			// A failure to store or find the local message does not stop the upload.
			e(TAG, "local message not stored: " + ex);
		}
		// On the thread pool, so several uploads can run at once and share the Settings progress
		// fields.
		new UploadTask(c, filePath, remote, unicode, fileName, body, uniqueId)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static String failedMessageId(Context c, String unicode, String fileName) {
		Cursor cur = null;
		try {
			// Only the unique-id column is fetched, filtered by body LIKE "%" + SEP + unicode +
			// SEP + fileName + "%" and the failed status, newest first.
			cur = c.getContentResolver().query(SipMessage.MESSAGE_URI, new String[] { SipMessage.FIELD_UNIQUE_ID },
					SipMessage.FIELD_BODY + " LIKE ? AND " + SipMessage.FIELD_STATUS + "=?",
					new String[] { "%" + SipChatManage.MEDIA_SEPARATOR + unicode + SipChatManage.MEDIA_SEPARATOR
							+ fileName + "%", String.valueOf(SipMessage.STATUS_FAILED) }, SipMessage.FIELD_DATE + " DESC");
			if (cur != null && cur.moveToFirst()) {
				// Column 0 is the single projected column.
				return cur.getString(0);
			}
		} catch (Exception ex) {
			e(TAG, "message not found: " + ex);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	private static String mimeType(String fileName) {
		// Same extension rule as the message type; anything else is sent as "image/jpg".
		if (fileName.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (fileName.endsWith(".3gp")) {
			return "audio/3gp";
		}
		return "image/jpg";
	}

	/** Multipart POST of the file; Settings.jumpTime follows the bytes sent. Returns the last line. */
	private static String postMedia(String path, String username, String unicode, String mime) throws Exception {
		// A new client for each upload; the finally block shuts it down and releases its
		// connections.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(UPLOAD_URL);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE) {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					// Kept at least 1 so the percentage never divides by zero; an unknown length
					// gives -1, which becomes 1 here, and the result is capped at 100.
					final long total = Math.max(1, getContentLength());
					super.writeTo(new FilterOutputStream(out) {
						long sent;

						@Override
						public void write(byte[] b, int off, int len) throws IOException {
							// FilterOutputStream writes an array one byte at a time by default;
							// this override passes it on in one call to the wrapped stream and
							// counts it once.
							out.write(b, off, len);
							count(len);
						}

						@Override
						public void write(int b) throws IOException {
							out.write(b);
							count(1);
						}

						private void count(int n) {
							sent += n;
							// Computed in long, so large files do not overflow; 500000 of 2000000
							// bytes gives 25.
							Settings.jumpTime = (int) Math.min(100, sent * 100 / total);
						}
					});
				}
			};
			// The file and the two text fields go out under the form names "file", "username" and
			// "unicode"; the recipient is sent as the username.
			entity.addPart("file", new FileBody(new File(path), mime));
			entity.addPart(new FormBodyPart("username", new StringBody(username)));
			entity.addPart(new FormBodyPart("unicode", new StringBody(unicode)));
			post.setEntity(entity);
			// The HTTP status is not checked; the body is read whatever the status.
			HttpResponse response = httpClient.execute(post);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			String last = null;
			// Only the last line is kept; null for an empty body.
			while ((line = reader.readLine()) != null) {
				last = line;
			}
			reader.close();
			return last;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * onPreExecute sets the shared progress state on the main thread, doInBackground uploads, and
	 * onPostExecute updates the stored message, sends it over SIP and clears the state.
	 */
	private static class UploadTask extends AsyncTask<Void, Void, Boolean> {
		private final Context ctx;
		private final String path, remote, unicode, fileName, body, uniqueId;
		/**
		 * The same map object is added to and removed from Global's upload list, and identifies
		 * this upload there.
		 */
		private final HashMap<String, String> entry = new HashMap<String, String>();

		UploadTask(Context ctx, String path, String remote, String unicode, String fileName, String body,
				String uniqueId) {
			this.ctx = ctx;
			this.path = path;
			this.remote = remote;
			this.unicode = unicode;
			this.fileName = fileName;
			this.body = body;
			this.uniqueId = uniqueId;
			entry.put("file", fileName);
			entry.put("unicode", unicode);
		}

		@Override
		protected void onPreExecute() {
			// These shared fields follow only the most recent upload; a newer upload overwrites
			// them.
			Settings.unique_id32 = uniqueId == null ? "" : uniqueId;
			Settings.currentUpPath = path;
			Settings.jumpTime = 0;
			new Global().addUploadList(entry);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String last = postMedia(path, remote, unicode, mimeType(fileName));
				String result = JsonHelper.getchatpic(last, ctx);
				// A null result or one without "success" counts as a failed upload.
				return result != null && result.contains("success");
			} catch (Exception ex) {
				e(TAG, "upload failed: " + ex);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			try {
				// On failure nothing is updated or sent, so a new message keeps its failed status.
				if (ok) {
					// The final body is the original body + SEP + Settings.FILESIZE + SEP +
					// Settings.FILEEDURATION.
					String result = body + SipChatManage.MEDIA_SEPARATOR + Settings.FILESIZE
							+ SipChatManage.MEDIA_SEPARATOR + Settings.FILEEDURATION;
					// The local message gets the size and duration; the SIP service then finds it by
					// its id, or by the upload code when it still carries that.
					ContentValues cv = new ContentValues();
					cv.put(SipMessage.FIELD_BODY, result);
					// Matches the stored id, or the upload code when no id was found.
					ctx.getContentResolver().update(SipMessage.MESSAGE_URI, cv, SipMessage.FIELD_UNIQUE_ID + "=?",
							new String[] { uniqueId != null ? uniqueId : unicode });
					// A new message (id equal to the upload code) or a missing id gets a fresh id;
					// a resend keeps the id of the message it found.
					String id = uniqueId == null || uniqueId.equals(unicode) ? SipChatManage.generateRandom(32) : uniqueId;
					sendSipMessage(withMessageId(result, remote, id), remote);
				}
			} catch (Exception ex) {
				e(TAG, "upload result not sent: " + ex);
			} finally {
				// The shared progress is cleared only while it still belongs to this upload, so a
				// later upload keeps its own values.
				if (path.equals(Settings.currentUpPath)) {
					Settings.currentUpPath = "";
					Settings.unique_id32 = "";
					Settings.jumpTime = 0;
				}
				// Runs on success and failure alike, so the entry always leaves the upload list.
				new Global().removeUpload(entry);
				SipChatManage.loadFolder();
				try {
					// Tells observers of the message list to reload; a failure here is ignored.
					ctx.getContentResolver().notifyChange(SipMessage.MESSAGE_URI, null);
				} catch (Exception ex) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ call options

	public static void call_Contact(String[] option, FragmentActivity act, String number) {
		// Without a contact, the favourite options do nothing.
		call_Contact(option, act, null, number);
	}

	/**
	 * The call-options list: free call, call with credits, GSM call, chat, SMS, invite and
	 * (with a contact) add to / remove from favourites.
	 */
	public static void call_Contact(final String[] option, final FragmentActivity act, final NgnContact contact,
			final String number) {
		// Any null argument returns without showing the dialog.
		if (option == null || act == null || number == null) {
			return;
		}
		final Dialog dialog = new Dialog(act);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The views below are found only after the layout is set.
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// Only the cancel button gets the app font.
		setFontStyle(act, cancel);
		// The options are listed in the order given.
		list.setAdapter(new ArrayAdapter<String>(act, R.layout.custom_alert_textview, option));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The label is taken by position; the dialog closes after every choice, failed
					// ones included.
					callOption(option[position], act, contact, number);
				} catch (Exception ex) {
					e(TAG, "call option failed: " + ex);
				} finally {
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	private static boolean isOption(String label, Context ctx, int id, String alternative) {
		// Compared ignoring case with the localized label or with a fixed English label.
		return label.equalsIgnoreCase(ctx.getString(id)) || (alternative != null && label.equalsIgnoreCase(alternative));
	}

	private static void callOption(String label, FragmentActivity act, NgnContact contact, String number) {
		// Keeps digits and '+'.
		String num = getNormalizedNumber(number);
		// Matched by prefix because the first option is the localized text followed by the app's
		// name, as the constructor builds it.
		if (label.startsWith(act.getString(R.string.free_call_to))) {
			CallSet(PhoneNumberUtils.stripSeparators(number), act, 0);
		} else if (isOption(label, act, R.string.credits, "CALL VIA Velnenia CREDITS")) {
			String calltxt = CheckCallSettings(act);
			if (calltxt.equalsIgnoreCase("call")) {
				// Dialed with a '*' before the number: "+9198" becomes "*+9198".
				CallSet("*" + num, act, 0);
			} else {
				showOkDialog(calltxt, act);
			}
		} else if (isOption(label, act, R.string.gsm_call_via_iphone_dialpad, "GSM CALL VIA ANDROID DIALPAD")) {
			// ACTION_CALL dials at once and needs the call permission; a refusal throws and is
			// logged by onItemClick's catch.
			act.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num)));
		} else if (isOption(label, act, R.string.send_text, null)) {
			expertChatPage(num, act);
		} else if (isOption(label, act, R.string.send_sms, null)) {
			// The number goes both into Settings.TO_INPUT and into the "con" extra.
			Settings.TO_INPUT = num;
			Intent sms = new Intent(act, SMSActivity.class);
			sms.putExtra("con", num);
			act.startActivity(sms);
		} else if (isOption(label, act, R.string.option_invite, "Invite")
				|| isOption(label, act, R.string.contactdetail_invite, null)) {
			Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + num));
			// The shared message text with the referral code appended directly.
			invite.putExtra("sms_body", act.getString(R.string.share_app_message) + Settings.Referral_Code);
			act.startActivity(invite);
		} else if (contact != null && isOption(label, act, R.string.option_set_favorite, null)) {
			// The favourite lists are created when missing.
			if (NGNContacts.AllNGNFavorite == null || NGNContacts.FavoriteNamelist == null) {
				NGNContacts.favoriteInitial();
			}
			// A display name already in the list is not added again.
			if (!NGNContacts.FavoriteNamelist.contains(contact.getmDisplayName())) {
				contact.setmFav(1);
				NGNContacts.AllNGNFavorite.add(contact);
				NGNContacts.FavoriteNamelist.add(contact.getmDisplayName());
				// Stored with the contact's id, name and first number.
				NGNContacts.addFavorite(contact.getmId(), contact.getmDisplayName(), contact.getmFirstnumber());
			}
		} else if (contact != null && isOption(label, act, R.string.fav_remove, null)) {
			contact.setmFav(0);
			if (NGNContacts.AllNGNFavorite != null && NGNContacts.FavoriteNamelist != null) {
				// After a start the list holds copies (DB_Countrylist): the entry at the name's place goes.
				int at = NGNContacts.FavoriteNamelist.indexOf(contact.getmDisplayName());
				// Both lists hold the entry at the same index; a name not in the list removes
				// nothing in memory.
				if (at >= 0) {
					NGNContacts.AllNGNFavorite.remove(at);
					NGNContacts.FavoriteNamelist.remove(at);
				}
			}
			// The stored favourite is deleted even when it was not in the in-memory lists.
			NGNContacts.deleteFavorite(String.valueOf(contact.getmId()));
		}
	}

	// ------------------------------------------------------------------ country spinner

	/** Adapter of the country spinners (entries of Settings.temp). */
	public static class CountrySpinner extends ArrayAdapter<String> {
		public CountrySpinner(Context ctx, int resource, String[] items) {
			// A null list becomes an empty array, so the adapter always has items to hold.
			super(ctx, resource, items != null ? items : new String[0]);
		}
	}
}
