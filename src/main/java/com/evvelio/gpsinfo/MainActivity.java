/*
 * Shows the live GPS readings that MyService broadcasts, formatted in the units chosen in the
 * settings screen. onCreate holds a wake lock, adds a banner ad, sends the user to location
 * settings if GPS is off and starts the service. onStart and onStop register and unregister
 * MyReceiver, so the text only updates while the activity is started. Each broadcast overwrites
 * the public reading fields, which ShareLoc later reads to build a map query. Menu items and the
 * three button handlers start, stop or restart the service, which keeps running after this
 * activity closes until it is stopped.
 */
package com.evvelio.gpsinfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.text.DecimalFormat;

public class MainActivity extends ActionBarActivity {

	NotificationManager mNotificationManager;
	Notification notification;
	Context rcontext;

	/**
	 * Last values from the service broadcast, in degrees, metres per second and metres; all stay 0
	 * until the first broadcast arrives, so sharing before a fix sends 0 and 0.
	 */
	public double lat = 0;
	public double lng = 0;
	public double spd = 0;
	public double alt = 0;
	public double dir = 0;
	/**
	 * Travelled distance in whole metres, as the service sends it.
	 */
	private long dist = 0;
	private double radius = 0;
	private String altdistFormat;
	private String speedFormat;
	private String locationFormat;

	/**
	 * Display strings rebuilt by MyReceiver on each broadcast and joined into cordtxt.
	 */
	String alts, spds, bear, dists, radiusf, lats, lngs;

	MyReceiver myReceiver;
	TextView cordtxt;
	private PowerManager.WakeLock wakeLock = null;


	/**
	 * Default preferences, which Setup1 writes; they are read again on each broadcast, so a unit
	 * change shows on the next fix.
	 */
	private SharedPreferences SP;

	LocationManager locationManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and CPU on. It is released from the exit menu item and
		// when the activity is destroyed, through releaseWakeLock.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "GPS Info");
		wakeLock.acquire();
		
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        
      
     RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.layout1);
 	Banner startAppBanner = new Banner(getBaseContext());
 	RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
 			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 	bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
 	bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 	layout.addView(startAppBanner, bannerParameters);


		cordtxt = (TextView) findViewById(R.id.textView1);

		// Only prompts the user; the service is started below whether or not GPS is enabled.
		checkGPS();

		// SP must be set before any broadcast reaches MyReceiver, which is registered later, in
		// onStart.
		SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Starting a service that is already running does not create a second instance, so
		// reopening the activity keeps the current distance total and origin.
		startService(new Intent(getBaseContext(), MyService.class));
	}

	
	/**
	 * Builds a plain-text share whose map query has the form lat+lng; for example 40.5 and -3.7
	 * give the query 40.5+-3.7. The values come from the last broadcast, not a fresh fix.
	 */
	public void ShareLoc() {
		
		
		String strloc = lat + "+" + lng;
	    



	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My location");
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://maps.google.com/maps?q=" + strloc + "\n\n");
	    startActivity(Intent.createChooser(intent, "Send feedback using"));
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity first; the notification posted next
		// reopens MainActivity when tapped and, with FLAG_AUTO_CANCEL, is removed by that tap.
		super.onBackPressed();

		try {

			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.ic_launcher, "GPS Test app running in the background...", System.currentTimeMillis());

			Context context = getApplicationContext();

			CharSequence contentTitle = "GPS Info";

			CharSequence contentText = "Press to go back...";
			Intent notificationIntent = new Intent(this, MainActivity.class);

			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

			// The id is fixed at 1, so repeated back presses replace one notification rather than
			// adding more.
			mNotificationManager.notify(1, notification);
		} catch (Exception e) {}

	}

	/**
	 * Checks only the GPS provider, the same one the service listens to.
	 */
	private void checkGPS() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGPS) {
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		}
	}

	/**
	 * Stopping destroys the service and starting creates a new instance whose fields start fresh,
	 * so the distance total returns to 0 and the radius origin becomes the next fix. The
	 * one-second sleep runs on the calling thread between the two steps.
	 */
	public void ResetD(View v) {

		stopService(new Intent(getBaseContext(), MyService.class));

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		startService(new Intent(getBaseContext(), MyService.class));
	}

	public void Start(View v) {
		startService(new Intent(getBaseContext(), MyService.class));
	}

	public void Stop(View v) {

		stopService(new Intent(getBaseContext(), MyService.class));
	}

	@Override
	protected void onStart() {
		// A new receiver is made on each start, so onStop unregisters exactly the one registered
		// here.
		myReceiver = new MyReceiver();
		IntentFilter intentfilter = new IntentFilter();

		intentfilter.addAction(MyService.MY_ACTION);

		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentfilter);
		super.onStart();
	}

	@Override
	protected void onStop() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Also reached after the exit menu item has released the lock; releaseWakeLock then does
		// nothing.
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_gps, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; unknown ids go to the superclass.
		int id = item.getItemId();
		boolean r = false;

		if (id == R.id.action_settings) {
			startActivity(new Intent(this, Setup1.class));
			r = true;
		}

		else if (id == R.id.action_map) {
			startActivity(new Intent(this, MapActivity.class));
			r = true;

		}

		else if (id == R.id.action_share) {
			ShareLoc();
			r = true;

		}

		else if (id == R.id.action_about) {
			startActivity(new Intent(this, About.class));
			r = true;

		}

		else if (id == R.id.action_exit) {
			// The service is started, not bound, so finishing the activity alone would leave it
			// tracking; exit stops it first.
			stopService(new Intent(getBaseContext(), MyService.class));
			releaseWakeLock();
			finish();
			r = true;

		}

		else {
			r = super.onOptionsItemSelected(item);

		}

		return r;
	}
	/**
	 * Checks isHeld before releasing and nulls the field afterwards, so a second call does
	 * nothing.
	 */
	private void releaseWakeLock() {
		if ((wakeLock != null) && (wakeLock.isHeld() == true)) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Receives each local MY_ACTION broadcast from MyService on the main thread and rewrites the
	 * whole text view.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Missing extras read as 0. dist is sent as a long, so it has to be read with
			// getLongExtra to get the value rather than the default.
			lng = intent.getDoubleExtra("lng", 0);
			lat = intent.getDoubleExtra("lat", 0);

			spd = intent.getDoubleExtra("spd", 0);
			alt = intent.getDoubleExtra("alt", 0);

			dir = intent.getDoubleExtra("dir", 0);
			dist = intent.getLongExtra("dist", 0);

			radius = intent.getDoubleExtra("radius", 0);

			// These defaults apply until the user saves a choice: degrees, metres and km/h.
			locationFormat = SP.getString("location", "degree");

			altdistFormat = SP.getString("altitude", "mts");
			speedFormat = SP.getString("speed", "kmh");
			
			
			// Keeps at most two decimals and drops trailing zeros, so a bearing of 87.456 shows as
			// 87.46º and 90.0 shows as 90º.
			DecimalFormat dec = new DecimalFormat("#.##");
			String bearing = dec.format(dir) + "º";
			
			// Any value other than decimal, compared ignoring case, falls back to degrees, minutes
			// and seconds.
			if (locationFormat.equalsIgnoreCase("decimal")) {

				
				lats = String.valueOf(lat);
			    lngs = String.valueOf(lng);
				  
			  

			}

			else {

				lats = degrformat(lat);
				lngs = degrformat(lng);
			}

		
		// In metres, altitude and distance print as they arrive and only radius is rounded with
		// dec; any other unit value converts all three to feet.
		if (altdistFormat.equalsIgnoreCase("mts")) {

				alts = String.valueOf(alt) + " m";
				dists = String.valueOf(dist) + " m";
				radiusf = dec.format(radius) + " m";
			}

			else {

				alts = mToFt(alt);
				dists = mToFt2(dist);
				radiusf = mToFt(radius);
			}
		// If the stored unit matches none of the four, spds keeps its previous value, which is
		// null before the first match.
		if (speedFormat.equalsIgnoreCase("kmh")) {

				spds = msToKmh(spd);
			}

			else if (speedFormat.equalsIgnoreCase("mph")) {

				spds = msToMph(spd);
			}

			else if (speedFormat.equalsIgnoreCase("ms")) {

				spds = String.valueOf(spd) + " m/s";
			}

			else if (speedFormat.equalsIgnoreCase("kn")) {

				spds = msToKn(spd);
			}
			cordtxt.setText("Latitude: " + lats + "\nLongitude: " + lngs + "\n \nAltitude: " + alts + "\nSpeed: " + spds + "\nDirection: " + bearing
					+ "\nDistance: " + dists + "\nRadius: " + radiusf);
		}

		/**
		 * The sign stays only on the degrees part, which is "-0" between -1 and 0. Minutes and
		 * seconds come from the absolute fraction. Example: 40.5125 gives 0.5125×60 = 30.75, so 30
		 * minutes, and 0.75×60 = 45, giving "40º30'45.000"".
		 */
		public String degrformat(double c) {

			int d = (int) c;
			String sign = (d == 0 && c < 0) ? "-" : "";
			if (c < 0)
				c *= -1;
			double coordToMinutes = c % 1 * 60;
			int minutes = (int) coordToMinutes;
			double coordToSeconds = coordToMinutes % 1 * 60;

			return sign + String.valueOf(d) + "º" + String.valueOf(minutes) + "'" + String.format("%.3f", coordToSeconds) + "\"";
		}

		/**
		 * Uses 3.2810 feet per metre and one decimal in the default locale, so 10 m gives 32.8 ft,
		 * and the decimal mark may be a comma.
		 */
		public String mToFt(Double m) {

			return String.format("%.1f", 3.2810 * m) + " ft";

		}

		/**
		 * Same conversion for the whole-metre distance: 1000 m gives 3281.0 ft.
		 */
		public String mToFt2(long m) {

			return String.format("%.1f", 3.2810 * m) + " ft";

		}

		/**
		 * Speed arrives in m/s: 5 m/s × 3.6 gives 18.0 km/h.
		 */
		public String msToKmh(Double ms) {

			return String.format("%.1f", 3.6 * ms) + " km/h";

		}

		/**
		 * 5 m/s × 1.944 gives 9.72, printed as 9.7 kn.
		 */
		public String msToKn(Double ms) {

			return String.format("%.1f", 1.944 * ms) + " kn";

		}

		/**
		 * 10 m/s × 2.237 gives 22.37, printed as 22.4 mph.
		 */
		public String msToMph(Double ms) {

			return String.format("%.1f", 2.237 * ms) + " mph";

		}

		public String dirdeg(double dir) {

			return String.format("%.1f", dir) + "º";

		}
	}
}
