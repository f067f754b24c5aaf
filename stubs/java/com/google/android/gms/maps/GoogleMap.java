// Stand-in for the Google Maps renderer, which can't be had here (Google Play services maps is not
// served). It keeps the camera position, zoom and markers the app sets and shows them as text on a
// plain MapView; a tap on that view is turned into a LatLng and given to the OnMapClickListener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	LatLng target = new LatLng(0, 0);
	float zoom = 2;
	final List<Marker> markers = new ArrayList<Marker>();
	OnMapClickListener clickListener;
	MapView view;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		changed();
		return marker;
	}

	public void clear() {
		markers.clear();
		changed();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
		changed();
	}

	/** No animation here: the camera is moved at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** No own position is known here, so there is none to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/** A tap at (x, y) on a view of the given size; the centre of the view is the camera target. */
	void click(float x, float y, int width, int height) {
		if (clickListener == null)
			return;
		// 256 px show the whole world at zoom 0 (plain equirectangular, no Mercator stretch).
		double degPerPx = 360.0 / (256.0 * Math.pow(2, zoom));
		double lat = Math.max(-90, Math.min(90, target.latitude - (y - height / 2f) * degPerPx));
		double lng = target.longitude + (x - width / 2f) * degPerPx;
		lng = ((lng + 540) % 360) - 180;
		clickListener.onMapClick(new LatLng(lat, lng));
	}

	private void changed() {
		if (view != null)
			view.refresh();
	}
}
