/*
 * Forwards debug mode, platform and session start to the shared AnalyticsCenter, fetching it on
 * each call, so after AnalyticsCenter.destroy() the next call reaches a fresh instance.
 */
package com.common.android.analyticscenter;

import android.content.Context;

/**
 * The analytics calls of a Cocos2dx build; they go to AnalyticsCenter.
 */
public class AnalyticsCenterJni {

	private static AnalyticsCenterJni instance;

	public static AnalyticsCenterJni getInstace() {
		if (instance == null) {
			instance = new AnalyticsCenterJni();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		AnalyticsCenter.getInstace().setDebugMode(debugMode);
	}

	public void setPlateform(int plateform) {
		AnalyticsCenter.getInstace().setPlateform(plateform);
	}

	public void startSession(Context context, int analyticsType) {
		// Call setPlateform before this, because the platform code is read when the session
		// starts.
		AnalyticsCenter.getInstace().startSession(context, analyticsType);
	}
}
