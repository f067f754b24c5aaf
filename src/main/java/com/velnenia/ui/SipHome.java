package com.velnenia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velnenia.R;
import com.velnenia.api.SipConfigManager;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.reporting.ReportingService;
import com.velnenia.screenfavorite.FavortieContact;
import com.velnenia.screens.CallLogModifyFragment;
import com.velnenia.screens.ContactPageFragment;
import com.velnenia.screens.DID_listfragment;
import com.velnenia.screens.Invite_fragment;
import com.velnenia.screens.MorePage;
import com.velnenia.ui.dialpad.DialerFragment;
import com.velnenia.ui.messages.ConversationsListFragment;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Home screen after sign-in: one pager page per tab (contacts, conversations, call log, dial pad,
 * favourites, invite, DID numbers, more). The actions FAVORITES, MESSAGES, CALLLOG and MORE open
 * their tab. The page on screen gets onVisibilityChanged(true), the other pages false, and
 * currentPage holds its position.
 */
public class SipHome extends SherlockFragmentActivity implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {

	String TAG = "SipHome";

	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	public static ImageLoadingListener animateFirstListener;
	/** Position of the page on screen. */
	public static int currentPage;
	/** Extra carrying one of the actions below, for intents that keep only their extras. */
	public static final String EXTRA_ACTION = "action";

	// Page order of the old home menu: contacts, messages, recents, then the others.
	static final int TAB_CONTACTS = 0;
	static final int TAB_MESSAGES = 1;
	static final int TAB_CALLLOG = 2;
	static final int TAB_DIALER = 3;
	static final int TAB_FAVORITES = 4;
	static final int TAB_INVITE = 5;
	static final int TAB_DID = 6;
	static final int TAB_MORE = 7;
	private static final int[] TAB_LABELS = { R.string.home_tab_contacts, R.string.home_tab_messages,
			R.string.home_tab_calllog, R.string.home_tab_dialpad, R.string.home_tab_favorites,
			R.string.home_tab_invite, R.string.home_tab_did, R.string.home_tab_more };

	private ViewPager mPager;
	private final Fragment[] pages = new Fragment[TAB_LABELS.length];
	private final TextView[] badges = new TextView[TAB_LABELS.length];
	private int visiblePage = -1;

