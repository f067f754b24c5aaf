// Stand-in for the Google Maps view, which can't be had here (Google Play services maps is not
// served): a plain coloured FrameLayout that prints the camera centre, zoom and marker titles of
// its GoogleMap, and passes taps (or performClick, which taps the centre) to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
	final GoogleMap map = new GoogleMap();
	private final TextView text;
	private float tapX = -1, tapY = -1;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE5E3DF);
		setClickable(true);
		text = new TextView(context);
		text.setTextColor(Color.DKGRAY);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		map.view = this;
		refresh();
	}

	void refresh() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(java.util.Locale.US, "%.5f, %.5f  zoom %.0f", map.target.latitude,
				map.target.longitude, map.zoom));
		for (Marker m : map.markers) {
			sb.append('\n').append(m.getTitle() != null ? m.getTitle() : String.format(java.util.Locale.US,
					"%.5f, %.5f", m.getPosition().latitude, m.getPosition().longitude));
		}
		text.setText(sb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tapX = event.getX();
			tapY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		float x = tapX >= 0 ? tapX : getWidth() / 2f, y = tapY >= 0 ? tapY : getHeight() / 2f;
		tapX = tapY = -1;
		map.click(x, y, getWidth(), getHeight());
		return handled;
	}
}
