/*
 * Callback that mirrors AnalyticsCenter's two sendEvent forms: category and action, or those plus
 * a label and a count.
 */
package com.common.android.listener;

public interface AnalyticsListener {
	void onAnalytics(String category, String action);

	void onAnalytics(String category, String action, String label, long count);
}
