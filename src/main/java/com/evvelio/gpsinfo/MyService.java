/*
 * Listens to the GPS provider from creation until destruction. On each fix it computes the radius
 * from the first fix of this instance and adds the step to a running distance. It then checks the
 * speed, altitude, radius, distance and direction alarms against thresholds read fresh from the
 * default preferences and converted to metres or m/s, showing a toast and playing a sound for each
 * one that fires. Finally it sends a local MY_ACTION broadcast with the raw readings for
 * MainActivity. All totals, counters and the origin live in this instance, so a new instance
 * starts over.
 */
package com.evvelio.gpsinfo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class MyService extends Service {

	/**
	 * Updates come at most once a second and only after a move of at least 1 metre, as passed to
	 * requestLocationUpdates.
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;

	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;

	/**
	 * Action string that MainActivity's receiver filters on; both sides use this same constant.
	 */
	final static String MY_ACTION = "MY_ACTION";

	/**
	 * Running total in metres across fixes for the life of this instance.
	 */
	private double dist = 0;
	/**
	 * Previous fix, which the next step measures from.
	 */
	private Location last;
	private Boolean alarmradius, alarmdist, alarmspeed, alarmalt, alarmdir;
	private double radius = 0;
	/**
	 * Alarm thresholds in metres, m/s or degrees after conversion; each is reloaded from the
	 * preferences on every fix, so the initial values are overwritten before use.
	 */
	private double setup_radius_alarm = 30, setup_speed_alarm = 30, setup_dist_alarm = 300, setup_alt_alarm = 500, setup_ldir_alarm = 330, setup_rdir_alarm = 30;
	private String SpeedFormat, altdistFormat;
	MediaPlayer mPlayer;

	/**
	 * True until the first fix, which then becomes point A, the origin for radius.
	 */
	boolean savelocb = true;
	double latA, lngA;

	/**
	 * Counts of alarm firings since the last reset; the radius, altitude and speed sounds are
	 * stopped only once their count exceeds 1, the direction sounds once it exceeds 0.
	 */
	int radiusAlarmCount = 0, distanceAlarmCount = 0, speedAlarmCount = 0, altitudeAlarmCount = 0, leftDirectionAlarmCount = 0, rightDirectionAlarmCount = 0;

	private SharedPreferences SP;

	protected LocationManager locationManager;

	/**
	 * A single listener instance, so onDestroy removes the same object that onCreate registered.
	 */
	private final MyLocationListener listener = new MyLocationListener();

	@Override
	public IBinder onBind(Intent arg0) {
		// Start-only service: binding is refused by returning null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Without a Looper argument, callbacks arrive on the thread that registers them, the main
		// thread where onCreate runs.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
				listener);

		locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after killing it; the new instance
		// starts with a zero distance and a fresh origin.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates are removed first, so no new fix can start a player after stopPlaying has
		// released the current one.
		locationManager.removeUpdates(listener);
		listener.stopPlaying();
	}

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {


			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			double spd = loc.getSpeed();
			double alt = loc.getAltitude();
			double dir = loc.getBearing();

			if ((savelocb == true) && (loc != null)) {

				latA = lat;
				lngA = lng;

				savelocb = false;
			}

			// Rebuilt on each fix from the saved coordinates; distanceTo gives metres, so standing
			// 50 m from the first fix yields a radius of 50.
			Location pointA = new Location("point A");
			pointA.setLatitude(latA);
			pointA.setLongitude(lngA);

			radius = loc.distanceTo(pointA);

			String alarmvalue = SP.getString("radiusalarm", "30");

			altdistFormat = SP.getString("altitude", "mts");

			setup_radius_alarm = Double.valueOf(alarmvalue);

			alarmradius = SP.getBoolean("enradiusalarm", false);

			// A threshold entered in feet is turned into metres, for example 100 ft × 0.3048 =
			// 30.48 m, to match radius in metres.
			if (altdistFormat.equalsIgnoreCase("ft")) {

				setup_radius_alarm = Double.valueOf(alarmvalue) * 0.3048;

			}

			// Fires on every fix while beyond the threshold, restarting the sound each time.
			if ((radius > setup_radius_alarm) && (alarmradius == true)) {

				Toast.makeText(MyService.this, "Radius Alarm Enable!!!", Toast.LENGTH_SHORT).show();

				stopPlaying();

				mPlayer = MediaPlayer.create(MyService.this, R.raw.alarmrad1);

				mPlayer.start();

				radiusAlarmCount++;
			}

			// A radius exactly equal to the threshold neither fires nor stops the sound.
			if ((radius < setup_radius_alarm) && (radiusAlarmCount > 1)) {

				stopPlaying();
				radiusAlarmCount = 0;
			}

			String alarmvaluealt = SP.getString("altalarm", "500");

			altdistFormat = SP.getString("altitude", "mts");

			setup_alt_alarm = Double.valueOf(alarmvaluealt);

			if (altdistFormat.equalsIgnoreCase("ft")) {

				setup_alt_alarm = Double.valueOf(alarmvaluealt) * 0.3048;

			}
			alarmalt = SP.getBoolean("enaltalarm", false);

			if ((alt > setup_alt_alarm) && (alarmalt == true)) {

				Toast.makeText(MyService.this, "Altitude Alarm Enable!!!", Toast.LENGTH_SHORT).show();

				stopPlaying();

				mPlayer = MediaPlayer.create(MyService.this, R.raw.alarmrad1);

				mPlayer.start();
				altitudeAlarmCount++;

			}

			if ((alt < setup_alt_alarm) && (altitudeAlarmCount > 1)) {

				stopPlaying();
				altitudeAlarmCount = 0;
			}


			String alarmvaluespeed = SP.getString("speedalarm", "30");

			setup_speed_alarm = Double.valueOf(alarmvaluespeed);

			alarmspeed = SP.getBoolean("enspdalarm", false);

			// Here the speed unit defaults to m/s; ms and any unknown value leave the threshold
			// unscaled.
			SpeedFormat = SP.getString("speed", "ms");

			if (SpeedFormat.equalsIgnoreCase("kmh")) {

				// Converts km/h to m/s, the unit of Location.getSpeed: 30 × 0.2778 ≈ 8.33 m/s.
				setup_speed_alarm = Double.valueOf(alarmvaluespeed) * 0.2777777777777778;
			}

			else if (SpeedFormat.equalsIgnoreCase("mph")) {

				setup_speed_alarm = Double.valueOf(alarmvaluespeed) * 0.44704;
			}

			else if (SpeedFormat.equalsIgnoreCase("kn")) {

				setup_speed_alarm = Double.valueOf(alarmvaluespeed) * 0.51444444444;
			}

			if ((spd > setup_speed_alarm) && (alarmspeed == true)) {

				Toast.makeText(MyService.this, "Speed Alarm Enable!!!", Toast.LENGTH_SHORT).show();

				stopPlaying();

				mPlayer = MediaPlayer.create(MyService.this, R.raw.alarmrad1);

				mPlayer.start();
				speedAlarmCount++;

			}

			if ((spd < setup_speed_alarm) && (speedAlarmCount > 1)) {
				stopPlaying();
				speedAlarmCount = 0;
			}


			// The first fix of an instance has no previous point and adds nothing.
			if (last != null) {

				// The sum keeps fractions of a metre; the broadcast carries whole metres.
				dist = dist + loc.distanceTo(last);

			}

			// The copy keeps the stored point apart from the Location object passed to the
			// listener.
			last = new Location(loc);

			String distalarmvalue = SP.getString("distalarm", "300");

			// Double.valueOf throws on non-numeric text.
			setup_dist_alarm = Double.valueOf(distalarmvalue);

			if (altdistFormat.equalsIgnoreCase("ft")) {

				setup_dist_alarm = Double.valueOf(distalarmvalue) * 0.3048;

			}

			alarmdist = SP.getBoolean("endistalarm", false);

			// dist never decreases within an instance, so once past the threshold this fires on
			// every later fix.
			if ((dist > setup_dist_alarm) && (alarmdist == true)) {

				Toast.makeText(MyService.this, "Distance Alarm Enable!!!", Toast.LENGTH_SHORT).show();

				stopPlaying();

				mPlayer = MediaPlayer.create(MyService.this, R.raw.alarmrad1);

				mPlayer.start();
				distanceAlarmCount++;

			}



			String ldiralarmvalue = SP.getString("dirleftalarm", "330");
			setup_ldir_alarm = Double.valueOf(ldiralarmvalue);

			alarmdir = SP.getBoolean("endiralarm", false);

			// Bearings run from 0 to 360 degrees. With the defaults 330 and 30, a bearing of 90 is
			// below 330 and above 30, so both direction tests pass on the same fix and the right
			// alarm's sound replaces the left one.
			if ((dir < setup_ldir_alarm) && (alarmdir == true)) {

				Toast.makeText(MyService.this, "Left Direction Alarm Enable!!!", Toast.LENGTH_SHORT).show();

				stopPlaying();

				mPlayer = MediaPlayer.create(MyService.this, R.raw.alarmrad1);

				mPlayer.start();
				leftDirectionAlarmCount++;
			}

			// A direction sound stops as soon as the bearing crosses back, after a single firing.
			if ((dir > setup_ldir_alarm) && (leftDirectionAlarmCount > 0)) {
				stopPlaying();
				leftDirectionAlarmCount = 0;
			}

			String rdiralarmvalue = SP.getString("dirrightalarm", "30");
			setup_rdir_alarm = Double.valueOf(rdiralarmvalue);

			alarmdir = SP.getBoolean("endiralarm", false);

			if ((dir > setup_rdir_alarm) && (alarmdir == true)) {

				Toast.makeText(MyService.this, "Right Direction Alarm Enable!!!", Toast.LENGTH_SHORT).show();

				stopPlaying();

				mPlayer = MediaPlayer.create(MyService.this, R.raw.alarmrad1);

				mPlayer.start();
				rightDirectionAlarmCount++;
			}

			if ((dir < setup_rdir_alarm) && (rightDirectionAlarmCount > 0)) {
				stopPlaying();
				rightDirectionAlarmCount = 0;
			}


			// Sent on every fix after all the alarm checks; values stay in metres, m/s and
			// degrees, and the activity converts them for display.
			Intent intent = new Intent();

			intent.setAction(MY_ACTION);

			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			intent.putExtra("spd", spd);
			intent.putExtra("alt", alt);
			intent.putExtra("dir", dir);
			intent.putExtra("dist", (long) dist);
			intent.putExtra("radius", radius);

			LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);

		}

		@Override
		public void onProviderDisabled(String provider) {

			// Shown by the service, so it appears even when the activity is closed.
			Toast.makeText(MyService.this, "GPS sensor is off... enable it...", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		/**
		 * Called before every new alarm and at destroy, so that at most one MediaPlayer is held at a
		 * time and none outlives the service.
		 */
		private void stopPlaying() {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}
}
