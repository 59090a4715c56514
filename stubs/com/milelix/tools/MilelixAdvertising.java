/* Stand-in for the ad service's SDK: the service isn't rebuilt; a purchase report is logged. */
package com.milelix.tools;

import android.util.Log;

public class MilelixAdvertising {

	public static void AppPURCHASED(String product, String price) {
		Log.d("MilelixAdvertising", "AppPURCHASED " + product + " " + price);
	}
}
