package com.evvelio.gpsinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Does the device's part that Robolectric leaves to its caller: builds MainActivity through its
 * lifecycle, creates MyService from the intent that the activity started, knows the alarm sound and
 * hands the GPS provider each fix, a second apart.
 */
class Host {
	final ActivityController<MainActivity> activity;
	final LocationManager locationManager;
	ServiceController<MyService> service;

	Host() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evvelio.gpsinfo/" + R.raw.alarmrad1), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		locationManager = activity.get().getSystemService(LocationManager.class);
		startService();
	}

	/** Creates the service that the activity asked for last, as Android would. */
	void startService() {
		service = Robolectric.buildService(MyService.class, shadowOf(activity.get()).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Destroys the service once the activity has stopped it, as Android would. */
	void stopService() {
		assertEquals(MyService.class.getName(), shadowOf(activity.get()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	void fix(double lat, double lng, double alt, double spd, double dir) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAltitude(alt);
		loc.setSpeed((float) spd);
		loc.setBearing((float) dir);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String screen() {
		return activity.get().cordtxt.getText().toString();
	}
}
