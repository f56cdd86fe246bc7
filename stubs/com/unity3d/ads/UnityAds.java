// Stand-in for Unity Ads: UnityAds. After initialize with a non-empty game id, a placement asked
// for with load becomes ready (an empty one, or a load before initialize, reports NO_FILL); show
// of a ready placement reports start, then finish COMPLETED (the user closes it at once), and the
// placement must be loaded again. Callbacks are posted to the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static boolean initialized = false;
    private static final Set<String> readyPlacements = new HashSet<String>();

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        NO_FILL, SHOW_ERROR
    }

    /**
     * No placement state change is ever reported here, while Unity Ads calls
     * onUnityAdsPlacementStateChanged as placements change state.
     */
    public enum PlacementState {
        READY
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        initialized = !TextUtils.isEmpty(gameId);
    }

    public static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized && !TextUtils.isEmpty(placementId)) {
                    readyPlacements.add(placementId);
                    listener.onUnityAdsReady(placementId);
                } else if (listener != null) {
                    listener.onUnityAdsError(UnityAdsError.NO_FILL, "No fill for placement " + placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (readyPlacements.remove(placementId)) {
                    listener.onUnityAdsStart(placementId);
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                } else if (listener != null) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
                }
            }
        });
    }
}
