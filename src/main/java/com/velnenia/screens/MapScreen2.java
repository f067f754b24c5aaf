/*
 * Map screen that picks a position and shares it as a message instead of returning it. onCreate
 * registers the location-update receiver and gets the map. The first onResume, and every
 * broadcast, places a marker at Settings.Latitude and Settings.Longitude, and taps move it while
 * updating latiStr and logiStr. The share button packs those two strings into Settings.SHAREtext,
 * opens MessageActivity with arguments from MessageFragment and finishes. setgeoCoder turns a
 * position into the address shown in the label and the marker title.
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
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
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
public class MapScreen2 extends Activity {

	/**
	 * Null when getMap() returns null. Then neither onResume nor the receiver draws anything, and
	 * marker stays null.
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
	 * Coordinates for the share message, filled by initilizeMap and then by each map tap.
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
		// Paired with unregisterReceiver in onDestroy, so broadcasts arrive for the activity's
		// whole life.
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
	    // The same map_screen layout is used; only the button label changes to the share text.
	    sendbtn.setText(R.string.share_txt);
		sendbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Share message: location marker, latitude and longitude joined by separators
					String msg = null;
					// With latiStr "12.5" and logiStr "77.25" this gives
					// "LOCATION@@!@!!@!@@12.5@@!@!!@!@@77.25", with latitude before longitude.
					msg = "LOCATION@@!@!!@!@@"+latiStr+"@@!@!!@!@@"+logiStr;
					Utils.e("", "lat--- "+msg );
					// The text is passed through the shared Settings field, not through the
					// intent. MessageFragment.remoteFrom is cleared before the message screen
					// opens.
					Settings.SHAREtext=msg;
                	Bundle b=MessageFragment.getArguments(null, null, null);
                	MessageFragment.remoteFrom=null;
                	Intent e=new Intent(MapScreen2.this,MessageActivity.class);
					e.putExtras(b);
					startActivity(e);
					// Finishing takes the map off the back stack, so going back from the message
					// screen skips it.
					finish();
				} catch (Exception e) {
				} finally{
					// Runs even if building the message threw, because the catch is empty.
					Utils.removelistener(MapScreen2.this);
				}
			}
		});
		
	}

	
	/**
	 * Runs on the first onResume and every location broadcast. Settings.Latitude and
	 * Settings.Longitude must be non-null numeric strings, or trim or parseDouble throws.
	 */
	private void initilizeMap() {

		if (googleMap != null) {

			googleMap.setMyLocationEnabled(true);
			// Parsing comes before the fields are assigned, so a bad value leaves latiStr and
			// logiStr as they were.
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
			// Runs after the marker was added, so this marker gets no title; call=true fills the
			// address label.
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
					// Geocoding already set the title, so clearing and re-adding leaves one marker
					// at the tapped point, titled with its address.
					googleMap.clear();
					marker = googleMap.addMarker(markerOptions);
				}
			});

		}

	}

	void setgeoCoder(double latitude, double longitudes, boolean call) {

		try {
			// At most one result. An IOException is printed, and nothing is shown.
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
				// Taps pass false, so the label keeps the starting address while the marker title
				// follows each tap.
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
		// Runs on every start, after onCreate has bound the views used below.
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
		// marker is set by the first successful initilizeMap, so later resumes keep a tapped
		// point; broadcasts still reset it.
		if (marker == null) {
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
					// Replaces any tapped point with the Settings position.
					initilizeMap();
				}
			}
		}
	};
	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.removelistener(this);
		unregisterReceiver(receiver);
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
		if (f != null) {
		    // commitAllowingStateLoss avoids the IllegalStateException that commit() throws once
		    // state has been saved.
		    getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}


}
