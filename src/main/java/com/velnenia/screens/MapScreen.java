/*
 * Shows a map centred on Settings.Latitude and Settings.Longitude, lets the user tap to move a
 * marker, and returns the picked position to the calling screen. onCreate registers a receiver for
 * the location-update broadcast and gets the map. onResume draws the first marker, and each
 * broadcast redraws it from Settings. Map taps update logiStr and latiStr, which the button sends
 * back as the "long" and "lati" extras. setgeoCoder turns a position into an address for the
 * marker title and the address label.
 */
package com.velnenia.screens;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
@TargetApi(11)
public class MapScreen extends Activity {

	/**
	 * Obtained once in onCreate. getMap() may return null, and then initilizeMap does nothing, so
	 * neither onResume nor the receiver draws anything.
	 */
	private GoogleMap googleMap;
	MapView mapView;
	TextView userName, you_are, Locaddress; 
	Button sendbtn;
	Geocoder geocoder;
	List<Address> addresses;
	ImageView imageView;
	MarkerOptions markerOptions;
	Marker marker;
	String TAG="MapScreen";
	/**
	 * The current position as strings, set from Settings by initilizeMap and from the tapped point
	 * by the map click listener; the button returns these. logiStr stays null until initilizeMap
	 * has run with a map, which is what onResume checks.
	 */
	String logiStr, latiStr;
    IntentFilter filter;
	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_screen);
		init();
    	
		filter = new IntentFilter();
		filter.addAction("com.velneniaAPP.UPDATE_LOCATION");
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, also while it is stopped.
		registerReceiver(receiver, filter);
		
		
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map_view)).getMap();
		}
		try {
			
			Utils.getLocation(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	void init() {
		userName = (TextView) findViewById(R.id.username);
		you_are = (TextView) findViewById(R.id.you_are);
		Locaddress = (TextView) findViewById(R.id.address);
		sendbtn = (Button) findViewById(R.id.update_btn);
		imageView = (ImageView) findViewById(R.id.imageView);
	    
		sendbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Return the chosen position to the calling screen
					Intent i=getIntent();
					i.putExtra("long", logiStr);
					i.putExtra("lati", latiStr);
					// -1 equals Activity.RESULT_OK; the intent that started this screen carries
					// the coordinates back.
					setResult(-1, i);
					finish();
				} catch (Exception e) {
				} finally{
					// Runs whether or not building the result threw, because the catch above is
					// empty.
					Utils.removelistener(MapScreen.this);
				}
			}
		});
	}

	private void initilizeMap() {

		if (googleMap != null) {

			googleMap.setMyLocationEnabled(true);
			// Parsing happens before the fields are assigned, so a non-numeric Settings value
			// throws NumberFormatException here and leaves logiStr and latiStr unchanged.
			double lat = Double.parseDouble(Settings.Latitude.trim());
			double longi = Double.parseDouble(Settings.Longitude.trim());
			logiStr=Settings.Longitude.trim();
			latiStr=Settings.Latitude.trim();
			Utils.e("", "lat--- "+lat+"== longi "+longi);
			markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(lat, longi));
			marker = googleMap.addMarker(markerOptions);
			geocoder = new Geocoder(this, Locale.getDefault());
			
			CameraUpdate center =
			            CameraUpdateFactory.newLatLng(new LatLng(lat, longi));
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
			googleMap.moveCamera(center);
			googleMap.animateCamera(zoom);
			// The title set by setgeoCoder only reaches markers added later, so the marker added
			// above gets none. call=true also writes the address into the label.
			setgeoCoder(lat, longi, true);
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {

					Location location = new Location("Test");
					
					location.setLatitude(point.latitude);
					location.setLongitude(point.longitude);
					LatLng latlon = new LatLng(location.getLatitude(),
							location.getLongitude());

					logiStr=String.valueOf(location.getLongitude());
					latiStr=String.valueOf(location.getLatitude());
					markerOptions.position(latlon);
					setgeoCoder(location.getLatitude(),
							location.getLongitude(), false);
					// Clearing first keeps a single marker. The reused markerOptions already holds
					// the tapped position and, from setgeoCoder, its address as title.
					googleMap.clear();
					marker = googleMap.addMarker(markerOptions);
				}
			});

		}

	}

	void setgeoCoder(double latitude, double longitudes, boolean call) {

		try {
			// Asks for at most one result. An IOException (for example no network) is caught below
			// and leaves the label and title as they were.
			addresses = geocoder.getFromLocation(latitude, longitudes, 1);
			
			if (addresses != null && !addresses.isEmpty()) {
				String mainadress = null;
				
				
				if (addresses.get(0).getAddressLine(0) != null) {

					mainadress = addresses.get(0).getAddressLine(0);
				}
				
				if (addresses.get(0).getAddressLine(0) != null
						&& addresses.get(0).getLocality() != null) {

					mainadress = mainadress + ", "
							+ addresses.get(0).getLocality();
				}

				if (addresses.get(0).getAddressLine(2) != null) {
					mainadress = mainadress + "\n"
							+ addresses.get(0).getAddressLine(2);

				}
				if (addresses.get(0).getAddressLine(3) != null) {
					mainadress = mainadress + "\n"
							+ addresses.get(0).getAddressLine(3);

				}
				// Only the starting position from initilizeMap (call=true) updates the label; taps
				// change just the marker title.
				if (Locaddress != null && call) {
					Locaddress.setText(mainadress);
				}
				markerOptions.title(mainadress);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart follows onCreate, so the views found by init are already bound here.
		onStartmethod();
	}
	void onStartmethod() {
		new Utils(this);
		Utils.getProfilePrf(this);
		
			 userName.setText(Settings.FIRST_NAME);
	        you_are.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utils.removelistener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs until a map exists. After the first successful initilizeMap, logiStr is non-null,
		// so later resumes keep the tapped point and the camera.
		if (logiStr == null) {
			initilizeMap();
		}
		
		
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.velneniaAPP.UPDATE_LOCATION")) {
				
				Utils.e("", "on location uopdate recevier ");
				if (googleMap != null) {
					googleMap.clear();
					// Redraws from Settings, which replaces any point the user tapped.
					initilizeMap();
				}
			}
		}
	};
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.removelistener(this);
		unregisterReceiver(receiver);
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
		if (f != null) {
		    // commitAllowingStateLoss is used because onDestroy can come after the state was
		    // saved, when commit() would throw IllegalStateException.
		    getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}


}
