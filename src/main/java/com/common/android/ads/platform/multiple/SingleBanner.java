/*
 * Loads and shows one banner ad unit. preload() is gated by newRequestWillCanceled and counts the
 * request in mLoadingCount, then posts the vendor load to the UI thread. The vendor listeners all
 * funnel into dealWithAdLoaded, dealWithAdFailed and dealWithAdClicked, which update bLoaded,
 * mValidCounter and mLoadingCount and notify both listeners. A load wakes the manager through
 * handleAutoShow; a failure puts the unit in the AdsManager queue, which calls pickFromQueue
 * later. removeFromParentAndReload starts a Timer whose task posts to a main-looper handler, and
 * the handler calls preload(). After destory(), no new request is made.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One banner ad unit served by one vendor (DFP, FAN, Admob or MoPub), shown by
 * MkMultipleBanners inside its AdViewParent. A loaded ad counts as loaded until it is shown at the
 * top or 30 minutes pass; a failed load hands the unit to the AdsManager queue.
 */
public class SingleBanner {
    private static final String TAG = "BannerLog";
    /**
     * This is the what-code of the reload message, and only the handler in this class reads it.
     */
    private static final int MSG_RELOAD_BANNER = 60100;

    /**
     * True from the load callback until showAtTop, removeFromParentAndReload or resetLoadedStatus
     * clears it; while it is true, preload() refuses.
     */
    private boolean bLoaded = false;
    /**
     * Runs on the main looper. It is null after interruptRequests until resume or recoveryRequests
     * creates it again.
     */
    protected Handler mReloadHandler = null;
    /**
     * Milliseconds between taking a shown banner down and requesting it again.
     */
    protected int mReloadInterval = 10 * 1000;
    /**
     * Holds at most one pending reload, because every reschedule, load and destory() cancels the
     * previous one first.
     */
    protected Timer mTimer = null;
    /**
     * Raised by each request, lowered by its loaded or failed callback. While it is above zero,
     * newRequestWillCanceled refuses new requests.
     */
    protected int mLoadingCount = 0;

    private String mAdID = null;
    /**
     * With -1 or any vendor without a banner, the posted request takes the default branch and
     * requests nothing.
     */
    private int mAdVendor = -1;
    private int index = -1;
    /**
     * The banners of the same MkMultipleBanners; index is this banner's position in it.
     */
    private List<SingleBanner> mContainer = new ArrayList<>();
    private AdViewParent mAdViewParent;
    private MkMultipleBanners mManager;
    /**
     * The vendor's banner view, created at the first request and reused for later ones.
     */
    private View mAdView;
    /**
     * Created on first use by getGoogleAdsListener.
     */
    private AdListener googleAdsListener;

    private MkInnerBannerListener mkInnerBannerListener;
    private AdsListener mAdsListener;
    private Context mContext;

    /**
     * Seconds: 30 * 60 = 30 minutes, compared against currentTimeMillis()/1000.
     */
    private static final long AD_VALID_INTERVAL = 30 * 60;
    /**
     * Epoch seconds of the last successful load, or -1 when no loaded ad is held.
     */
    private long mValidCounter = -1;

    /**
     * Cleared only by pause() and set again only by resume().
     */
    private boolean bActive = true;
    /**
     * The case of the most recent request, repeated in the load and failure logs so a result can
     * be matched to what asked for it.
     */
    private String mRequestCase = "";

