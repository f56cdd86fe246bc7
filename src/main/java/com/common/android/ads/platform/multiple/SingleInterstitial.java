/*
 * Manages one interstitial ad unit for one of several ad networks, chosen by an integer vendor
 * code, from request through load, display, close and reload. preload checks
 * newRequestWillCanceled, records the request case and posts a vendor-specific load to the UI
 * thread. Every network's callbacks are routed into the shared dealWithAdLoaded, dealWithAdFailed,
 * dealWithAdOpened, dealWithAdClicked and dealWithAdClosed handlers, which update the loaded,
 * showing, loading-count and load-time state and forward events to the app listener and the inner
 * listener. show dispatches on the same vendor code and, for five of the seven vendors, starts a
 * show timeout that requests a new ad and reports a failed open unless an opened or closed
 * callback cancels it first. A main-looper Handler turns timer messages into further preload
 * calls, and destory stops timers and drops the context and listeners.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinInterstitial;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.unity.UnityAdapterDelegate;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AppEventListener so DFP creative events reach onAppEvent, and AdmobNativeAdsListener
 * so impressions and closes of the native interstitial reach the shared opened and closed
 * handlers.
 */
public class SingleInterstitial implements AppEventListener, AdmobNativeAdsListener {
    private static final String TAG = "InterstitialLog";

    /**
     * Set to true only by dealWithAdLoaded; cleared on close, on a show timeout and when a FAN ad
     * is found expired. For Unity, isLoaded overwrites it with the SDK's readiness on every call.
     */
    private boolean bLoaded = false;
    /**
     * Built on the main looper by initReloadHandler and set to null by releaseHandler and destory;
     * while it is null, timer tasks that fire send nothing.
     */
    protected Handler mReloadHandler = null;
    /**
     * Milliseconds: 10 * 1000 = 10 000, so a paused unit rechecks every 10 s.
     */
    protected int mReloadInterval = 10 * 1000;
    /**
     * One-shot timer from resetReloadTimer; a new schedule cancels the previous one first, and a
     * successful load cancels it too.
     */
    protected Timer mTimer = null;
    /**
     * Admob, DFP, FAN and AppLovin preloads raise this before loadAd. The loaded and failed
     * callbacks and the reload handler lower it. While it is above zero, newRequestWillCanceled
     * refuses new requests.
     */
    protected int mLoadingCount = 0;

    // common config
    private String mAdID = null;
    private int mAdVendor = -1;

    // ads life cycle
    private boolean bShowing = false;
    /**
     * Zero-based priority; logs print it plus one as Ad_N and priority N, so the default -1 prints
     * Ad_0.
     */
    private int index = -1;
    /**
     * Only its size is read here, and is passed to AdsManager.cacheToQueue after a failed load.
     */
    private List<SingleInterstitial> mInterstitialContainer = new ArrayList<>();

    // FAN ads
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    /**
     * Created once by getFanAdListener and attached to every FAN ad that initFanInterstitial
     * builds.
     */
    private InterstitialAdListener fanAdListener;

    /**
     * Replaced on every DFP preload that finds a main activity.
     */
    private PublisherInterstitialAd dfpInterstitialAd;
    /**
     * Built on the first preload that finds a main activity, then reused for every later request.
     */
    private InterstitialAd admobInterstitialAd;
    /**
     * Detached, destroyed and rebuilt on every MoPub preload.
     */
    private MoPubInterstitial moPubInterstitial;
    private AppLovinInterstitial appLovinInterstitialAd;

    private UnifiedNativeAdView admobNativeAdView;
    /**
     * Holds the latest native ad; the previous one is destroyed when a new one arrives, and
     * destory destroys the current one.
     */
    private UnifiedNativeAd admobNativeAd;

    /**
     * One lazily created listener shared by the Admob and DFP interstitials.
     */
    private AdListener googleAdsListener;
    private MopubAdsListener mopubAdsListener = new MopubAdsListener();

