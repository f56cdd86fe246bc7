/*
 * A lazily created shared instance with no state; destroy() drops it, so the next getInstance()
 * builds a new one.
 */
package com.common.android.analyticscenter;

public class AnalyticsManager {

	private static AnalyticsManager instance;

	public static AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		return instance;
	}

	public static void destroy() {
		instance = null;
	}
}