    public SingleBanner(Context context) {
        // Keeps the application context, so the banner holds no Activity. The reload handler
        // exists from construction.
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    /**
     * Only sets the flag. A pending timer still fires, but the preload it triggers is refused as
     * paused.
     */
    public void pause() {
        bActive = false;
    }

    /**
     * Recreates the handler if it was released and then requests. The request is still refused if
     * an ad is loaded or a load is in flight.
     */
    public synchronized void resume() {
        bActive = true;
        initReloadHandler();
        preload("resume");
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Works like resume() but leaves bActive as it is, so a paused banner stays refused.
     */
    public void recoveryRequests() {
        initReloadHandler();
        preload("recovery");
    }

    /**
     * Drops the handler and its pending reload; a reload timer that fires later finds no handler.
     */
    public void interruptRequests() {
        releaseHandler();
    }

    /**
     * queueIndex only labels the request case. The result tells the queue whether a request was
     * actually made.
     */
    public synchronized boolean pickFromQueue(int queueIndex) {
        return preload("queue_" + queueIndex);
    }

    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLoad() {
        return bLoaded;
    }

    /**
     * True when a loaded ad was not shown within 30 minutes of its load.
     */
    public boolean isAdExpired() {
        // mValidCounter > 0 excludes the -1 of "nothing held". Example: an ad loaded at 1000 s
        // counts as expired from 2800 s on, since 2800 - 1000 = 1800 >= 1800.
        return mValidCounter > 0 && System.currentTimeMillis() / 1000 - mValidCounter >= AD_VALID_INTERVAL;
    }

    public void resetLoadedStatus() {
        bLoaded = false;
        mValidCounter = -1;
    }

    /**
     * Returns false when nothing is requested: no context (destroyed) or newRequestWillCanceled
     * refuses. The vendor call is posted to the UI thread.
     */
    public synchronized boolean preload(final String from) {
        if (mContext == null || newRequestWillCanceled()) {
            return false;
        }

        // Set only after the gate passes, so a refused call leaves the case of the previous
        // request.
        mRequestCase = from;
        TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". ==> Case: [request from " + from + "]. Ad Unit id =" + mAdID);
        // Counted before the post, so a second preload() made before the runnable runs is refused
        // as loading.
        mLoadingCount++;

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // destory() can run between the post and the run; in that case nothing is
                // requested.
                if (mContext == null) {
                    return;
                }
                switch (mAdVendor) {
                    case AdVendor.AD_VENDOR_DFP:
                        // The view and its unit id are set only at the first request; later
                        // requests reload the same view.
                        if (mAdView == null) {
                            PublisherAdView dfpAdView = new PublisherAdView(mContext);
                            dfpAdView.setAdUnitId(mAdID);
                            dfpAdView.setAdListener(getGoogleAdsListener());
                            mAdView = dfpAdView;
                        }
                        ((PublisherAdView) mAdView).loadAd(new PublisherAdRequest.Builder().build());
                        break;
                    case AdVendor.AD_VENDOR_ADMOB:
                        if (mAdView == null) {
                            AdView admobAdView = new AdView(mContext);
                            admobAdView.setAdUnitId(mAdID);
                            admobAdView.setAdListener(getGoogleAdsListener());
                            mAdView = admobAdView;
                        }
                        ((AdView) mAdView).loadAd(new AdRequest.Builder().build());
                        break;
                    case AdVendor.AD_VENDOR_FAN:
                        if (mAdView == null) {
                            com.facebook.ads.AdView fanAdView = new com.facebook.ads.AdView(mContext, mAdID);
                            fanAdView.setAdListener(new FanAdsListener());
                            mAdView = fanAdView;
                        }
                        ((com.facebook.ads.AdView) mAdView).loadAd();
                        break;
                    case AdVendor.AD_VENDOR_MOPUB:
                        if (mAdView == null) {
                            MoPubView moPubView = new MoPubView(mContext);
                            moPubView.setAdUnitId(mAdID);
                            moPubView.setBannerAdListener(new MopubAdsListener());
                            mAdView = moPubView;
                        }
                        ((MoPubView) mAdView).loadAd();
                        break;
                    default:
                        TLog.e(TAG, "Ad_" + (getIndex() + 1) + ": vendor " + mAdVendor + " has no banner. Ad Unit id = " + mAdID);
                        // No callback will come for this request, so the count is undone here. The
                        // return also skips the ads_request event.
                        mLoadingCount--;
                        return;
                }
                AdsMsg.sendAdsEvent("ads_request", mAdID);
            }
        });

        // True once the request is posted, even if the runnable later finds no context or an
        // unsupported vendor.
        return true;
    }

    /**
     * Puts this banner's view on top inside the AdViewParent, adding it when it is not there. A
     * freshly loaded ad is spent by this: it no longer counts as loaded, so the next turn shows
     * another loaded banner and reloads this one.
     */
    public void showAtTop() {
        // Before the first request there is no view, so nothing shows.
        if (mAdViewParent == null || mAdView == null) {
            return;
        }
        // The view is added only once; later calls just move it to the front among the views of
        // the same parent.
        if (mAdView.getParent() == null) {
            mAdViewParent.addView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mAdView.bringToFront();
        mAdView.setVisibility(View.VISIBLE);

        // Shown again without a new ad (nothing else was loaded at the turn), it is not reported.
        if (bLoaded) {
            TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Showed. priority = " + (getIndex() + 1) + ", Ad Unit id = " + mAdID);
            Bundle bundle = new Bundle();
            bundle.putString("is_new_creative", "1");
            AdsMsg.sendAdsEventWithExtra("ads_showed", mAdID, bundle);
            resetLoadedStatus();
        }
    }

    public void removeFromParent() {
        if (mAdViewParent != null && mAdView != null) {
            mAdViewParent.removeView(mAdView);
        }
    }

    /**
     * Takes the shown ad down and requests a new one after mReloadInterval.
     */
    public void removeFromParentAndReload(String reason) {
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " removed, Reason: [" + reason + "], reload in " + mReloadInterval / 1000 + "s. Ad Unit id = " + mAdID);
        removeFromParent();
        // Clearing the loaded flag is needed, or the timed reload would be refused as "is loaded".
        resetLoadedStatus();
        resetReloadTimer(mReloadInterval, MSG_RELOAD_BANNER);
    }

    public void destory() {
        // The timer and handler go first, so no reload can fire into the torn-down view.
        cancelReloadTimer();
        releaseHandler();
        removeFromParent();
        if (mAdView instanceof AdView) {
            ((AdView) mAdView).destroy();
        } else if (mAdView instanceof com.facebook.ads.AdView) {
            ((com.facebook.ads.AdView) mAdView).destroy();
        } else if (mAdView instanceof MoPubView) {
            ((MoPubView) mAdView).destroy();
        }
        // With the listeners and manager dropped, a vendor callback that arrives late notifies
        // nobody.
        mAdView = null;
        mkInnerBannerListener = null;
        mAdsListener = null;
        mManager = null;
        googleAdsListener = null;
        // With mContext null, preload requests nothing.
        mContext = null;
    }

    /**
     * Setting mTimer to null makes a second cancel do nothing.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    protected synchronized void resetReloadTimer(int reloadInterval, final int eventId) {
        // Cancelling first keeps a single pending reload. When ads are interrupted, no timer is
        // scheduled at all, and the next request has to come from recoveryRequests or resume.
        cancelReloadTimer();

        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " timer was interrupted,(id = " + mAdID + ")");
            return;
        }

        mTimer = new Timer();
        // The task runs on the Timer's own thread, so it only sends a message to the main-looper
        // handler. If the handler was released, the reload is dropped.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(eventId);
                }
            }
        }, reloadInterval);
    }

    private void releaseHandler() {
        if (mReloadHandler != null) {
            // A null token removes every pending message and callback of this handler, including a
            // reload already sent by the timer.
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    private void initReloadHandler() {
        // Created only when absent, so repeated resume or recovery calls reuse one handler.
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A paused banner refuses the reload; resume() requests it then.
                    if (msg.what == MSG_RELOAD_BANNER) {
                        preload("MSG_RELOAD_BANNER");
                    }
                }
            };
        }
    }

    /**
     * True when a request would be wasted: the banner is paused, an ad is already loaded, a load
     * is in flight, or AdsManager has interrupted ads.
     */
    private boolean newRequestWillCanceled() {
        // The checks run in this order, and only the first match is logged as the reason.
        String reason = null;
        if (!isActive()) {
            reason = "is paused";
        } else if (isLoad()) {
            reason = "is loaded";
        } else if (mLoadingCount > 0) {
            reason = "is loading/re-loading";
        } else if (AdsManager.getInstance().isAdsInterrupted()) {
            reason = "is interrupted";
        }

        if (reason != null) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [" + reason + "]. Ad id = " + mAdID);
        }
        return reason != null;
    }

    /**
     * One listener instance is shared by the DFP and Admob views of this unit.
     */
    private AdListener getGoogleAdsListener() {
        // Built once and kept, so the DFP and Admob paths report to the same callbacks.
        if (googleAdsListener == null) {
            googleAdsListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    dealWithAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    dealWithAdFailed("" + errorCode);
                }

                @Override
                public void onAdClicked() {
                    dealWithAdClicked();
                }
            };
        }
        return googleAdsListener;
    }

    /**
     * onLoggingImpression does nothing; shows are reported by showAtTop instead.
     */
    private class FanAdsListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            dealWithAdFailed(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            dealWithAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            dealWithAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    private class MopubAdsListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            dealWithAdLoaded();
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            dealWithAdFailed(errorCode.toString());
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            dealWithAdClicked();
        }
    }

    /**
     * Order matters here: the state is updated before the listeners and the manager run, so
     * handleAutoShow already sees this banner as loaded.
     */
    private void dealWithAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded. ==> Case: [loaded from " + mRequestCase + "], priority = " + (getIndex() + 1) + ", Ad Unit id = " + mAdID);
        bLoaded = true;
        // Epoch seconds, read by isAdExpired.
        mValidCounter = System.currentTimeMillis() / 1000;
        // Pairs with the increment in preload(), which lets the next request pass the loading
        // check.
        mLoadingCount--;
        // A pending reload is no longer needed once an ad is held.
        cancelReloadTimer();

        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdsEvent("ads_loaded", mAdID);

        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdLoaded(this);
        }
        // Starts the turns if MkMultipleBanners was waiting for a loaded ad to show.
        if (mManager != null) {
            mManager.handleAutoShow();
        }
    }

    /**
     * bLoaded is not touched here, so a failure doesn't clear an ad that is already held.
     */
    private void dealWithAdFailed(String error) {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed, ==> Case: [failed from " + mRequestCase + "], Ad Unit id = " + mAdID + "\n" + "error = " + error + ", priority = " + (getIndex() + 1));
        mValidCounter = -1;
        mLoadingCount--;

        if (mAdsListener != null) {
            // Every failure is reported to the AdsListener as NETWORK_NO_FILL, whatever the vendor
            // said. Only the inner listener gets the error text.
            mAdsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdFailedToLoad(this, error);
        }
        // After a failure this unit waits in the AdsManager queue, which requests it again.
        AdsManager.getInstance().cacheToQueue(index, this);
    }

    private void dealWithAdClicked() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked. priority = " + (getIndex() + 1) + ", Ad Unit id = " + mAdID);
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", mAdID);
        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdClicked(this);
        }
    }

    /**
     * Every setter writes straight into P, so the order of the calls does not matter.
     */
    public static class Builder {
        /**
         * One instance is created in the constructor. Every build() returns that same instance.
         */
        private SingleBanner P;

        public Builder(Context context) {
            P = new SingleBanner(context);
        }

        public Builder setManager(MkMultipleBanners manager) {
            P.mManager = manager;
            return this;
        }

        public Builder setMkInnerBannerListener(MkInnerBannerListener listener) {
            P.mkInnerBannerListener = listener;
            return this;
        }

        public Builder setAdListener(AdsListener listener) {
            P.mAdsListener = listener;
            return this;
        }

        public Builder setAdVendor(int vendor) {
            P.mAdVendor = vendor;
            return this;
        }

        public Builder setAdUnitId(String id) {
            P.mAdID = id;
            return this;
        }

        public Builder setContainer(List<SingleBanner> container) {
            P.mContainer = container;
            return this;
        }

        public Builder setAdViewParent(AdViewParent parent) {
            P.mAdViewParent = parent;
            return this;
        }

        /**
         * Milliseconds.
         */
        public Builder setReloadInterval(int interval) {
            P.mReloadInterval = interval;
            return this;
        }

        /**
         * The caller passes the banner's position in the container. It numbers the logs (index +
         * 1) and is the key passed to cacheToQueue.
         */
        public Builder setIndex(int i) {
            P.index = i;
            return this;
        }

        public SingleBanner build() {
            return P;
        }
    }
}
