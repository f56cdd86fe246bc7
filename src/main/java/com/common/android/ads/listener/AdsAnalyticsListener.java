/*
 * Receives each ad analytics event that AdsMsg builds while events are enabled.
 */
package com.common.android.ads.listener;

import java.util.HashMap;

public interface AdsAnalyticsListener {
    /**
     * The map holds "Category", "Action" and "Label".
     */
    void onAdsAnalytics(HashMap<String, Object> map);
}
