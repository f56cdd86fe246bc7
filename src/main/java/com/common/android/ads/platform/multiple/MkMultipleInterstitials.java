/*
 * Keeps the interstitial units as one priority list. preload parses the ad keys once into units
 * whose index is their list position, requests all of them, and starts AdsManager's interstitial
 * retry timer. show walks the list and stops at the first loaded unit that actually shows. Units
 * report back through MkInnerInterstitialListener, and a closed unit is preloaded again. The list
 * itself is handed to every unit through setContainer. destroy tears down every unit and drops the
 * singleton, so the next getInstance parses the keys again.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one SingleInterstitial per configured ad key (test ads, else remote config, else the
 * manifest), preloads them and shows the first loaded one in priority (list) order.
 * A closed unit is requested again.
 */
public class MkMultipleInterstitials implements MkInnerInterstitialListener {
    private static final String TAG = "InterstitialLog";

    private static MkMultipleInterstitials instance;

    private List<SingleInterstitial> mContainer = new ArrayList<SingleInterstitial>();
    private AdsListener adsListener;
    private boolean bInited = false;

    public static MkMultipleInterstitials getInstance() {
        if (instance == null) {
            synchronized (MkMultipleInterstitials.class) {
                if (instance == null)
                    instance = new MkMultipleInterstitials();
            }
        }
        return instance;
    }

    public static void destroy() {
        synchronized (MkMultipleInterstitials.class) {
            if (instance != null) {
                // Each unit is destroyed before the list is cleared and the instance is dropped.
                for (SingleInterstitial interstitial : instance.mContainer) {
                    interstitial.destory();
                }
                instance.mContainer.clear();
                instance = null;
            }
        }
    }

    private void initInterstitialIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String adUnitId = null;

        // Test ads take priority over everything. Otherwise the remote config, when set, decides,
        // even if its id string is null.
        if (AdsTools.isTestAds(context)) {
            adUnitId = AdsTools.getTestAdsInfo(context, "TestAds_Interstitial");
        } else {
            AdsRemoteConfig adsConfig = AdsManager.getInstance().getRemoteConfig();

            // metadata in AndroidManifest is the fallback when there is no remote config
            if (adsConfig != null) {
                if (AdsTools.isTablet(context))
                    adUnitId = adsConfig.getPadInterstitialIds();
                else
                    adUnitId = adsConfig.getPhoneInterstitialIds();
            } else {
                // Without a remote config, the ids come from manifest metadata under the tablet or
                // phone key.
                if (AdsTools.isTablet(context))
                    adUnitId = AdsTools.getMetaData(context, "Pad Interstitial");
                else
                    adUnitId = AdsTools.getMetaData(context, "Phone Interstitial");
            }
        }

        if (adUnitId != null) {
            // For example, "ADMOB-a, ,DFP-b" splits into three pieces; the blank middle one is
            // skipped, giving units with index 0 and 1.
            String[] adUnits = adUnitId.split(",");
            for (int i = 0; i < adUnits.length; i++) {
                String fullId = adUnits[i].trim();
                TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + fullId);
                if (!TextUtils.isEmpty(fullId)) {
                    AdUnitEntry entry = new AdUnitEntry(fullId);
                    // The index is the position in mContainer, so blank entries leave no gap.
                    SingleInterstitial interstitial = new SingleInterstitial.Builder(context)
                            .setAdListener(adsListener)
                            .setMkCustomInterstitialListener(this)
                            .setAdVendor(entry.getVendor())
                            .setAdID(entry.getAdUnitId())
                            .setIndex(mContainer.size())
                            .setContainer(mContainer)
                            .build();
                    mContainer.add(interstitial);
                }
            }
        }
    }

    /**
     * Ad keys are parsed only once. Later calls just preload the existing units again.
     */
    public synchronized void preload() {
        // bInited is set after parsing, under the method lock, so concurrent preloads do not parse
        // the keys twice.
        if (!bInited) {
            initInterstitialIds();
            bInited = true;
        }

        for (SingleInterstitial interstitial : mContainer) {
            interstitial.preload("initiate");
        }

        // startQueueTimer ignores repeat calls, so only the first preload creates the timer.
        AdsManager.getInstance().startQueueTimer(AdType.AdTypeInterstitialAds);
    }

    /**
     * Shows the first loaded unit in priority order. False when none could be shown.
     */
    public synchronized boolean show() {
        for (SingleInterstitial interstitial : mContainer) {
            // isLoaded is checked first, and a loaded unit whose show returns false is passed over
            // for the next one.
            if (interstitial.isLoaded() && interstitial.show()) {
                // Log numbers count from one, so Ad_1 is the unit at index 0.
                TLog.d(TAG, "Show Ad_" + (interstitial.getIndex() + 1) + ", Ad Unit id = " + interstitial.getAdUnitId());
                return true;
            }
        }
        TLog.d(TAG, "No interstitial is loaded");
        return false;
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
        // Existing units get the new listener now, and the field makes units built later get it
        // too.
        for (SingleInterstitial interstitial : mContainer) {
            interstitial.setAdsListener(listener);
        }
    }

    public void interruptRequests() {
        // Forwarded to every unit in list order.
        for (SingleInterstitial interstitial : mContainer) {
            interstitial.interruptRequests();
        }
    }

    public void recoveryRequests() {
        for (SingleInterstitial interstitial : mContainer) {
            interstitial.recoveryRequests();
        }
    }

    @Override
    public void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String error) {
        TLog.d(TAG, "Ad_" + (interstitial.getIndex() + 1) + " failed to load: " + error);
    }

    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitial) {
        TLog.d(TAG, "Ad_" + (interstitial.getIndex() + 1) + " failed to open");
    }

    @Override
    public void onInterstitialAdOpened(SingleInterstitial interstitial) {
        TLog.d(TAG, "Ad_" + (interstitial.getIndex() + 1) + " opened");
    }

    @Override
    public void onInterstitialAdClosed(SingleInterstitial interstitial) {
        // A shown interstitial is spent, so it is requested again.
        interstitial.preload("closed");
    }
}
