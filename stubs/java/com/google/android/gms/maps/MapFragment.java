// Stand-in for the Google Maps fragment, which can't be had here (Google Play services maps is not
// served). Declared in a layout as <fragment android:name="com.google.android.gms.maps.MapFragment"/>;
// its view is a plain MapView, and getMap() gives its GoogleMap from creation on.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null)
			mapView = new MapView(inflater.getContext());
		return mapView;
	}

	public GoogleMap getMap() {
		return mapView != null ? mapView.map : null;
	}
}
