/*
 * Reports whether Google Play services are installed and usable. Any other result code, including
 * outdated or disabled, gives false.
 */
package com.common.android.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Utils {

	/** True when Google Play services are available on the device. */
	public static boolean checkPlayServices(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}
}
