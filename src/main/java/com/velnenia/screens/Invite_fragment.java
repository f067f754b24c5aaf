/*
 * Serves as a SipHome pager page with a single invite button that opens the all_contact activity.
 * Tracking starts with SipHome.createtracker when the view is created, and trackestart and
 * trackestop are paired with onStart and onStop. Each time the page becomes visible in the pager,
 * Settings.IMAGE_SET is reset to "NO".
 */
package com.velnenia.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Settings;

public class Invite_fragment extends SherlockFragment implements
		SipHome.ViewPagerVisibilityListener {

	public static final String DID_ID1 = "did_1";
	public static final String DID_ID2 = "did_2";
	public static final String COUNTRY_ID = "country";
	public static final String ID_KEY = "ID";
	public static final String FLAG_ID = "flag";
	ListView listView;
	Button invite_btn;
	Intent intent = null;
	private LinearLayout mProgress;
	RelativeLayout topbarlayout;
	TextView norecordview;
	private boolean visiblity;

	/**
	 * Replaces any listener set earlier; null is accepted and simply stored.
	 */
	public void setOnQuitListener(OnQuitListener l) {
		this.quitListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invite_screen, container, false);
		invite_btn = (Button) view.findViewById(R.id.invite_btn);
		SipHome.createtracker(getActivity());

		invite_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				intent = new Intent(getActivity(), all_contact.class);
				// REORDER_TO_FRONT brings an existing all_contact instance to the front instead of
				// stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);     
				startActivity(intent);
				// The field is cleared right after launching, so it only holds an intent during
				// the click.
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

		// The flag is stored on every change, but only the visible case changes any shared
		// setting.
		visiblity = visible;
		if (visible) {
			Settings.IMAGE_SET = "NO";
		}
	   }

	public static interface OnQuitListener {
		public void onQuit();
	}

	private OnQuitListener quitListener;

	@Override
	public void onResume() {
		super.onResume();
	}

}
