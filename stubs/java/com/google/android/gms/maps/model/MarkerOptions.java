// Stand-in for the Google Maps marker builder (Google Play services maps can't be had here):
// holds the position and title that GoogleMap.addMarker copies into a Marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
