/*
 * Map picker like the other screens, but it starts from Settings.Latitude1 and Settings.Longitude1
 * and keeps a tapped point across redraws. onResume calls initilizeMap every time, and the
 * location-update receiver registered in onCreate does the same. initilizeMap clears the map and
 * draws one marker, at the Settings position or, once pointChosen is set by a tap, at the tapped
 * one. onStartmethod shows the user's own name or the number in Settings.MAP_NUMBER, then resets
 * that number. The button returns logiStr and latiStr as the "long" and "lati" extras.
 */
package com.velnenia.screens;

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

public class MapScreen1 extends Activity {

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
	String logiStr, latiStr;
    IntentFilter filter;
	/**
	 * Set by the first map tap and never cleared. From then on, resumes and broadcasts redraw at
	 * the tapped point instead of the Settings values.
	 */
	boolean pointChosen;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_screen);
		init();
    	
		filter = new IntentFilter();
		filter.addAction("com.velneniaAPP.UPDATE_LOCATION");
		// Stays registered until onDestroy, so broadcasts also redraw while the screen is stopped.
		registerReceiver(receiver, filter);
		
		
			if (googleMap == null) {
				googleMap = ((MapFragment) getFragmentManager().findFragmentById(
						R.id.map_view)).getMap();
			}
		
		
		
		try {
			if(!Settings.MAP_NUMBER.equals("")){
		}		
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
					// -1 equals Activity.RESULT_OK.
					setResult(-1, i);
					finish();
				} catch (Exception e) {
				} finally{
					// Runs even when building the result threw, because the catch is empty.
					Utils.removelistener(MapScreen1.this);
				}
			}
		});
		
	}

	
	private void initilizeMap() {

		if (googleMap != null) {

			googleMap.setMyLocationEnabled(true);
			if (!pointChosen) {
				logiStr=Settings.Longitude1.trim();
				latiStr=Settings.Latitude1.trim();
			}
			// Both strings must be numeric. Settings values are trimmed first; tapped values come
			// from String.valueOf(double), for example "48.8566".
			double lat = Double.parseDouble(latiStr);
			double longi = Double.parseDouble(logiStr);
			Utils.e("", "lat--- "+lat+"== longi "+longi);
			markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(lat, longi));
			// Needed because initilizeMap runs on every resume; without it, each resume would add
			// another marker on top.
			googleMap.clear();
			marker = googleMap.addMarker(markerOptions);
			geocoder = new Geocoder(this, Locale.getDefault());
			
			CameraUpdate center =
			            CameraUpdateFactory.newLatLng(new LatLng(lat, longi));
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
			googleMap.moveCamera(center);
			googleMap.animateCamera(zoom);
			// Titles from setgeoCoder only reach markers added after it, so this marker gets none.
			// call=true also fills the address label.
			setgeoCoder(lat, longi, true);
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {

					Location location = new Location("Test");
					
					location.setLatitude(point.latitude);
					location.setLongitude(point.longitude);
					LatLng latlon = new LatLng(location.getLatitude(),
							location.getLongitude());

					// These strings replace the starting coordinates and are what the button
					// returns.
					logiStr=String.valueOf(location.getLongitude());
					latiStr=String.valueOf(location.getLatitude());
					pointChosen = true;
					markerOptions.position(latlon);
					setgeoCoder(location.getLatitude(),
							location.getLongitude(), false);
					// Geocoding ran first, so the re-added marker carries the tapped address as
					// its title.
					googleMap.clear();
					marker = googleMap.addMarker(markerOptions);
				}
			});

		}

	}

	void setgeoCoder(double latitude, double longitudes, boolean call) {

		try {
			// At most one address. An IOException from the geocoder is printed and leaves the
			// label and title as they were.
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
				// Only the starting position (call=true) updates the visible label.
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
		onStartmethod();
	}
	void onStartmethod() {
		new Utils(this);
		Utils.getProfilePrf(this);
		
		 // "SELF" in any case, or an empty value, shows Settings.FIRST_NAME with the you_are
		 // label. Any other value, such as a phone number, is shown as the name, and you_are is
		 // hidden.
		 if (userName != null) {
			 
			 // Show the own name unless another contact's number is being viewed
			 if (Settings.MAP_NUMBER.equalsIgnoreCase("SELF")||Settings.MAP_NUMBER.equalsIgnoreCase("")) {			
		 userName.setText(Settings.FIRST_NAME);
	        you_are.setVisibility(View.VISIBLE);
		} 
		 else {
		userName.setText(Settings.MAP_NUMBER);
			you_are.setVisibility(View.GONE);
			
		}
			 // Reset so the next start shows the user's own name unless MAP_NUMBER is set again
			 // first.
			 Settings.MAP_NUMBER="";
		 }
		
	       
		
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
		// Not guarded, so the camera re-centres and the marker is redrawn on every resume.
		initilizeMap();
		
		
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.velneniaAPP.UPDATE_LOCATION")) {
				
				Utils.e("", "on location uopdate recevier ");
				if (googleMap != null) {
					googleMap.clear();
					initilizeMap();
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.removelistener(this);
		unregisterReceiver(receiver);
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
		if (f != null) {
		    // commitAllowingStateLoss avoids the IllegalStateException that commit() throws after
		    // state has been saved.
		    getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}


}
