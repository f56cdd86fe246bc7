/*
 * Keeps one rewarded-video slot served either by the Google Mobile Ads rewarded-video API or by
 * AdColony, whichever vendor its RewardAdUnitEntry reports. preload() checks the pause flag, then
 * posts work to the UI thread that creates the vendor instance on first use, advances to the next
 * ad unit and sends a load unless one is already pending. Both vendors report into one
 * RewardedVideoAdListener, which records success or arms a 10-second reload Timer whose message
 * comes back through a main-looper Handler. show() posts playback behind a lock mask and a
 * 6-second timeout. Opening, closing and timing out each clear the loaded flags and lead to the
 * next preload.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adcolony.sdk.AdColonyRewardedAd;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One rewarded-video slot. It loads and shows ads for its configured vendor and rotates through
 * its ad units. Failed loads are retried on a timer, and requests are held back while the slot is
 * paused. SDK calls for DFP and AdColony are posted to the UI thread.
 */
public class SingleReward {
    private static final String TAG = "SingleReward";
    /**
     * Set when the vendor reports a loaded ad, and cleared on open, on load failure and when a new
     * DFP request goes out; isPreloaded() exposes it for DFP only.
     */
    private boolean bLoaded = false;
    private AdsListener mAdsListener;
    /**
     * True from the moment a load request is sent until it succeeds or fails; both preload paths
     * refuse to start another request while it is set.
     */
    private boolean bWaittingLoaded = false;

    /**是否跳过激励视频**/
    private boolean isSkipped = false;
    /**用于定时重新发起请求的handler **/
    protected Handler mReloadHandler = null;
    /**
     * Delay before a retry after a failed load, and also the polling period while paused: 10 *
     * 1000 = 10 seconds.
     */
    protected int mReloadInterval = 10 * 1000;
    /**
     * Delivers the retry message; a new Timer is made on each resetReloadTimer call because a
     * cancelled java.util.Timer cannot schedule again.
     */
    protected Timer mTimer = null;
    /**
     * Raised by one when a request is sent, and lowered on a successful load and on each retry
     * message the handler acts on.
     */
    protected int mLoadingCount = 0;

    /**
     * Built once by getDfpRewardedVideoAdListener() and reused, including for the AdColony events.
     */
    private RewardedVideoAdListener dfpRewardedVideoAdListener;
    /**DFP 激励视频实例**/
    private RewardedVideoAd dfpRewardedVideoAd;
    private AdColonyRewardedAd adcolonyRewardedAd;
    /**
     * Grows by one on each changeAdId() call and is taken modulo the unit count to pick the next
     * unit.
     */
    private int mAdIdIndexCounter = 0;
    /**当前的AD unit id **/
    private String mCurrentAdID = null;
    /**
     * Shared by both init methods, so whichever runs first sets it and the other will not create
     * its vendor instance.
     */
    private boolean bAdVendorSDKInited = false;
    /**
     * Position of this slot; logs print it plus one, so the default -1 shows as Ad_0.
     */
    private int index = -1;
    /**
     * Replaced by setRewardContainer; cache2Queue passes its size to AdsManager.
     */
    private List<SingleReward> mRewardContainer = new ArrayList<>();
    private Context mContext;
    private RewardAdUnitEntry mAdUnitInfo;
    /**
     * Non-null while a show is waiting for the ad to open, null otherwise.
     */
    private Timer mShowVideoTimeoutTimer;

    private MkInnerRewardedVideoListener mkInnerRewardedVideoListener;
    /**
     * While false, preload() returns false, and a failed load polls for resume instead of
     * retrying.
     */
    private boolean bActive = true;

    /*Constructor*/
    public SingleReward(Context context) {
        mContext = context;
        mAdUnitInfo = new RewardAdUnitEntry();
        // The handler exists before any failure callback can schedule a retry through it.
        initReloadHandler();
    }

    /**
     * Each setter forwards to the slot made in this constructor, and build() returns that same
     * instance, so calling build() twice yields one slot.
     */
    public static class Builder {
        private SingleReward P;

        public Builder(Context context) {
            P = new SingleReward(context);
        }

        public Builder setAppID(String appID) {
            P.setAppID(appID);
            return this;
        }

