// Stand-in for Google Play services' availability check (com.google.android.gms.common.GoogleApiAvailability).
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services are always reported available.
 */
public class GoogleApiAvailability {

	private static GoogleApiAvailability instance;

	public static synchronized GoogleApiAvailability getInstance() {
		if (instance == null) {
			instance = new GoogleApiAvailability();
		}
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
