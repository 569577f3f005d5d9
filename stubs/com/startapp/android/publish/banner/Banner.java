// Stand-in for the ad SDK's banner: an empty view that shows no ad and reaches nothing.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
	public Banner(Context context) {
		super(context);
	}
}