        public Builder setAdListener(AdsListener listener) {
            P.setAdsListener(listener);
            return this;
        }

        public Builder setMkCustomRewardedVideoListener(MkInnerRewardedVideoListener listener) {
            P.setMkInnerRewardedVideoListener(listener);
            return this;
        }

        public Builder addAdID(String adID) {
            P.addAdID(adID);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public Builder setContainer(List<SingleReward> container) {
            P.setRewardContainer(container);
            return this;
        }

        public SingleReward build() {
            TLog.d(TAG, "this ＝ " + P);
            return P;
        }
    }

    public void pause() {
        // Only the flag changes: a request already in flight still completes and no timer is
        // cancelled.
        bActive = false;
    }

    public void resume() {
        bActive = true;
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * 重新创建reload handler，并重新发起请求
     */
    public void recoveryRequests() {
        // initReloadHandler builds a handler only when none exists, so after interruptRequests
        // this restores retry delivery before the new preload.
        initReloadHandler();
        preload();
    }

    /**
     * 中断当前request handler
     */
    public void interruptRequests() {
        // Pending retry messages are dropped and the handler nulled; a reload timer firing
        // afterwards finds no handler and sends nothing.
        releaseHandler();
    }

    public synchronized boolean pickFromQueue() {
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is picked from request queue," + "will try to send new request." + "Ad Unit id =" + mCurrentAdID);
        // Returns preload()'s result, which is false only when the slot is paused.
        return preload();
    }

    public void setMkInnerRewardedVideoListener(MkInnerRewardedVideoListener listener) {
        this.mkInnerRewardedVideoListener = listener;
    }

    public void setAdsListener(AdsListener listener) {
        this.mAdsListener = listener;
    }

    public void setAppID(String appID) {
        if (mAdUnitInfo != null) {
            // AdColony reads the app id once, when its instance is created, so this must be set
            // before the first AdColony preload.
            mAdUnitInfo.setAppId(appID);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SingleReward> getRewardContainer() {
        return mRewardContainer;
    }

    public void setRewardContainer(List<SingleReward> container) {
        this.mRewardContainer = container;
    }

    public void addAdID(String adID) {
        if (mAdUnitInfo != null) {
            // Units are tried in the order they are added, starting again from the first after the
            // last.
            mAdUnitInfo.addAdUnits(adID);
        }
    }

    public boolean isPreloaded() {
        // 只有DFP (vendor 1) 支持预加载状态
        if (getVendor() == AdVendor.AD_VENDOR_DFP) {
            return bLoaded;
        } else {
            return false;
        }
    }

    public synchronized boolean preload() {
        // A paused slot sends nothing and reports false, and no retry is scheduled here.
        if (!isActive()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " paused," + "request will be canceled." + "(id = " + mCurrentAdID + ")");
            return false;
        }
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_DFP:
                dfpPreload();
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                adcolonyPreload();
                break;
        }
        // true means the slot is active, not that a request went out: the vendor methods post to
        // the UI thread and may skip the load when one is pending, the context is gone or an ad is
        // already loaded. A vendor matching neither case falls through and still returns true.
        return true;
    }

    /**
     * Vendors other than DFP and AdColony return false.
     */
    public synchronized boolean show() {
        boolean ret = false;
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_DFP:
                ret = dfpShow();
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                ret = adcolonyShow();
                break;
        }
        return ret;
    }

    public int getVendor() {
        if (mAdUnitInfo != null) {
            return mAdUnitInfo.getVendor();
        }
        return -1;
    }

    public String getAdAppID() {
        if (mAdUnitInfo != null) {
            return mAdUnitInfo.getAppId();
        }
        return null;
    }

    public String changeAdId() {
        String adUnitID = null;
        // Round robin over the units: with three units, counter values 0, 1, 2, 3 give indices 0,
        // 1, 2, 0. With no units it returns null and leaves the counter unchanged.
        if (mAdUnitInfo != null && !mAdUnitInfo.getAdUnits().isEmpty()) {
            int index = mAdIdIndexCounter % mAdUnitInfo.getAdUnits().size();
            mAdIdIndexCounter++;
            adUnitID = mAdUnitInfo.getAdUnits().get(index).getAdUnitId();
        }
        return adUnitID;
    }


