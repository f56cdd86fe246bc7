/*
 * Reads device facts (tablet screen, pixel density), the app's manifest meta-data and
 * connectivity, and opens store pages for the ad code. getMetaData, isTestAds and getTestAdsInfo
 * all go through getMetaDataBundle, which asks the PackageManager for this package's application
 * meta-data on every call and yields null when the package can't be read. convertDpToPixel needs
 * CustomActivityManager to hold an application first, because it reads the display metrics from
 * that context and not from a caller's.
 */
package com.common.android.ads.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.common.android.utils.CustomActivityManager;

/**
 * Device, manifest and network helpers of the ad code.
 */
public class AdsTools {
    private static final String TAG = "AdsTools";

    /**
     * A tablet is a screen whose smallest width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // Example: a phone at 360dp smallest width gives false, and a tablet at 600dp gives true.
        // smallestScreenWidthDp does not change with rotation, so the answer holds in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Banner size in dp on tablets: {width, height}.
     */
    public static int[] getAdjustBannerSize4Tablet(Context context) {
        return new int[]{728, 90};
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = CustomActivityManager.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        // Example: 50dp at density 2.0 gives 100.0 pixels. The result is not rounded.
        return dp * metrics.density;
    }

    public static boolean isTestAds(Context context) {
        Bundle metaData = getMetaDataBundle(context);
        // Bundle.getBoolean gives false when the key is missing or holds a non-boolean, so only a
        // true boolean meta-data value turns test ads on.
        return metaData != null && metaData.getBoolean("TestAds");
    }

    public static String getTestAdsInfo(Context context, String key) {
        // Same lookup as getMetaData, so a missing key or unreadable meta-data yields null.
        return getMetaData(context, key);
    }

    /**
     * The meta-data value as a string (a value aapt stored as a number is given in its string
     * form), or null when the key is absent.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaDataBundle(context);
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static Bundle getMetaDataBundle(Context context) {
        try {
            // metaData is itself null when the application declares no meta-data, so callers must
            // null-check the bundle.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "Read meta-data failed: " + e.getMessage());
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The value is a package id (opened as its store page) or a URL (opened as it is).
     */
    public static void openAppStore(Context context, String appIdOrUrl) {
        if (context == null || TextUtils.isEmpty(appIdOrUrl)) {
            return;
        }
        String uri = appIdOrUrl.contains("://") ? appIdOrUrl : "market://details?id=" + appIdOrUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needed because the context may be an application context, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing can open the URI, so the failure is only logged and the caller gets no
            // signal.
            TLog.e(TAG, "No activity to open " + uri);
        }
    }
}
