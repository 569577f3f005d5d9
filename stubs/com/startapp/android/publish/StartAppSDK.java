// Stand-in for the ad SDK, which no registry here serves: it takes the ids and reaches no ad server.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