    private void releaseHandler() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    private void initReloadHandler() {
        if (mReloadHandler == null) {
            // Bound to the main looper, so retries run on the UI thread whichever thread the Timer
            // fires on.
            mReloadHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The message sent while active: it always calls preload(), which returns
                    // false without a request if the slot was paused in the meantime.
                    if (msg.what == 60300) {
                        mLoadingCount--;
                        preload();
                    } else if (msg.what == 70001) {
                        if (isActive()) {
                            mLoadingCount--;
                            preload();
                        } else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    public void cancelReloadTimer() {
        if (mTimer != null) {
            // purge then cancel drops the queued task; nulling the field lets later calls see
            // there is nothing to cancel.
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }


    protected synchronized void resetReloadTimer(int delayTime, final int msg) {
        // Only one reload timer exists at a time, since any earlier one is cancelled first.
        cancelReloadTimer();
        // While AdsManager reports ads interrupted nothing is scheduled, so the slot stays idle
        // until preload is called again, for example through recoveryRequests.
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is interrupted," + "(id = " + mCurrentAdID + ")");
            return;
        }

        if(msg == 60300) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " will try to load after " + delayTime / 1000 + "s,"
                    + "(id = " + mCurrentAdID + ")");
        } else {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is waitting for being resumed,check in" + delayTime / 1000 + "s,"
                    + "(id = " + mCurrentAdID + ")");
        }
        mTimer = new Timer();
        // The task runs on the Timer's own thread and only forwards msg to the main-looper
        // handler; the null check covers interruptRequests or destroy having dropped it.
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, delayTime);
    }

