/*
 * Drives the app end to end through a Host, which sets up the main activity and its service before
 * each test, feeds GPS fixes one second apart and reads the main text view back. Each test follows
 * one path: fixes flow through the service to the screen, menu items start other activities, the
 * Stop, Start and Reset buttons control the service, and preferences written with set change
 * formats and alarms from the next fix on.
 */
package com.evvelio.gpsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GpsInfoTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts from a newly built activity
	 * and service.
	 */
	private final Host host = new Host();

	/**
	 * Boolean values go to putBoolean; any other value is cast to String, so an Integer here would
	 * throw. commit writes synchronously, so the next fix already sees the change.
	 */
	private static void set(String key, Object value) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		(value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
	}

	/**
	 * Gives null when the menu item started no activity.
	 */
	private Intent menu(int item) {
		shadowOf(host.activity.get()).clickMenuItem(item);
		return shadowOf(host.activity.get()).getNextStartedActivity();
	}

	/**
	 * Clicks the first view whose text matches; throws IndexOutOfBoundsException when none does.
	 */
	private void click(String text) {
		ArrayList<View> views = new ArrayList<>();
		host.activity.get().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	@Test
	public void fixesReachTheScreenInDegreesMinutesSeconds() {
		// Two fixes are needed, since Distance and Radius come from the step between them: 0.001º
		// of latitude is about 111 m.
		host.fix(40.4168, -3.7038, 650, 10, 90);
		host.fix(40.4178, -3.7038, 655, 12, 95);
		// 40.4178º gives 0.4178×60 = 25.068', then 0.068×60 = 4.080"; speed is 12 m/s × 3.6 = 43.2
		// km/h.
		assertEquals("Latitude: 40º25'4.080\"\nLongitude: -3º42'13.680\"\n \nAltitude: 655.0 m\nSpeed: 43.2 km/h\nDirection: 95º"
				+ "\nDistance: 111 m\nRadius: 111.04 m", host.screen());
		// Checks that the minus sign survives when the whole degrees are 0 (0.5125×60 = 30.75',
		// 0.75×60 = 45").
		host.fix(-0.5125, -3.7038, 655, 12, 95);
		assertTrue(host.screen().startsWith("Latitude: -0º30'45.000\""));
	}

	@Test
	public void settingsOpenSetup1AndAChangedFormatShowsAtTheNextFix() {
		Setup1 setup = Robolectric.buildActivity(Setup1.class, menu(R.id.action_settings)).setup().get();
		// Each key must exist in Setup1, or the set calls below would change nothing the app
		// reads.
		for (String key : "location altitude speed enradiusalarm radiusalarm enaltalarm altalarm enspdalarm speedalarm endistalarm distalarm endiralarm dirleftalarm dirrightalarm".split(" ")) {
			assertTrue(key, setup.findPreference(key) != null);
		}
		((ListPreference) setup.findPreference("location")).setValue("decimal");
		((ListPreference) setup.findPreference("altitude")).setValue("ft");
		((ListPreference) setup.findPreference("speed")).setValue("mph");
		host.fix(40.4168, -3.7038, 100, 10, 90);
		host.fix(40.4178, -3.7038, 100, 10, 90);
		// 100 m × 3.28084 = 328.1 ft, 10 m/s × 2.23694 = 22.4 mph, and 111 m gives 364.2 ft.
		assertEquals("Latitude: 40.4178\nLongitude: -3.7038\n \nAltitude: 328.1 ft\nSpeed: 22.4 mph\nDirection: 90º"
				+ "\nDistance: 364.2 ft\nRadius: 364.3 ft", host.screen());
		set("speed", "kn");
		host.fix(40.4168, -3.7038, 100, 10, 90);
		// 10 m/s × 1.94384 = 19.4 kn.
		assertTrue(host.screen().contains("Speed: 19.4 kn"));
		set("speed", "ms");
		host.fix(40.4178, -3.7038, 100, 10, 90);
		assertTrue(host.screen().contains("Speed: 10.0 m/s"));
	}

	@Test
	public void radiusAlarmSoundsPastItsLimitAndStopsBackInsideOrWhenTheServiceStops() {
		set("enradiusalarm", true);
		// The first fix only sets the reference point, so no alarm can sound yet.
		host.fix(40.4168, -3.7038, 650, 0, 0);
		assertNull(ShadowToast.getLatestToast());
		host.fix(40.4178, -3.7038, 650, 0, 0);
		assertEquals("Radius Alarm Enable!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.service.get().mPlayer.isPlaying());
		host.fix(40.4188, -3.7038, 650, 0, 0);
		// Back at the first point, inside the limit again, the player must have been released.
		host.fix(40.4168, -3.7038, 650, 0, 0);
		assertNull(host.service.get().mPlayer);
		// Moves out again so that the player is playing when Stop is pressed.
		host.fix(40.4178, -3.7038, 650, 0, 0);
		click("Stop");
		host.stopService();
		assertNull(host.service.get().mPlayer);
	}

	@Test
	public void stopEndsUpdatesStartResumesAndResetStartsDistanceOver() {
		host.fix(40.4168, -3.7038, 650, 10, 90);
		click("Stop");
		host.stopService();
		host.fix(40.4178, -3.7038, 650, 10, 90);
		// The screen still shows the fix from before Stop (0.4168×60 = 25.008', 0.008×60 =
		// 0.480").
		assertTrue(host.screen().contains("Latitude: 40º25'0.480\""));
		click("Start");
		host.startService();
		host.fix(40.4178, -3.7038, 650, 10, 90);
		host.fix(40.4188, -3.7038, 650, 10, 90);
		assertTrue(host.screen().contains("Distance: 111 m"));
		// Reset restarts the service, so the next fix becomes the new starting point and both
		// totals read 0.
		click("Reset");
		host.stopService();
		host.startService();
		host.fix(40.4198, -3.7038, 650, 10, 90);
		assertTrue(host.screen().contains("Distance: 0 m\nRadius: 0 m"));
	}

	@Test
	public void shareOpensAChooserWithTheMapsLinkOfTheLastFix() {
		host.fix(40.4168, -3.7038, 650, 10, 90);
		Intent chooser = menu(R.id.action_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Latitude and longitude are joined by "+", and the text ends with two line breaks.
		assertEquals("https://maps.google.com/maps?q=40.4168+-3.7038\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mapShowsAMarkerAtTheLastFixAndOpensEmptyBeforeOne() {
		Intent intent = menu(R.id.action_map);
		Activity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// The stub map view stays empty while no marker or camera move has been added.
		assertEquals("", ((TextView) map.findViewById(R.id.map)).getText().toString());
		host.fix(40.4168, -3.7038, 650, 10, 90);
		// A new MapActivity is built because the map reads the last known location only in
		// onCreate.
		map = Robolectric.buildActivity(MapActivity.class, menu(R.id.action_map)).setup().get();
		assertEquals("Marker: My location at 40.4168, -3.7038\nCamera: 40.4168, -3.7038, zoom 15.0",
				((TextView) map.findViewById(R.id.map)).getText().toString());
	}

	@Test
	public void aboutShowsWhatTheAppDoes() {
		Activity about = Robolectric.buildActivity(About.class, menu(R.id.action_about)).setup().get();
		assertTrue(((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().startsWith("GPS Info"));
	}

	@Test
	public void wakeLockIsHeldUntilExitWhichStopsTheServiceAndFinishes() {
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Exit must stop the service, which Host.stopService asserts before destroying it.
		shadowOf(host.activity.get()).clickMenuItem(R.id.action_exit);
		host.stopService();
		assertFalse(wakeLock.isHeld());
		assertTrue(host.activity.get().isFinishing());
	}

	@Test
	public void backPostsANotificationThatReopensTheAppAndReleasesTheWakeLock() {
		host.activity.get().onBackPressed();
		host.activity.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Notification id 1 must carry an intent that leads back to MainActivity.
		Intent reopen = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
	}

	@Test
	public void gpsOffOpensLocationSettingsAndTheServiceSaysSo() {
		shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// A second Host is built so that the activity starts while the GPS provider is already
		// off.
		Host off = new Host();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off.activity.get()).getNextStartedActivity().getAction());
		assertEquals("GPS sensor is off... enable it...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmLimitsAreReadInFeetAndInEachSpeedUnit() {
		set("altitude", "ft");
		set("enaltalarm", true);
		// The altitude limit only takes effect once the altitude unit is set to feet.
		host.fix(40.4168, -3.7038, 153, 0, 0);
		assertEquals("Altitude Alarm Enable!!!", ShadowToast.getTextOfLatestToast());
		set("enaltalarm", false);
		set("enspdalarm", true);
		String[] units = {"kmh", "mph", "kn", "ms"};
		// Each limit is 30 in its unit, given in m/s: 8.333×3.6, 13.411×2.23694 and 15.433×1.94384
		// each give about 30.
		double[] limits = {8.333, 13.411, 15.433, 30};
		for (int i = 0; i < units.length; i++) {
			set("speed", units[i]);
			// Clears toasts so the null check sees only this unit's fix below the limit.
			ShadowToast.reset();
			// The fixes alternate between two latitudes so each one is a new position, 0.05 m/s
			// below and then above the limit.
			host.fix(40.4178, -3.7038, 0, limits[i] - 0.05, 0);
			assertNull(units[i], ShadowToast.getLatestToast());
			host.fix(40.4168, -3.7038, 0, limits[i] + 0.05, 0);
			assertEquals(units[i], "Speed Alarm Enable!!!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void directionAlarmsFireLeftBelowAndRightAboveTheirLimits() {
		set("endiralarm", true);
		host.fix(40.4168, -3.7038, 0, 0, 10);
		// Exactly one toast, so no other alarm fires alongside the direction alarm.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Left Direction Alarm Enable!!!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		host.fix(40.4178, -3.7038, 0, 0, 340);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Right Direction Alarm Enable!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void distanceSumsFractionsOfAMetreAndItsAlarmTakesADecimalLimit() {
		set("endistalarm", true);
		set("distalarm", "4.25");
		for (int i = 0; i < 4; i++) {
			// Each step of 0.0000135º of latitude is about 1.5 m; four fixes give three steps, or
			// 4.5 m.
			host.fix(40.4168 + i * 0.0000135, -3.7038, 0, 0, 0);
		}
		// If each step were rounded down to whole metres, the total would be 3 m and the 4.25
		// limit would never be passed.
		assertTrue(host.screen().endsWith("Distance: 4 m\nRadius: 4.5 m"));
		assertEquals("Distance Alarm Enable!!!", ShadowToast.getTextOfLatestToast());
	}
}