    /**
     * Receives this instance on load failure, open, failed open and close; set to null by destory.
     */
    private MkInnerInterstitialListener mkInnerInterstitialListener;
    /**
     * Receives typed ad events; failures always arrive as NETWORK_NO_FILL.
     */
    private AdsListener mAdsListener;

    private Context mContext;

    /**
     * In seconds: 30*60 = 1800, compared against whole seconds taken from
     * currentTimeMillis()/1000.
     */
    private static final long AD_VALID_INTERVAL = 30*60;
    /**
     * Load time in epoch seconds, or -1 when no valid load is recorded; only values above zero
     * count.
     */
    private long mValidCounter = -1;

    /**
     * Milliseconds: 6*1000 = 6 000, the wait for an opened callback after a show.
     */
    private int mAdsShowTimeout = 6*1000;
    /**
     * Non-null only from a show call until the open, the close, the timeout or destory.
     */
    private Timer mShowVideoTimeoutTimer;

    /**
     * While false, newRequestWillCanceled refuses every request; pause clears it, and resume and
     * dealWithAdClosed set it.
     */
    private boolean bActive = true;
    /**
     * Label of the last accepted request, printed when that load succeeds or fails.
     */
    private String mRequestCase = "";

    /**
     * Only the flag changes: loads in flight and queued handler messages keep running, but new
     * requests are refused until resume or an ad close.
     */
    public void pause(){
        bActive = false;
    }
    /**
     * Recreates the reload handler if it was released, then requests a load, which is still
     * refused if an ad is loaded, loading or showing.
     */
    public synchronized void resume(){
        bActive = true;
        initReloadHandler();
        preload("resume");
    }
    public boolean isActive(){
        return bActive;
    }

    /**
     * Unlike resume, bActive is left alone, so a paused unit's request is still refused.
     */
    public void recoveryRequests(){
        initReloadHandler();
        preload("recovery");
    }

    /**
     * Pending reload messages are removed and the handler dropped, so reload timers that fire
     * later reach nothing until resume or recoveryRequests rebuilds it.
     */
    public void interruptRequests(){
        releaseHandler();
    }

    /**
     * The request case becomes queue_N, e.g. queue_2 for queueIndex 2; false means the request was
     * refused.
     */
    public synchronized boolean pickFromQueue(int queueIndex){
        return preload("queue_"+queueIndex);
    }

    /**
     * Keeps only the application context; activities for creating and showing ads are fetched from
     * CustomActivityManager when needed.
     */
    public SingleInterstitial(Context context) {
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener listener) {
        mkInnerInterstitialListener = listener;
    }

    public void setAdsListener(AdsListener listener){
        mAdsListener = listener;
    }

    public void setAdVendor(int vendor){
        mAdVendor = vendor;
    }