    private void notifyRewardCollapsed() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs 300 ms after the close event on the main thread, notifies both listeners, then
        // preloads the next ad.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + "  rewarded video collposed,adid = " + mCurrentAdID);
                if (mAdsListener != null) {
                    mAdsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                }
                if (mkInnerRewardedVideoListener != null) {
                    mkInnerRewardedVideoListener.onRewardedVideoAdClosed(getVendor());
                }
                preload();
            }
        }, 300);
    }

    /**
     * Used on open, on load failure and on show timeout, so the next preload is not blocked by
     * bWaittingLoaded.
     */
    private void resetAdsLoadedStatus() {
        bLoaded = false;
        bWaittingLoaded = false;
    }

    private void notifyRewardLoaded() {
        TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + " onRewardedVideoLoadSuccess,adid = " + mCurrentAdID);
        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }
        if (mkInnerRewardedVideoListener != null) {
            mkInnerRewardedVideoListener.onRewardedVideoAdLoaded(getVendor());
        }
        bLoaded = true;
        bWaittingLoaded = false;
        // Cancelling the reload timer keeps a retry scheduled earlier from sending a second
        // request after this success.
        cancelReloadTimer();
        mLoadingCount--;
    }

    /**
     * Called from the timeout task, from the opened callback and from destroy; the mask is closed
     * on the UI thread, and only while a context is still held.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }
        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    /**
     * 创建一个video播放超时检测机制的timer，超时未响应则取消播放，重新loader
     */
    private void createShowVideoTimeoutTimer() {
        // Only the first show starts the countdown; a repeated show while one is pending keeps the
        // earlier deadline, though the mask is shown again.
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                // Runs on the Timer thread if the ad has not opened 6000 ms after show: it reports
                // a playback failure, clears the loaded flags and requests a new ad.
                public void run() {
                    cancelShowVideoTimeoutTimer();
                    if (mAdsListener != null) {
                        mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.VIDEO_PLAYBACK_ERROR);
                    }
                    if (mkInnerRewardedVideoListener != null) {
                        mkInnerRewardedVideoListener.onRewardedVideoAdOpenedFailed(getVendor());
                    }
                    resetAdsLoadedStatus();
                    preload();
                }
            }, 6000);
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mask goes over the current top activity and stays until
                // cancelShowVideoTimeoutTimer closes it.
                LockMask.getInstance().showMask(CustomActivityManager.getInstance().getTopActivity(), -1000, 153);
            }
        });
    }

    /*=== DFP ===*/
    private void initDfpReward() {
        // The instance is made once per slot, and the listener attached here is the one both
        // vendors report through.
        if (!bAdVendorSDKInited) {
            dfpRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
            dfpRewardedVideoAd.setRewardedVideoAdListener(getDfpRewardedVideoAdListener());
            bAdVendorSDKInited = true;
        }
    }

    private void dfpPreload() {
        // Checked on the calling thread before posting; the request itself is built and sent on
        // the UI thread.
        if (!bWaittingLoaded && mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dfpRewardedVideoAd == null) {
                        initDfpReward();
                    }
                    // The unit advances before the isLoaded check, so it moves on even when no
                    // request goes out.
                    mCurrentAdID = changeAdId();
                    // The null check skips the request when initDfpReward did not create an
                    // instance.
                    if (dfpRewardedVideoAd != null && !dfpRewardedVideoAd.isLoaded()) {
                        bWaittingLoaded = true;
                        mLoadingCount++;
                        TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + "  preload Rewarded ads,adid = " + mCurrentAdID);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        dfpRewardedVideoAd.loadAd(mCurrentAdID, adRequest);
                        AdsMsg.sendAdsEvent("ads_request", mCurrentAdID);
                        // Cleared only when a new request goes out, so isPreloaded() stays false
                        // until onRewardedVideoAdLoaded sets it again.
                        bLoaded = false;
                    }
                }
            });
        }
    }

    /**
     * 用来显示广告
     */
    private boolean dfpShow() {
        // With no network there is no show and the result is false.
        if (!AdsTools.isNetworkAvailable(mContext)) {
            return false;
        }

        // true only means the show was posted; the runnable checks isLoaded again on the UI thread
        // and does nothing if the ad is no longer loaded.
        if (isPreloaded() && mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dfpRewardedVideoAd.isLoaded()) {
                        TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + "  Rewarded ads show,adid = " + mCurrentAdID);
                        createShowVideoTimeoutTimer();
                        dfpRewardedVideoAd.show();
                    }
                }
            });
            return true;
        }
        return false;
    }

    public RewardedVideoAdListener getDfpRewardedVideoAdListener() {
        if (dfpRewardedVideoAdListener == null) {
            dfpRewardedVideoAdListener = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + " onRewardedVideoExpanded,adid = " + mCurrentAdID);
                    if (mAdsListener != null) {
                        mAdsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
                    }
                    if (mkInnerRewardedVideoListener != null) {
                        mkInnerRewardedVideoListener.onRewardedVideoAdOpened(getVendor());
                    }
                    Bundle bundle = new Bundle();
                    // Sent as extra data with the ads_showed event for this unit.
                    bundle.putString("is_new_creative", "1");
                    AdsMsg.sendAdsEventWithExtra("ads_showed", mCurrentAdID, bundle);
                    // Opening ends the pending show: the timeout and mask are cancelled and the
                    // loaded flags cleared, so the preload after close can request a fresh ad.
                    cancelShowVideoTimeoutTimer();
                    resetAdsLoadedStatus();
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    notifyRewardCollapsed();
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    String rewardName = reward.getType();
                    int rewardAmount = reward.getAmount();
                    TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + " onRewarded,adid = " + mCurrentAdID + ","
                            + "Reward name : " + rewardName + ";" + "Reward amount :" + rewardAmount);
                    // isSkipped is always false on this path; only listeners that implement
                    // AdsListenerWithRewarded receive the reward name and amount.
                    isSkipped = false;
                    if (mAdsListener != null && mAdsListener instanceof AdsListenerWithRewarded) {
                        ((AdsListenerWithRewarded) mAdsListener).onRewarded(rewardName, rewardAmount, isSkipped);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    if (mkInnerRewardedVideoListener != null) {
                        mkInnerRewardedVideoListener.onRewardedVideoAdLeftApplication(getVendor());
                    }
                    // Leaving the app is reported as an ads_clicked event for the current unit.
                    AdsMsg.sendAdsEvent("ads_clicked", mCurrentAdID);
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    notifyRewardLoaded();
                    bLoaded = true;
                    bWaittingLoaded = false;
                    AdsMsg.sendAdsEvent("ads_loaded", mCurrentAdID);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // Flags are cleared first so the retry's preload is not blocked by
                    // bWaittingLoaded.
                    resetAdsLoadedStatus();
                    TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + " rewarded video is not available with an error = " + errorCode + ","
                            + "adid = " + mCurrentAdID + "，" + "will try to reload after " + mReloadInterval + "ms");
                    if (mAdsListener != null) {
                        mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
                    }
                    if (mkInnerRewardedVideoListener != null) {
                        mkInnerRewardedVideoListener.onRewardedVideoAdFailedToLoad(getVendor(), errorCode + "");
                    }

                    // Active slots retry with the 60300 message after mReloadInterval; paused
                    // slots get 70001, which keeps polling until resume.
                    if (isActive()) {
                        resetReloadTimer(mReloadInterval, 60300);
                    } else {
                        resetReloadTimer(mReloadInterval, 70001);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            };
        }
        return dfpRewardedVideoAdListener;
    }

    /*=== ADCOLONY ===*/
    private void initAdcolonyReward() {
        // Like DFP: one instance per slot, for the app id given by setAppID. Its events take the
        // same handling as DFP's, so they are handed to that listener.
        if (!bAdVendorSDKInited) {
            adcolonyRewardedAd = new AdColonyRewardedAd(mContext, getAdAppID());
            adcolonyRewardedAd.setListener(new AdColonyRewardedAd.Listener() {
                @Override
                public void onAdLoaded() {
                    // Each AdColony callback is forwarded to the matching DFP listener method, so
                    // loads, failures, opens, rewards and closes share one state path.
                    getDfpRewardedVideoAdListener().onRewardedVideoAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    getDfpRewardedVideoAdListener().onRewardedVideoAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    getDfpRewardedVideoAdListener().onRewardedVideoAdOpened();
                }

                @Override
                public void onRewarded(String name, int amount) {
                    // The AdColony name and amount are wrapped in a RewardItem so the DFP
                    // onRewarded handler can read them.
                    getDfpRewardedVideoAdListener().onRewarded(new RewardItem(name, amount));
                }

                @Override
                public void onAdClosed() {
                    getDfpRewardedVideoAdListener().onRewardedVideoAdClosed();
                }
            });
            bAdVendorSDKInited = true;
        }
    }

    private void adcolonyPreload() {
        // Same guard and unit rotation as dfpPreload().
        if (!bWaittingLoaded && mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adcolonyRewardedAd == null) {
                        initAdcolonyReward();
                    }
                    mCurrentAdID = changeAdId();
                    // Unlike the DFP path, bLoaded is not cleared here; adcolonyShow relies on
                    // AdColony's own isLoaded instead.
                    if (adcolonyRewardedAd != null && !adcolonyRewardedAd.isLoaded()) {
                        bWaittingLoaded = true;
                        mLoadingCount++;
                        TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + "  preload Rewarded ads,adid = " + mCurrentAdID);
                        adcolonyRewardedAd.loadAd(mCurrentAdID);
                        AdsMsg.sendAdsEvent("ads_request", mCurrentAdID);
                    }
                }
            });
        }
    }

    public boolean adcolonyShow() {
        if (!AdsTools.isNetworkAvailable(mContext)) {
            return false;
        }
        // isPreloaded() is DFP's only, so the AdColony instance says whether an ad is loaded.
        if (adcolonyRewardedAd != null && adcolonyRewardedAd.isLoaded() && mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor()) + "  Rewarded ads show,adid = " + mCurrentAdID);
                    createShowVideoTimeoutTimer();
                    adcolonyRewardedAd.show();
                }
            });
            return true;
        }
        return false;
    }
    /*===cache to queue===*/

    private void cache2Queue() {
        // Passes this slot to AdsManager's queue together with the container's current size.
        AdsManager.getInstance().cacheToQueue(mRewardContainer.size(), this);
    }

    public void destroy() {
        // Timers and the mask are cleared before mContext is nulled, since
        // cancelShowVideoTimeoutTimer closes the mask only while a context is held.
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        if (dfpRewardedVideoAd != null) {
            // Destroyed with the same context field it was created from.
            dfpRewardedVideoAd.destroy(mContext);
            dfpRewardedVideoAd = null;
        }
        mAdsListener = null;
        dfpRewardedVideoAdListener = null;
        // With the context gone, both preload paths skip their requests.
        mContext = null;
        mkInnerRewardedVideoListener = null;
    }

}