	public interface ViewPagerVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.sipParent = this;
		setContentView(R.layout.sip_home);
		new Utils(this);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new TabsAdapter());
		mPager.setOnPageChangeListener(this);

		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		for (int i = 0; i < TAB_LABELS.length; i++) {
			View tabView = getLayoutInflater().inflate(R.layout.sip_home_tab, null);
			((TextView) tabView.findViewById(R.id.home_tab_title)).setText(TAB_LABELS[i]);
			badges[i] = (TextView) tabView.findViewById(R.id.home_tab_badge);
			ab.addTab(ab.newTab().setCustomView(tabView).setTabListener(this));
		}
		selectTab(getIntent());
		// New and read messages change the unread count on the messages tab.
		IntentFilter badgeFilter = new IntentFilter(SipManager.ACTION_SIP_MESSAGE_RECEIVED);
		badgeFilter.addAction("@@ACK##RE@@##AD##EDG@@");
		registerReceiver(badgeReceiver, badgeFilter);

		// The SIP account is made once and the service started and asked to register.
		try {
			Utils.getLoginCredentials(this);
			createDefaultProfile(Settings.SIP_USER_ID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnreadMessagesBadge(SipHome.this);
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(badgeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Settings.sipParent = this;
		showUnreadMessagesBadge(this);
		showMissedCallsBadge(this);
		// Back from a screen a page opened: that page, still on screen, is visible again.
		if (visiblePage >= 0) {
			mPager.post(visibleAgain);
		}
	}

	private final Runnable visibleAgain = new Runnable() {
		@Override
		public void run() {
			Fragment f = pages[visiblePage];
			if (f instanceof ViewPagerVisibilityListener && f.isAdded() && f.getView() != null) {
				((ViewPagerVisibilityListener) f).onVisibilityChanged(true);
			}
		}
	};

	private void selectTab(Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (action == null) {
			// From a notification, ui.notification hands on its extras alone.
			action = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
		}
		if (action == null) {
			return;
		}
		int tab = -1;
		if (action.equals("com.velnenia.phone.action.FAVORITES")) {
			tab = TAB_FAVORITES;
		} else if (action.equals("com.velnenia.phone.action.MESSAGES")) {
			tab = TAB_MESSAGES;
		} else if (action.equals("com.velnenia.phone.action.CALLLOG")) {
			tab = TAB_CALLLOG;
		} else if (action.equals("com.velnenia.phone.action.MORE")) {
			tab = TAB_MORE;
		}
		if (tab >= 0) {
			getSupportActionBar().setSelectedNavigationItem(tab);
		}
	}

	/** Tells every page that has a view whether it is the one on screen. */
	private final Runnable dispatchVisibility = new Runnable() {
		@Override
		public void run() {
			currentPage = visiblePage;
			for (int i = 0; i < pages.length; i++) {
				Fragment f = pages[i];
				if (f instanceof ViewPagerVisibilityListener && f.isAdded() && f.getView() != null) {
					((ViewPagerVisibilityListener) f).onVisibilityChanged(i == visiblePage);
				}
			}
		}
	};

	private class TabsAdapter extends FragmentPagerAdapter {

		TabsAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return TAB_LABELS.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TAB_CONTACTS:
				return new ContactPageFragment();
			case TAB_MESSAGES:
				return new ConversationsListFragment();
			case TAB_CALLLOG:
				return new CallLogModifyFragment();
			case TAB_DIALER:
				return new DialerFragment();
			case TAB_FAVORITES:
				return new FavortieContact();
			case TAB_INVITE:
				return new Invite_fragment();
			case TAB_DID:
				return new DID_listfragment();
			default:
				return new MorePage();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			pages[position] = f;
			return f;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Posted, so that the pages added by this pager update have their views.
			if (position != visiblePage) {
				visiblePage = position;
				mPager.post(dispatchVisibility);
			}
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mPager.getCurrentItem() != tab.getPosition()) {
			mPager.setCurrentItem(tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void setBadge(int tab, int count) {
		TextView badge = badges[tab];
		if (badge == null) {
			return;
		}
		if (count != 0) {
			badge.setText(String.valueOf(count));
			badge.setTextSize(10.0F);
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	private static SipHome getHome(Activity activity) {
		if (activity instanceof SipHome) {
			return (SipHome) activity;
		}
		if (Settings.sipParent instanceof SipHome) {
			return (SipHome) Settings.sipParent;
		}
		return null;
	}

	/**
	 * Unread messages on the conversations tab: the sum of the unread counts of the conversation
	 * rows.
	 */
	public static void showUnreadMessagesBadge(FragmentActivity activity) {
		SipHome home = getHome(activity);
		if (home == null) {
			return;
		}
		int count = 0;
		Cursor c = home.getContentResolver().query(SipMessage.THREAD_URI, new String[] { "unread_count" }, null,
				null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					count += c.getInt(0);
				}
			} catch (Exception e) {
				Utils.e("SipHome", "unread count " + e);
			} finally {
				c.close();
			}
		}
		home.setBadge(TAB_MESSAGES, count);
	}

	/** Missed calls on the call-log tab; same count as LandingScreen.showMissedCallsBadge. */
	public static void showMissedCallsBadge(FragmentActivity activity) {
		SipHome home = getHome(activity);
		if (home == null) {
			return;
		}
		home.setBadge(TAB_CALLLOG, Utils.getmissdcall(home));
	}

	/** Free app-to-app call. */
	public void callContact(String number, FragmentActivity context) {
		Utils.CallSet(number, context, 0);
	}

	/** Hands the crash reports of earlier runs to the crash reporting service. */
	public static void checkForCrashes(Activity activity) {
		ReportingService.checkForCrashes(activity);
	}

	/** Asks the update distribution service whether a newer build is offered. */
	public static void checkForUpdates(Activity activity) {
		ReportingService.checkForUpdates(activity);
	}

	/** Makes the app's analytics tracker when the application keeps one. */
	public static void createtracker(FragmentActivity activity) {
		if (activity != null && activity.getApplication() instanceof GoogleAnalyticsApp) {
			((GoogleAnalyticsApp) activity.getApplication())
					.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		}
	}

	/** Reports the screen's start to the analytics service. */
	public static void trackestart(FragmentActivity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	/** Reports the screen's stop to the analytics service. */
	public static void trackestop(FragmentActivity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	/**
	 * Starts the SIP service, creates the SIP account once (when the account table is empty) with
	 * the values of LandingScreen.createDefaultProfile, and asks the service to register again.
	 */
	public synchronized void createDefaultProfile(String sipuri) throws RemoteException {
		Intent serviceIntent = new Intent("com.velnenia.service.SipService");
		serviceIntent.setPackage(getPackageName());
		startService(serviceIntent);

		if (sipuri == null) {
			return;
		}
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id" }, null,
				null, null);
		int accountNum = 0;
		if (c != null) {
			try {
				accountNum = c.getCount();
			} finally {
				c.close();
			}
		}
		if (accountNum == 0) {
			String userName = sipuri.trim();
			String reg_url = "sip:" + "sip.voipservice.example" + ":" + "6070";
			Utils.e(TAG, "createDefaultProfile");
			SipProfile profile = new SipProfile();
			if (Settings.DEFAULT_PROFILE_NAME != null) {
				profile.display_name = Settings.DEFAULT_PROFILE_NAME.trim();
			}
			profile.acc_id = "<sip:" + Uri.encode(userName).trim() + "@" + "sip.voipservice.example" + ">";
			profile.reg_uri = reg_url;
			profile.proxies = new String[] { reg_url };
			profile.realm = "*";
			profile.username = userName;
			profile.data = Settings.PASSWORD == null ? null : Settings.PASSWORD.trim();
			profile.scheme = "Digest";
			profile.use_srtp = 0;
			profile.use_zrtp = 0;
			profile.datatype = 0;
			profile.transport = 2;
			profile.wizard = "BASIC";
			Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI, profile.getDbContentValues());
			if (uri != null) {
				profile.id = ContentUris.parseId(uri);
			}
			Settings.defaultProfile = profile;
			SipConfigManager.setPreferenceBooleanValue(this, "has_already_setup", true);
		}
		Intent restart = new Intent("com.velnenia.service.ACTION_SIP_REQUEST_RESTART");
		restart.setPackage(getPackageName());
		sendBroadcast(restart);
	}

	/** Fades an image in the first time its address is shown. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
