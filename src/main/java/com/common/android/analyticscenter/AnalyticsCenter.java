/*
 * Logs analytics events to Firebase Analytics through one lazily created shared instance.
 * startSession creates the FirebaseAnalytics handle and logs session_start with the platform code
 * set earlier. Every other event goes through logEvent, which drops it while that handle is
 * missing. destroy() discards the instance, so a later getInstace() starts over with no session,
 * debug mode off and platform 0.
 */
package com.common.android.analyticscenter;

import android.content.Context;
import android.os.Bundle;

import com.common.android.ads.tools.TLog;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the SDK's analytics events. Events before startSession() are dropped.
 */
public class AnalyticsCenter {

	private static final String TAG = "AnalyticsCenter";

	private static AnalyticsCenter instance;

	private boolean debugMode = false;
	private int plateform;
	private FirebaseAnalytics firebaseAnalytics;

	public static AnalyticsCenter getInstace() {
		if (instance == null) {
			instance = new AnalyticsCenter();
		}
		return instance;
	}

	public static void destroy() {
		instance = null;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** The app store code of the build. */
	public void setPlateform(int plateform) {
		this.plateform = plateform;
	}

	public void startSession(Context context, int analyticsType) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle params = new Bundle();
		// The platform is read at this moment, so setPlateform must run before startSession for
		// its value to reach the session_start event.
		params.putInt("platform", plateform);
		params.putInt("analytics_type", analyticsType);
		firebaseAnalytics.logEvent("session_start", params);
	}

	/**
	 * The category becomes the event name and the action goes into its parameters.
	 */
	public void sendEvent(String category, String action) {
		Bundle params = new Bundle();
		params.putString("action", action);
		logEvent(category, params);
	}

	public void sendEvent(String category, String action, String label, long count) {
		Bundle params = new Bundle();
		params.putString("action", action);
		params.putString("label", label);
		params.putLong("count", count);
		logEvent(category, params);
	}

	public void endSession() {
		logEvent("session_end", new Bundle());
	}

	private void logEvent(String name, Bundle params) {
		if (firebaseAnalytics == null) {
			TLog.e(TAG, "No analytics session, event dropped: " + name);
			return;
		}
		// Debug mode only adds a log line; the event is sent either way.
		if (debugMode) {
			TLog.d(TAG, "event " + name + " " + params);
		}
		firebaseAnalytics.logEvent(name, params);
	}
}
