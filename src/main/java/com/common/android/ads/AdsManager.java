/*
 * Coordinates the ad kinds chosen by a mask. setup stores the mask and debug flag, and preloadAll
 * creates and preloads the banner, interstitial and rewarded managers for the chosen kinds. A
 * Unity listener turns every ad event into a message for "[AdsManager]". Units that fail report
 * themselves through cacheToQueue; a Timer for each kind then posts pickFromQueue to the main
 * looper every ten seconds, and a unit leaves the queue once its own pickFromQueue accepts it. The
 * interrupt flag pauses both the units' requests and these retries, and destroy cancels timers,
 * clears queues and destroys the created managers.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.multiple.MkMultipleBanners;
import com.common.android.ads.platform.multiple.MkMultipleInterstitials;
import com.common.android.ads.platform.multiple.MkMultipleRewards;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.ads.platform.multiple.SingleReward;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sets up the ad kinds named by the AdType mask, preloads them and keeps the queues of failed
 * units: each kind has a timer that hands its queued units back through pickFromQueue on the main
 * looper. A unit whose pickFromQueue returns false stays queued.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";
    /**
     * Used as both the first delay and the period, so the first retry of a kind comes ten seconds
     * after its timer starts and then every ten seconds.
     */
    private static final int QUEUE_INTERVAL = 10 * 1000; // 10s

    private static AdsManager instance;

    private int mAdTypes = 0;
    private boolean bDebug = false;
    /**
     * Volatile, so a write from any thread is seen by pickFromQueue running on the main looper.
     */
    private volatile boolean bAdsInterrupted = false;
    /**
     * Set by preloadAll, so the units are created (and destroyed) only once ads are started.
     */
    private boolean bUnitsCreated = false;
    private AdsRemoteConfig mRemoteConfig;

    private UnityMessageListener mUnityMessageListener;
    private AdsListenerWithRewarded mAdsListener;

    // queued unit -> queue index, one queue per kind
    private final LinkedHashMap<Object, Integer> mBannerQueue = new LinkedHashMap<Object, Integer>();
    private final LinkedHashMap<Object, Integer> mInterstitialQueue = new LinkedHashMap<Object, Integer>();
    private final LinkedHashMap<Object, Integer> mRewardQueue = new LinkedHashMap<Object, Integer>();
    /**
     * Keyed by ad type. The presence of a key is what stops startQueueTimer from making a second
     * timer for that kind.
     */
    private final HashMap<Integer, Timer> mQueueTimers = new HashMap<Integer, Timer>();

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null)
                    instance = new AdsManager();
            }
        }
        return instance;
    }

    public static void destroy() {
        synchronized (AdsManager.class) {
            if (instance == null) {
                return;
            }
            // The timers stop first, so no new retry is scheduled while the managers below are
            // destroyed.
            instance.cancelQueueTimers();
            if (instance.bUnitsCreated) {
                // Only the banner manager is gated by the mask; interstitial and rewarded destroy
                // are called whenever units were created.
                if (instance.hasType(AdType.AdTypeBannerAds)) {
                    MkMultipleBanners.getInstance().destory();
                }
                MkMultipleInterstitials.destroy();
                MkMultipleRewards.destroy();
            }
            instance = null;
        }
    }

    public void setup(int adTypes, boolean debug) {
        // Must come before preloadAll, setUnityMsgLister and setAdsInterrupted, because all of
        // them pick ad kinds through hasType on this mask.
        mAdTypes = adTypes;
        bDebug = debug;
        TLog.d(TAG, "setup: ad types = " + adTypes + ", debug = " + debug);
    }

    public boolean isDebug() {
        return bDebug;
    }

    public void setRemoteConfig(AdsRemoteConfig config) {
        mRemoteConfig = config;
    }

    public AdsRemoteConfig getRemoteConfig() {
        return mRemoteConfig;
    }

    public void initMediationAdsSDKs() {
        MobileAds.initialize(CustomActivityManager.getInstance().getApplicationContext());
    }

    public void preloadAll() {
        // Set before any manager is touched, so a later destroy or listener change also reaches
        // the managers created here.
        bUnitsCreated = true;
        if (hasType(AdType.AdTypeBannerAds)) {
            // The listener is handed over before preload, so units built during preload get it. If
            // no Unity listener is set yet, they get none until setUnityMsgLister runs.
            if (mAdsListener != null) {
                MkMultipleBanners.getInstance().setAdsListener(mAdsListener);
            }
            MkMultipleBanners.getInstance().preload();
        }
        if (hasType(AdType.AdTypeInterstitialAds)) {
            if (mAdsListener != null) {
                MkMultipleInterstitials.getInstance().setAdsListener(mAdsListener);
            }
            MkMultipleInterstitials.getInstance().preload();
        }
        if (hasType(AdType.AdTypeRewardedAds)) {
            if (mAdsListener != null) {
                MkMultipleRewards.getInstance().setAdsListener(mAdsListener);
            }
            MkMultipleRewards.getInstance().preload();
        }
    }

    /**
     * Ad events of every kind go to Unity's "[AdsManager]" object. Units created later get the
     * listener in preloadAll.
     */
    public void setUnityMsgLister(UnityMessageListener listener) {
        mUnityMessageListener = listener;
        // A new listener object is made on every call. It forwards through sendUnityMessage, which
        // drops events while mUnityMessageListener is null.
        mAdsListener = new AdsListenerWithRewarded() {
            @Override
            public void onAdsLoaded(int adType) {
                sendUnityMessage("onAdsLoaded", String.valueOf(adType));
            }

            @Override
            public void onAdsFailed(int adType, AdsErrorCode errorCode) {
                // The error code is dropped, so Unity only learns which kind failed, for example
                // "2" for an interstitial.
                sendUnityMessage("onAdsFailed", String.valueOf(adType));
            }

            @Override
            public void onAdsClicked(int adType) {
                sendUnityMessage("onAdsClicked", String.valueOf(adType));
            }

            @Override
            public void onAdsExpanded(int adType) {
                sendUnityMessage("onAdsExpanded", String.valueOf(adType));
            }

            @Override
            public void onAdsCollapsed(int adType) {
                sendUnityMessage("onAdsCollapsed", String.valueOf(adType));
            }

            @Override
            public void onRewarded(String name, int amount, boolean skipped) {
                // Sent as one comma-joined string, for example "coins,10,false" for ten coins that
                // were not skipped.
                sendUnityMessage("onRewarded", name + "," + amount + "," + skipped);
            }
        };

        // Managers that already exist get the new listener now; otherwise preloadAll hands it over
        // when it creates them.
        if (bUnitsCreated) {
            if (hasType(AdType.AdTypeBannerAds)) {
                MkMultipleBanners.getInstance().setAdsListener(mAdsListener);
            }
            if (hasType(AdType.AdTypeInterstitialAds)) {
                MkMultipleInterstitials.getInstance().setAdsListener(mAdsListener);
            }
            if (hasType(AdType.AdTypeRewardedAds)) {
                MkMultipleRewards.getInstance().setAdsListener(mAdsListener);
            }
        }
    }

    private void sendUnityMessage(String method, String msg) {
        if (mUnityMessageListener != null) {
            mUnityMessageListener.sendMessage("[AdsManager]", method, msg);
        }
    }

    public boolean isAdsInterrupted() {
        return bAdsInterrupted;
    }

    /**
     * true stops the requests of every unit; false lets them request again.
     */
    public void setAdsInterrupted(boolean interrupted) {
        // The flag is kept even before any units exist, so queue retries stay paused from the
        // start. The managers themselves are told only once preloadAll has created them.
        bAdsInterrupted = interrupted;
        TLog.d(TAG, "Ads interrupted = " + interrupted);
        if (!bUnitsCreated) {
            return;
        }
        if (interrupted) {
            if (hasType(AdType.AdTypeBannerAds)) {
                MkMultipleBanners.getInstance().interruptRequests();
            }
            if (hasType(AdType.AdTypeInterstitialAds)) {
                MkMultipleInterstitials.getInstance().interruptRequests();
            }
            if (hasType(AdType.AdTypeRewardedAds)) {
                MkMultipleRewards.getInstance().interruptRequests();
            }
        } else {
            if (hasType(AdType.AdTypeBannerAds)) {
                MkMultipleBanners.getInstance().recoveryRequests();
            }
            if (hasType(AdType.AdTypeInterstitialAds)) {
                MkMultipleInterstitials.getInstance().recoveryRequests();
            }
            if (hasType(AdType.AdTypeRewardedAds)) {
                MkMultipleRewards.getInstance().recoveryRequests();
            }
        }
    }

    public void cacheToQueue(int index, SingleInterstitial interstitial) {
        // The index is stored with the unit and handed back to its pickFromQueue; rewarded units
        // are called without it.
        addToQueue(AdType.AdTypeInterstitialAds, interstitial, index);
    }

    public void cacheToQueue(int index, SingleReward reward) {
        addToQueue(AdType.AdTypeRewardedAds, reward, index);
    }

    public void cacheToQueue(int index, SingleBanner banner) {
        addToQueue(AdType.AdTypeBannerAds, banner, index);
    }

    /**
     * One timer per kind; a second call for a kind whose timer runs does nothing.
     */
    public synchronized void startQueueTimer(final int adType) {
        // The containsKey check and the put run under the same lock, so two concurrent calls
        // cannot both create a timer.
        if (mQueueTimers.containsKey(adType)) {
            return;
        }
        TLog.d(TAG, "Start queue timer, ad type = " + adType);
        Timer timer = new Timer();
        // A TimerTask runs on the Timer's own thread, so the task posts the work and pickFromQueue
        // runs on the UI thread instead.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pickFromQueue(adType);
                    }
                });
            }
        }, QUEUE_INTERVAL, QUEUE_INTERVAL);
        mQueueTimers.put(adType, timer);
    }

    private synchronized void cancelQueueTimers() {
        for (Timer timer : mQueueTimers.values()) {
            timer.cancel();
        }
        // The queues are cleared along with the timers, so the manager drops its references to
        // every queued unit.
        mQueueTimers.clear();
        mBannerQueue.clear();
        mInterstitialQueue.clear();
        mRewardQueue.clear();
    }

    private boolean hasType(int adType) {
        // A bitwise test: for example, mask 5 (banner and rewarded) & 2 gives 0, so interstitials
        // are skipped.
        return (mAdTypes & adType) != 0;
    }

    private LinkedHashMap<Object, Integer> getQueue(int adType) {
        switch (adType) {
            case AdType.AdTypeBannerAds:
                return mBannerQueue;
            case AdType.AdTypeInterstitialAds:
                return mInterstitialQueue;
            // Any type other than banner or interstitial, including a combined mask, maps to the
            // reward queue.
            default:
                return mRewardQueue;
        }
    }

    private synchronized void addToQueue(int adType, Object unit, int index) {
        LinkedHashMap<Object, Integer> queue = getQueue(adType);
        // A unit already queued keeps its first index. LinkedHashMap keeps insertion order, so
        // retries follow the order in which units failed.
        if (!queue.containsKey(unit)) {
            queue.put(unit, index);
            TLog.d(TAG, "Cached to queue: ad type = " + adType + ", queue index = " + index + ", queue size = " + queue.size());
        }
    }

    /**
     * Runs on the main looper. While ads are interrupted the queue waits.
     */
    private void pickFromQueue(int adType) {
        // While interrupted, the queue is left untouched and tried again on the next tick.
        if (bAdsInterrupted) {
            return;
        }
        List<Map.Entry<Object, Integer>> entries;
        synchronized (this) {
            // A copy is taken under the lock, so units can be called without holding it. Entries
            // can then be removed from the live map during the loop without breaking the
            // iteration.
            entries = new ArrayList<Map.Entry<Object, Integer>>(getQueue(adType).entrySet());
        }
        for (Map.Entry<Object, Integer> entry : entries) {
            Object unit = entry.getKey();
            boolean picked;
            if (unit instanceof SingleInterstitial) {
                picked = ((SingleInterstitial) unit).pickFromQueue(entry.getValue());
            } else if (unit instanceof SingleReward) {
                picked = ((SingleReward) unit).pickFromQueue();
            } else {
                picked = ((SingleBanner) unit).pickFromQueue(entry.getValue());
            }
            // Only accepted units leave the queue; the others stay for the next tick.
            if (picked) {
                synchronized (this) {
                    getQueue(adType).remove(unit);
                }
            }
        }
    }
}
