/*
 * Turns the configured rewarded ad keys into a list of SingleReward units, one per vendor, and
 * drives them together as one process-wide instance. The first preload() parses the keys into
 * mContainer; every preload() then asks each unit to load and starts the AdsManager rewarded queue
 * timer. show() walks mContainer in order. setAdsListener, interruptRequests and recoveryRequests
 * are forwarded to every unit. mContainer is also handed to each unit, and a unit's index is its
 * position in that list. The listener callbacks here only log.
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
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds one SingleReward per vendor from the configured rewarded keys (test ads, else remote
 * config, else the manifest); all keys of a vendor go to its SingleReward. Preloads them and shows
 * the first one that can show, in the order the vendors first appear.
 * SingleReward requests again by itself after a close or a failure.
 */
public class MkMultipleRewards implements MkInnerRewardedVideoListener {
    private static final String TAG = "SingleReward";

    private static MkMultipleRewards instance;

    private List<SingleReward> mContainer = new ArrayList<SingleReward>();
    private AdsListener adsListener;
    private boolean bInited = false;

    /**
     * Lazily creates the single instance, taking the class lock only while none exists yet.
     */
    public static MkMultipleRewards getInstance() {
        if (instance == null) {
            synchronized (MkMultipleRewards.class) {
                if (instance == null)
                    instance = new MkMultipleRewards();
            }
        }
        return instance;
    }

    /**
     * Destroys every unit and drops the instance, so the next getInstance() starts with bInited
     * false and the keys are parsed again at its first preload().
     */
    public static void destroy() {
        synchronized (MkMultipleRewards.class) {
            if (instance != null) {
                for (SingleReward reward : instance.mContainer) {
                    reward.destroy();
                }
                instance.mContainer.clear();
                instance = null;
            }
        }
    }

    /**
     * Keys are split on commas and trimmed, and blank entries are skipped. Units are built in the
     * order in which each vendor first appears. For example, keys k1 (vendor A), k2 (vendor B) and
     * k3 (vendor A) give two units: index 0 for A, holding k1 and k3, and index 1 for B, holding
     * k2.
     */
    private void initRewardIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String adUnitId = null;

        if (AdsTools.isTestAds(context)) {
            adUnitId = AdsTools.getTestAdsInfo(context, "TestAds_Rewarded");
        } else {
            AdsRemoteConfig adsConfig = AdsManager.getInstance().getRemoteConfig();

            // metadata in AndroidManifest is the fallback when there is no remote config
            if (adsConfig != null) {
                adUnitId = adsConfig.getRewardedIds();
            } else {
                adUnitId = AdsTools.getMetaData(context, "Rewarded Video");
            }
        }

        // With no key source, mContainer stays empty, and show() then always returns false.
        if (adUnitId != null) {
            String[] adUnits = adUnitId.split(",");
            // vendor -> the builder of that vendor's SingleReward
            LinkedHashMap<Integer, SingleReward.Builder> builders = new LinkedHashMap<Integer, SingleReward.Builder>();
            for (int i = 0; i < adUnits.length; i++) {
                String fullId = adUnits[i].trim();
                TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + fullId);
                if (!TextUtils.isEmpty(fullId)) {
                    int vendor = new AdUnitEntry(fullId).getVendor();
                    SingleReward.Builder builder = builders.get(vendor);
                    // The index is taken before the add, so it equals the unit's position in
                    // mContainer. The builder stays in the map so that later keys of the same
                    // vendor reach it through addAdID.
                    if (builder == null) {
                        builder = new SingleReward.Builder(context)
                                .setAdListener(adsListener)
                                .setMkCustomRewardedVideoListener(this)
                                .setIndex(mContainer.size())
                                .setContainer(mContainer);
                        // The AdColony app id always comes from the manifest meta-data, even when
                        // the keys come from test ads or remote config.
                        if (vendor == AdVendor.AD_VENDOR_ADCOLONY) {
                            builder.setAppID(AdsTools.getMetaData(context, "AdColony AppId"));
                        }
                        builders.put(vendor, builder);
                        mContainer.add(builder.build());
                    }
                    builder.addAdID(fullId);
                }
            }
        }
    }

    /**
     * Ad keys are parsed only once. Later calls just preload the existing units again.
     */
    public synchronized void preload() {
        if (!bInited) {
            initRewardIds();
            bInited = true;
        }

        for (SingleReward reward : mContainer) {
            reward.preload();
        }

        // Runs on every call, not only the first one.
        AdsManager.getInstance().startQueueTimer(AdType.AdTypeRewardedAds);
    }

    /**
     * Shows the first unit that can show. False when none could.
     */
    public synchronized boolean show() {
        // The order of mContainer is the priority: the first unit that returns true is the one
        // shown, and later units are not asked.
        for (SingleReward reward : mContainer) {
            if (reward.show()) {
                // The log counts units from 1, so index 0 is logged as Ad_1.
                TLog.d(TAG, "Show rewarded Ad_" + (reward.getIndex() + 1) + ", vendor = " + AdVendor.getVendorName(reward.getVendor()));
                return true;
            }
        }
        TLog.d(TAG, "No rewarded video is loaded");
        return false;
    }

    /**
     * The stored listener is also passed to units built later by initRewardIds, so it is enough to
     * set it before the first preload().
     */
    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
        for (SingleReward reward : mContainer) {
            reward.setAdsListener(listener);
        }
    }

    public void interruptRequests() {
        for (SingleReward reward : mContainer) {
            reward.interruptRequests();
        }
    }

    public void recoveryRequests() {
        for (SingleReward reward : mContainer) {
            reward.recoveryRequests();
        }
    }

    /**
     * None of these callbacks changes state here; they exist only for the log.
     */
    @Override
    public void onRewardedVideoAdLoaded(int vendor) {
        TLog.d(TAG, AdVendor.getVendorName(vendor) + " rewarded video loaded");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int vendor, String error) {
        TLog.d(TAG, AdVendor.getVendorName(vendor) + " rewarded video failed to load: " + error);
    }

    @Override
    public void onRewardedVideoAdOpened(int vendor) {
        TLog.d(TAG, AdVendor.getVendorName(vendor) + " rewarded video opened");
    }

    @Override
    public void onRewardedVideoAdOpenedFailed(int vendor) {
        TLog.d(TAG, AdVendor.getVendorName(vendor) + " rewarded video failed to open");
    }

    @Override
    public void onRewardedVideoAdLeftApplication(int vendor) {
        TLog.d(TAG, AdVendor.getVendorName(vendor) + " rewarded video left application");
    }

    @Override
    public void onRewardedVideoAdClosed(int vendor) {
        TLog.d(TAG, AdVendor.getVendorName(vendor) + " rewarded video closed");
    }
}
