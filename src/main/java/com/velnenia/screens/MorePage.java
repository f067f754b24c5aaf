/*
 * The "More" tab of SipHome shows the user's picture, which opens UpdateProfileActivity when
 * tapped, and a list of screens to open. Labels and target screens sit in two parallel arrays, so
 * the tapped row indexes straight into SCREENS, and open adds the extras a few screens expect. The
 * picture is drawn when the view is built and again whenever the pager makes this page visible, so
 * a photo changed elsewhere shows on return.
 */
package com.velnenia.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.R;
import com.velnenia.screenfavorite.FavoriteFragActivity;
import com.velnenia.ui.LandingScreen;
import com.velnenia.ui.SipHome;

/**
 * The "More" page of SipHome: the user's picture and a list that opens the account, credit,
 * SMS, schedule, help and settings screens.
 */
public class MorePage extends SherlockFragment implements SipHome.ViewPagerVisibilityListener {

	/** The user's picture; UpdateProfile sets it after a new photo. */
	public static ImageView ContactImage;

	// The only legal page address in the app (also opened from Privacy_Class).
	static final String POLICY_URL = "https://www.vendor.example/API-JSON/privacy_policy.html";

	/**
	 * Row labels in list order; SCREENS holds the screen for each row at the same index, so both
	 * arrays must keep the same length and order (22 entries each) whenever an entry is added,
	 * moved or removed.
	 */
	private static final int[] LABELS = { R.string.more_profile, R.string.more_language,
			R.string.more_privacy, R.string.more_block_list, R.string.more_add_credit,
			R.string.more_payment_history, R.string.more_recharge_history, R.string.more_recharge_mobile,
			R.string.more_send_sms, R.string.more_sms_history, R.string.more_schedule_call,
			R.string.more_scheduled_calls, R.string.more_check_rates, R.string.more_call_history,
			R.string.more_sync_calls, R.string.more_dashboard, R.string.more_facebook, R.string.more_faq, R.string.more_terms,
			R.string.more_version, R.string.more_did, R.string.more_favorites };

	private static final Class<?>[] SCREENS = { UpdateProfileActivity.class, Changelanguage.class,
			Privacy_Class.class, BlockList_page.class, AddCredit.class, Payment_History.class,
			RechargeHistoryActivity.class, RechargeMobile.class, SMSActivity.class, SmsHistory.class,
			Schedulecall_page.class, ScheduleCall_list.class, CheckRates.class, callHistory.class,
			CallConfigure.class, LandingScreen.class, FaceBookLogin.class, FAQ_class.class, Terms_Condition.class,
			Version_Page.class, DID_Activity.class, FavoriteFragActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_page, container, false);
		// The static field is reassigned on every view creation, so it points at the picture of
		// the latest view built.
		ContactImage = (ImageView) view.findViewById(R.id.more_contact_image);
		ContactImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UpdateProfileActivity.class));
			}
		});

		// Labels are resolved in array order, so list position 3 shows more_block_list and opens
		// SCREENS[3], BlockList_page.
		String[] items = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			items[i] = getString(LABELS[i]);
		}
		ListView list = (ListView) view.findViewById(R.id.more_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				open(position);
			}
		});
		showPicture();
		return view;
	}

	void open(int position) {
		Class<?> screen = SCREENS[position];
		Intent intent = new Intent(getActivity(), screen);
		// Only Changelanguage, FaceBookLogin, FAQ_class and Terms_Condition get extras; any other
		// screen is started with a bare intent.
		if (screen == Changelanguage.class) {
			intent.putExtra("ismore", true);
		} else if (screen == FaceBookLogin.class) {
			intent.putExtra("back", "yes");
		} else if (screen == FAQ_class.class) {
			intent.putExtra("case", 0);
		} else if (screen == Terms_Condition.class) {
			intent.putExtra("case", POLICY_URL);
		}
		startActivity(intent);
	}

	void showPicture() {
		if (ContactImage == null || getActivity() == null) {
			return;
		}
		// Chooses the picture loader by whether SipHome has set up its imageLoader.
		if (SipHome.imageLoader != null) {
			UpdateProfileActivity.showProfilePicture(ContactImage, getActivity());
		} else {
			UpdateProfileActivity.setImage(ContactImage, getActivity());
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			showPicture();
		}
	}
}
