package com.evvelio.gpsinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host and gives it the fixes of -Dfixes
 * ("lat,lng,alt,speed,bearing;..."), printing the main screen and any toast after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() {
		Host host = new Host();
		for (String fix : System.getProperty("fixes", "").split(";")) {
			if (fix.isBlank()) continue;
			String[] v = fix.split(",");
			host.fix(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]), Double.parseDouble(v[4]));
			System.out.println("== fix " + fix + "\n" + host.screen());
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
		}
	}
}
