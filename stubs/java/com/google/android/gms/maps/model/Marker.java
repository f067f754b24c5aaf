// Stand-in for a Google Maps marker (Google Play services maps can't be had here): the position and
// title the options had when GoogleMap.addMarker was called.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
