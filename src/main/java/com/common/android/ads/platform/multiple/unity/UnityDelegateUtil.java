/*
 * Keeps a static map from placement id to delegate, plus one router listener that Unity Ads gets
 * at initialization. initializeUnityAds must be called for a placement before its events can reach
 * a delegate. The router looks each event up by placement id, and error events go to all
 * registered delegates. Only the first call initializes, so the activity and game id of later
 * calls are not used for initialization. Delegates are never removed from the map.
 */
package com.common.android.ads.platform.multiple.unity;

import android.app.Activity;

import com.common.android.ads.tools.AdsTools;
import com.common.android.utils.CustomActivityManager;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

/**
 * Unity Ads is initialized once for the app, with one listener; this routes its events to the
 * delegate of the placement (the latest delegate given for a placement replaces the earlier one).
 * Errors name no placement, so every delegate hears them.
 */
public class UnityDelegateUtil {
    /**
     * At most one delegate per placement id; events for placements not in the map are dropped.
     */
    private static final HashMap<String, UnityAdapterDelegate> sDelegates = new HashMap<String, UnityAdapterDelegate>();
    /**
     * Set after the first initialize, so later calls only register and load.
     */
    private static boolean bInitialized = false;

    private static final IUnityAdsListener sRouter = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            UnityAdapterDelegate delegate = sDelegates.get(placementId);
            if (delegate != null) {
                delegate.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            UnityAdapterDelegate delegate = sDelegates.get(placementId);
            if (delegate != null) {
                delegate.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            UnityAdapterDelegate delegate = sDelegates.get(placementId);
            if (delegate != null) {
                delegate.onUnityAdsFinish(placementId, finishState);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Errors carry no placement id, so each delegate gets every error, including those of
            // other placements.
            for (UnityAdapterDelegate delegate : sDelegates.values()) {
                delegate.onUnityAdsError(error, message);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            UnityAdapterDelegate delegate = sDelegates.get(placementId);
            if (delegate != null) {
                delegate.onUnityAdsClick(placementId);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            UnityAdapterDelegate delegate = sDelegates.get(placementId);
            if (delegate != null) {
                delegate.onUnityAdsPlacementStateChanged(placementId, oldState, newState);
            }
        }
    };

    /**
     * Registers the delegate, initializes Unity Ads on the first call, and asks for the delegate's
     * placement; its readiness arrives through onUnityAdsReady.
     */
    public static void initializeUnityAds(UnityAdapterDelegate delegate, Activity activity, String gameId) {
        // Registered before initialize and load, so the first ready event for this placement
        // already finds its delegate.
        sDelegates.put(delegate.getPlacementId(), delegate);
        if (!bInitialized) {
            UnityAds.initialize(activity, gameId, sRouter);
            bInitialized = true;
        }
        // Requested on every call, including calls for a placement that is already registered.
        UnityAds.load(delegate.getPlacementId());
    }

    /**
     * The meta-data "UnityAds GameId" of the app, or null.
     */
    public static String getGameId() {
        // Read from the application context's manifest meta-data, so it works without an Activity.
        return AdsTools.getMetaData(CustomActivityManager.getInstance().getApplicationContext(), "UnityAds GameId");
    }
}