    public void setAdUnitID(String id) {
        mAdID = id;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    public List<SingleInterstitial> getInterstitialContainer() {
        return mInterstitialContainer;
    }

    public void setInterstitialContainer(List<SingleInterstitial> container) {
        mInterstitialContainer = container;
    }

    public int getVendor() {
        return mAdVendor;
    }

    /**
     * Returns false only when newRequestWillCanceled refuses; true means a request was accepted,
     * not that an ad loaded, since the load runs later on the UI thread and its outcome arrives
     * through the vendor callbacks.
     */
    public synchronized boolean preload(final String from) {

        if(mContext != null) {
            if (newRequestWillCanceled())
                return false;

            mRequestCase = from;
            TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". ==> Case: [request from " + from + "]. Ad Unit id =" + getAdUnitId());

            // The vendor load calls, and the mLoadingCount increments inside them, run in this
            // posted task rather than under the lock taken by preload.
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (getVendor()) {

                        case AdVendor.AD_VENDOR_DFP:
                            dfpInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_ADMOB:
                            admobInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_FAN:
                            fanInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_MOPUB:
                            mopubInterstitialPreload();
                            break;
                        // Unity has no per-unit load call here; initializing the SDK with a
                        // delegate serves as the request, and readiness is read back through
                        // UnityAds.isReady.
                        case AdVendor.AD_VENDOR_UNITY:
                            initUnityAds();
                            break;
                        case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                            admobNativeInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_APPLOVIN:
                            appLovinInterstitialPreload();
                            break;
                    }
                }
            });
        }

        return true;
    }

    /**
     * Returns true once a display has been posted to the UI thread, before the network confirms
     * it; confirmation comes through dealWithAdOpened. A vendor code matching no case returns
     * false.
     */
    public synchronized boolean show() {
        boolean shown = false;

        switch (getVendor()) {

            case AdVendor.AD_VENDOR_ADMOB:
                shown = admobInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_FAN:
                shown = fanInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_DFP:
                shown = dfpInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_MOPUB:
                shown = mopubInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_UNITY:
                shown = unityInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                shown = admobNativeInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_APPLOVIN:
                shown = applovinInterstitialShow();
                break;
        }

        return shown;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    /**
     * Timers are cancelled and handler messages removed before anything else, and
     * cancelShowVideoTimeoutTimer runs while mContext is still set, so its mask close is still
     * posted. Afterwards preload posts nothing, and the show methods that check mContext return
     * false.
     */
    public void destory(){

        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();
        if(mReloadHandler != null){
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        switch (getVendor()){

            case AdVendor.AD_VENDOR_ADMOB:
                admobInterstitialAd = null;
                break;
            case AdVendor.AD_VENDOR_DFP:
                dfpInterstitialAd = null;
                break;
            case AdVendor.AD_VENDOR_FAN:
                if(fanInterstitialAd != null) {
                    fanInterstitialAd.setAdListener(null);
                    fanInterstitialAd.destroy();
                    fanInterstitialAd = null;
                }
                break;
            case AdVendor.AD_VENDOR_MOPUB:
                if(moPubInterstitial != null) {
                    moPubInterstitial.setInterstitialAdListener(null);
                    moPubInterstitial.destroy();
                    moPubInterstitial = null;
                }
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                if(admobNativeAd != null) {
                    admobNativeAd.destroy();
                    admobNativeAd = null;
                }
                break;
        }

        mkInnerInterstitialListener = null;
        mAdsListener = null;
        googleAdsListener = null;
        mContext = null;
    }

    /**
     * For Unity the SDK is asked each time and the answer cached in bLoaded; other vendors return
     * the flag set by dealWithAdLoaded.
     */
    public synchronized boolean isLoaded() {
        if(getVendor() == AdVendor.AD_VENDOR_UNITY){
            bLoaded = UnityAds.isReady(getAdUnitId());
        }
        return bLoaded;
    }

    /**
     * Purging and cancelling drops any queued task; setting the field to null records that no
     * reload is pending.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * Sends one eventId message to the reload handler after reloadInterval ms from a background
     * Timer thread, and the handler runs it on the main looper. While AdsManager reports ads
     * interrupted, nothing is scheduled and no reload stays pending.
     */
    @Deprecated
    protected synchronized void resetReloadTimer(int reloadInterval, final int eventId) {
        cancelReloadTimer();

        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " timer was interrupted,(id = " + getAdUnitId() + ")");
            return;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The handler may have been released between scheduling and firing, and the
                // message is then dropped.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(eventId);
                }
            }
        }, reloadInterval);
    }

    private void releaseHandler(){
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    /**
     * Builds a handler only when none exists, so resume and recoveryRequests can call this
     * repeatedly without discarding queued messages.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60100: reload interstitial, 70001: check to resume
                    if (msg.what == 60100) {
                        // Lowers the count before preloading so the in-flight check can pass: a
                        // count of 1 becomes 0 and the request goes ahead unless another check
                        // refuses it.
                        mLoadingCount--;
                        preload("MSG_RELOAD_INTERSTITIAL");
                    }else if(msg.what == 70001){

                        if(isActive()){
                            mLoadingCount--;
                            preload("MSG_CHECK_TO_RESUME");
                        }else{
                            // While paused, no request is made; the same check is scheduled again
                            // after mReloadInterval (10 s by default), so it repeats until the
                            // unit is active or ads are interrupted.
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    /**
     * True when a request would be wasted: the unit is paused, an ad is already loaded, a load is
     * in flight, an ad is showing, or AdsManager has interrupted ads.
     */
    private boolean newRequestWillCanceled(){

        // The checks run in a fixed order and the first match sets the logged reason; isLoaded
        // runs before the loading check, so for Unity it also refreshes bLoaded.
        if(!isActive()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is paused]. Ad id = " + getAdUnitId());
            return true;
        }

        if(isLoaded()){
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loaded]. Ad id = " + getAdUnitId());
            return true;
        }

        if(mLoadingCount > 0) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loading/re-loading]. Ad id = " + getAdUnitId());
            return true;
        }

        if(isShowing()){
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is showing]. Ad id = " + getAdUnitId());
            return true;
        }

        if(AdsManager.getInstance().isAdsInterrupted()){
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is interrupted]. Ad id = " + getAdUnitId());
            return true;
        }

        return false;
    }
    /**
     * Stored in whole seconds, e.g. 5 000 999 ms becomes 5 000.
     */
    private void updateAdValidCounter(){
        mValidCounter = System.currentTimeMillis()/1000;
    }
    private void resetAdVaildCounter(){
        mValidCounter = -1L;
    }
    /**
     * Valid only when a load time is recorded and fewer than AD_VALID_INTERVAL seconds have
     * passed: loaded at 1000 and checked at 2799 gives 1799 < 1800, valid; at 2800 it gives 1800,
     * not valid. A counter of -1 is never valid.
     */
    private boolean isAdVaild(){
        boolean vaild = false;

        long currentTime = System.currentTimeMillis()/1000;
        if(mValidCounter > 0){
            if((currentTime - mValidCounter) < AD_VALID_INTERVAL) {
                vaild = true;
            }
        }
        return vaild;
    }
    /**
     * Only FAN ads ever expire, and only once a load time is recorded. Every other
     * vendor returns false here.
     */
    public boolean isAdExpired(){

        if(getVendor() == AdVendor.AD_VENDOR_FAN && mValidCounter > 0){
            if(!isAdVaild()){
                return true;
            }
        }
        return false;
    }

    // google DFP
    private void initDfpInterstitial() {
        // There is no existing-instance check, so each DFP preload builds a fresh ad on the main
        // activity; without a main activity the previous instance, if any, stays in place.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity != null) {
            dfpInterstitialAd = new PublisherInterstitialAd(activity);
            dfpInterstitialAd.setAdListener(getGoogleAdsListener());
            dfpInterstitialAd.setAdUnitId(getAdUnitId());
        }
    }
    private void initAdmobInterstitial() {
        // Without a main activity the ad stays null, and admobInterstitialPreload then makes no
        // request and raises no count or callback beyond this log line.
        if(admobInterstitialAd == null) {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if(activity != null) {
                admobInterstitialAd = new InterstitialAd(activity);
                admobInterstitialAd.setAdListener(getGoogleAdsListener());
                admobInterstitialAd.setAdUnitId(getAdUnitId());
            }else{
                TLog.e(TAG, "Admob Interstitial initiation needs an activity passed in!!!");
            }
        }
    }
    /**
     * The earlier instance is detached before it is destroyed, so its callbacks are no longer
     * wired to this unit's listener.
     */
    private void initMopubInterstitial(){
        if(moPubInterstitial != null){
            moPubInterstitial.setInterstitialAdListener(null);
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }

        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity != null) {
            moPubInterstitial = new MoPubInterstitial(activity, getAdUnitId());
            moPubInterstitial.setInterstitialAdListener(mopubAdsListener);
        }
    }

    /**
     * Unlike the Admob, DFP, FAN and AppLovin paths, this one leaves mLoadingCount unchanged.
     */
    private void mopubInterstitialPreload(){

        initMopubInterstitial();
        if(moPubInterstitial != null){
            moPubInterstitial.load();
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        }
    }

    /**
     * Each call creates a new delegate bound to this unit's placement id and passes it, with the
     * main activity and the shared game id, to UnityDelegateUtil; without a main activity nothing
     * happens.
     */
    private void initUnityAds(){
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity != null){
            UnityAdapterDelegate delegate = new UnityInterstitialDelegate();
            UnityDelegateUtil.initializeUnityAds(delegate, activity, UnityDelegateUtil.getGameId());
        }
    }

    private void admobInterstitialPreload() {
        initAdmobInterstitial();
        if (admobInterstitialAd != null) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            try {

                mLoadingCount++;
                admobInterstitialAd.loadAd(adRequest);
                AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
            }
            catch (Exception e) {
                // A synchronous load exception is reported to the app as no-fill. No callback
                // follows, so the request is no longer counted as loading.
                mLoadingCount--;
                if (mAdsListener != null)
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    private void dfpInterstitialPreload() {

        initDfpInterstitial();
        if (dfpInterstitialAd != null) {

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // Every DFP request carries the custom targeting key openInStore with value _yes, and
            // events that the creative sends come back through onAppEvent.
            builder.addCustomTargeting("openInStore", "_yes");
            dfpInterstitialAd.setAppEventListener(this);
            PublisherAdRequest adRequest = builder.build();

            try {
                mLoadingCount++;
                dfpInterstitialAd.loadAd(adRequest);
                AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
            } catch (Exception e) {
                mLoadingCount--;
                if (mAdsListener != null)
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    private void admobNativeInterstitialPreload() {

        // Uses the application context; the ad object arrives through the unified-native callback,
        // while load success and failure arrive through the AdListener below. This path leaves
        // mLoadingCount unchanged.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous native ad is destroyed before it is replaced, and the new one is
                // registered with AdmobNativeBridge in a bean holding the unit id, this instance
                // and the ad.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }
                admobNativeAd = unifiedNativeAd;

                AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean(getAdUnitId(), SingleInterstitial.this, admobNativeAd));
            }
        });

        // Video creatives in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        // Only failure, click and load change state here; close, impression and opened just call
        // super, because display events are handled by onAdmobNativeAdsImpression and
        // onAdmobNatvieAdsClose.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                dealWithAdFailed(""+errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                dealWithAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dealWithAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    /**
     * The timeout timer is started inside the posted task, so it begins only when the UI thread
     * actually calls show.
     */
    private boolean dfpInterstitialShow() {
        boolean shown = false;
        if(mContext != null) {
            if (dfpInterstitialAd != null && isLoaded()) {

                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createShowVideoTimeoutTimer();
                        dfpInterstitialAd.show();
                    }
                });
                shown = true;
            }
        }

        return shown;
    }

    private boolean admobInterstitialShow() {
        boolean shown = false;
        if(mContext != null) {
            if (admobInterstitialAd != null && isLoaded()) {

                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createShowVideoTimeoutTimer();
                        admobInterstitialAd.show();
                    }
                });

                shown = true;
            }
        }

        return shown;
    }

    /**
     * MoPub needs both bLoaded and the SDK's own isReady, so the flag alone does not trigger a
     * show.
     */
    private boolean mopubInterstitialShow() {

        boolean shown = false;
        if(mContext != null) {
            if (moPubInterstitial != null && isLoaded()) {

                if (moPubInterstitial.isReady()) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createShowVideoTimeoutTimer();
                            moPubInterstitial.show();
                        }
                    });
                    shown = true;
                }
            }
        }

        return shown;
    }

    /**
     * Unity skips bLoaded and mContext, asks the SDK directly and shows on the top activity; no
     * show timeout is started, so a missing start callback is never reported as a failed open.
     */
    private boolean unityInterstitialShow(){

        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (UnityAds.isReady(getAdUnitId()) && activity != null) {

            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    UnityAds.show(activity, getAdUnitId());
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The native interstitial is shown by launching AdmobNativeInterstitialActivity on the top
     * activity with the unit id in the UNIT_ID extra; no show timeout is started here.
     */
    private boolean admobNativeInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        boolean success = false;
        if (activity != null) {
            if (isLoaded()) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                        intent.putExtra("UNIT_ID", getAdUnitId());
                        activity.startActivity(intent);
                    }
                });

                success = true;
            }
        }
        return success;
    }

    /**
     * For Admob and DFP, onAdLeftApplication is the event counted as a click.
     */
    private AdListener getGoogleAdsListener() {

        if (googleAdsListener == null) {

            googleAdsListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    dealWithAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    dealWithAdFailed(""+errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    dealWithAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    dealWithAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    dealWithAdLoaded();
                }
            };
        }

        return googleAdsListener;
    }

    private void initFanInterstitial(){
        // A new FAN ad is created on every preload, after the previous one is destroyed. The
        // cached listener is reattached to it.
        if(fanInterstitialAd != null) {
            fanInterstitialAd.setAdListener(null);
            fanInterstitialAd.destroy();
        }
        fanInterstitialAd = new com.facebook.ads.InterstitialAd(mContext, getAdUnitId());
        fanInterstitialAd.setAdListener(getFanAdListener());
    }

    /**
     * A fresh FAN ad is built before each load, so a failed or expired ad is never reloaded in
     * place.
     */
    private void fanInterstitialPreload() {
        initFanInterstitial();
        if (fanInterstitialAd != null) {

            try {

                mLoadingCount++;
                fanInterstitialAd.loadAd();
                AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
            }
            catch (Exception e) {
                mLoadingCount--;
                if (mAdsListener != null)
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * An expired FAN ad is not shown: bLoaded is cleared so the following preload is not refused
     * as already loaded, a new request is made and false is returned.
     */
    private boolean fanInterstitialShow() {

        if(mContext != null){

            if (fanInterstitialAd != null && isLoaded()) {

                if(!isAdExpired()) {

                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            createShowVideoTimeoutTimer();
                            fanInterstitialAd.show();
                        }
                    });

                    return true;
                }else{
                    bLoaded = false;
                    preload("initiate??");
                }
            }
        }
        return false;
    }
    private InterstitialAdListener getFanAdListener() {

        if (fanAdListener == null) {

            // onInterstitialDisplayed marks the ad opened; impression logging does nothing.
            fanAdListener = new InterstitialAdListener() {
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
                public void onInterstitialDisplayed(Ad ad) {
                    dealWithAdOpened();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    dealWithAdClosed();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
        }

        return fanAdListener;
    }

    /**
     * Only a DFP app event named click acts: it opens the store with the event info and logs a
     * click. Empty or other names are ignored.
     */
    @Override
    public void onAppEvent(String name, String info) {
        if (!TextUtils.isEmpty(name) && name.equals("click")){
            AdsTools.openAppStore(mContext, info);
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }
    }

    /**
     * Every failure, whatever the vendor error, reaches the app as NETWORK_NO_FILL, while the
     * inner listener gets the raw error text; the unit then hands itself to
     * AdsManager.cacheToQueue with the container size.
     */
    private void dealWithAdFailed(String error){
        resetAdVaildCounter();
        TLog.i(TAG, "Ad_"+(getIndex()+1)+" Failed, ==> Case: [failed from "+mRequestCase+"], , Ad Unit id = "+ getAdUnitId()+"\n" +"error = " +error + ", priority = "+(getIndex()+1));

        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
        }

        if (mkInnerInterstitialListener != null)
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(this, error);
        mLoadingCount--;
        cache2Queue();
    }
    /**
     * At most one 6 s timer runs per show. If dealWithAdOpened or dealWithAdClosed does not cancel
     * it first, the task clears bLoaded so preload is not refused as loaded, requests a new ad and
     * reports onInterstitialAdOpenedFailed. The mask over the top activity is shown on every call
     * and is closed by cancelShowVideoTimeoutTimer.
     */
    private void createShowVideoTimeoutTimer(){

        if(mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer thread; cancelling first also posts the mask close.
                    cancelShowVideoTimeoutTimer();
                    bLoaded = false;
                    preload("show time out");
                    TLog.d(TAG, AdUnitEntry.getVendorKey(getVendor())+" Ad_"+(getIndex()+1) + " showing-time-out error occured,ad unit id = "+getAdUnitId());
                    AdsMsg.sendAdsEvent("ads_show_failed", getAdUnitId());

                    if(mkInnerInterstitialListener != null) {
                        mkInnerInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
                    }
                }
            }, mAdsShowTimeout);
        }

        if(mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (activity != null)
                        LockMask.getInstance().showMask(activity, -1000, 0x99);
                }
            });
        }
    }
    /**
     * The mask close is posted whenever a context is still set, even if no timer was running.
     */
    private void cancelShowVideoTimeoutTimer(){
        if(mShowVideoTimeoutTimer != null){
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }

        if(mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LockMask.getInstance().closeMask();
                }
            });
        }
    }
    /**
     * Passes the number of units sharing this container along with this unit.
     */
    private void cache2Queue(){
        AdsManager.getInstance().cacheToQueue(mInterstitialContainer.size(), this);
    }

    /**
     * Cancels any pending reload because an ad is now ready. An Admob load raised the count from 0
     * to 1 and this returns it to 0; from now on isLoaded refuses requests until a close or a
     * timeout clears bLoaded.
     */
    private void dealWithAdLoaded(){
        TLog.i(TAG, "Ad_"+(getIndex()+1)+" Loaded. ==> Case: [loaded from "+mRequestCase+"], priority = "+(getIndex()+1) + ", Ad Unit id = "+ getAdUnitId());
        bLoaded = true;
        updateAdValidCounter();

        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
        }
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

        cancelReloadTimer();
        mLoadingCount--;
    }

    private void dealWithAdClicked(){
        TLog.i(TAG, "Ad_"+(getIndex()+1)+" Clicked. priority = "+(getIndex()+1) + ", Ad Unit id = "+ getAdUnitId());
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }
    /**
     * Once bShowing is set, newRequestWillCanceled refuses requests until the close; cancelling
     * the show timeout here keeps it from reporting a failed open.
     */
    private void dealWithAdOpened() {
        TLog.i(TAG, "Ad_"+(getIndex()+1)+" Opened. priority = "+(getIndex()+1) + ", Ad Unit id= "+ getAdUnitId());

        bShowing = true;
        if (mkInnerInterstitialListener != null)
            mkInnerInterstitialListener.onInterstitialAdOpened(this);
        if (mAdsListener != null) {
            mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
        }

        Bundle bundle = new Bundle();
        bundle.putString("is_new_creative", "1");

        AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), bundle);
        cancelShowVideoTimeoutTimer();
    }
    /**
     * A unit paused while its ad was up becomes active again on close. State is cleared at once,
     * but both listeners are called 300 ms later on the main looper, when isShowing already
     * returns false. No reload starts here.
     */
    private void dealWithAdClosed(){

        if(!isActive()){
            bActive = true;
        }

        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Dismissed. priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if(mkInnerInterstitialListener != null) {
                    mkInnerInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                }

                if(mAdsListener != null) {
                    mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                }
            }
        }, 300);

        cancelShowVideoTimeoutTimer();
    }

    /**
     * An impression reported through the native path counts as the ad opening.
     */
    @Override
    public void onAdmobNativeAdsImpression(String key) {
        dealWithAdOpened();
    }

    /**
     * Besides the shared close handling, the bean registered at load is removed from
     * AdmobNativeBridge under the given key.
     */
    @Override
    public void onAdmobNatvieAdsClose(String key) {
        dealWithAdClosed();
        AdmobNativeBridge.getInstance().removeNativeBean(key);
    }

    /**
     * The AppLovin instance comes from initApplovinInterstitial and is counted in mLoadingCount
     * like the Admob, DFP and FAN loads.
     */
    private void appLovinInterstitialPreload(){
        initApplovinInterstitial();
        mLoadingCount++;
        appLovinInterstitialAd.load();
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    private void initApplovinInterstitial(){
        // Like Admob, the AppLovin instance is created once and reused for later loads.
        if(appLovinInterstitialAd == null) {
            appLovinInterstitialAd = new AppLovinInterstitial(mContext, getAdUnitId());
            appLovinInterstitialAd.setListener(new AppLovinInterstitial.Listener() {
                @Override
                public void onAdLoaded() {
                    dealWithAdLoaded();
                }

                @Override
                public void onAdLoadFailed(int errorCode) {
                    dealWithAdFailed(""+errorCode);
                }

                @Override
                public void onAdDisplayed() {
                    dealWithAdOpened();
                }

                @Override
                public void onAdClicked() {
                    dealWithAdClicked();
                }

                @Override
                public void onAdHidden() {
                    dealWithAdClosed();
                }
            });
        }
    }

    /**
     * Like DFP, Admob, MoPub and FAN, an AppLovin show starts the show timeout inside the posted
     * task.
     */
    private boolean applovinInterstitialShow(){
        if (mContext != null && appLovinInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    appLovinInterstitialAd.show();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Maps each of MoPub's five interstitial callbacks onto one shared handler; one instance is
     * created with the unit and attached to every rebuilt MoPubInterstitial.
     */
    private class MopubAdsListener implements MoPubInterstitial.InterstitialAdListener{

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            dealWithAdLoaded();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            dealWithAdFailed(errorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            dealWithAdOpened();
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            dealWithAdClicked();
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            dealWithAdClosed();
        }
    }

    /**
     * The SingleInterstitial, and with it the reload handler, is created in the Builder
     * constructor; each setter writes straight into that instance, and build returns it, so
     * repeated build calls give the same object.
     */
    public static class Builder {
        private SingleInterstitial P;

        public Builder(Context context) {
            P = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener listener) {
            P.setAdsListener(listener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener listener) {
            P.setMkInnerInterstitialListener(listener);
            return this;
        }

        public Builder setAdVendor(int vendor) {
            P.setAdVendor(vendor);
            return this;
        }

        public Builder setAdID(String id) {
            P.setAdUnitID(id);
            return this;
        }

        public Builder setIndex(int i) {
            P.setIndex(i);
            return this;
        }

        public Builder setContainer(List<SingleInterstitial> container) {
            P.setInterstitialContainer(container);
            return this;
        }

        public SingleInterstitial build() {
            return P;
        }
    }

    /**
     * Maps ready to loaded, start to opened, finish to closed whatever the finish state, and click
     * to clicked. Errors and placement state changes do nothing, so a Unity failure never reaches
     * dealWithAdFailed or cache2Queue.
     */
    private class UnityInterstitialDelegate implements UnityAdapterDelegate {

        @Override
        public String getPlacementId() {
            return getAdUnitId();
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            dealWithAdLoaded();
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            dealWithAdOpened();
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            dealWithAdClosed();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }

        @Override
        public void onUnityAdsClick(String placementId) {
            dealWithAdClicked();
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }
    }
}
