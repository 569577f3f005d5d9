package com.evvelio.gpsinfo;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the last GPS fix on a map, with a marker and the camera on it. With no fix yet the map
 * opens with no marker.
 */
public class MapActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (loc != null) {
			LatLng position = new LatLng(loc.getLatitude(), loc.getLongitude());
			map.addMarker(new MarkerOptions().position(position).title("My location"));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
		}
	}
}
