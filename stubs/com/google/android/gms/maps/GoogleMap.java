// Stand-in for the map: it draws nothing, and its fragment's view shows its markers and camera target as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	TextView view;
	private String markers = "";
	private CameraUpdate camera;

	public Marker addMarker(MarkerOptions options) {
		markers += "Marker: " + options.title + " at " + options.position + "\n";
		show();
		return new Marker();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	void show() {
		if (view != null) {
			view.setText(markers + (camera == null ? "" : "Camera: " + camera.target + ", zoom " + camera.zoom));
		}
	}
}
