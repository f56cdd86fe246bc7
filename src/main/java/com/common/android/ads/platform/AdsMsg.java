/*
 * A static bridge from ad code to analytics, gated by a flag that starts off. Both the flag and
 * the listener are volatile, so settings made on one thread apply to events sent from another.
 */
package com.common.android.ads.platform;

import android.os.Bundle;

import com.common.android.ads.listener.AdsAnalyticsListener;

import java.util.HashMap;

/**
 * Ad events for analytics. While enabled, each event goes to the AdsAnalyticsListener as a map of
 * "Category" ("ads_event"), "Action" (the event) and "Label" (the ad unit id, followed by
 * ",key=value" for each extra). While disabled nothing is sent.
 */
public class AdsMsg {
    private static final String CATEGORY = "ads_event";

    private static volatile boolean bEnabled = false;
    private static volatile AdsAnalyticsListener sAnalyticsListener;

    public static void enableAdsEvent() {
        bEnabled = true;
    }

    public static void disableAdsEvent() {
        bEnabled = false;
    }

    public static void setAdsAnalyticsListener(AdsAnalyticsListener listener) {
        sAnalyticsListener = listener;
    }

    public static void sendAdsEvent(String event, String adUnitId) {
        sendAdsEventWithExtra(event, adUnitId, null);
    }

    public static void sendAdsEventWithExtra(String event, String adUnitId, Bundle extra) {
        // Read once into a local, so a concurrent setAdsAnalyticsListener(null) cannot clear it
        // between the null check and the call.
        AdsAnalyticsListener listener = sAnalyticsListener;
        if (!bEnabled || listener == null) {
            return;
        }

        // A null id becomes "null". For example, id "ADMOB-1" with extra {pos=top} gives
        // "ADMOB-1,pos=top". Bundle key order is not fixed, so extras may appear in any order.
        StringBuilder label = new StringBuilder(String.valueOf(adUnitId));
        if (extra != null) {
            for (String key : extra.keySet()) {
                label.append(",").append(key).append("=").append(extra.get(key));
            }
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Category", CATEGORY);
        map.put("Action", event);
        map.put("Label", label.toString());
        listener.onAdsAnalytics(map);
    }
}
