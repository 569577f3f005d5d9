/*
 * Shows the settings screen built from the setup resource; the service and main screen read these
 * preferences.
 */
package com.evvelio.gpsinfo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Setup1 extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.setup);
	}
}
