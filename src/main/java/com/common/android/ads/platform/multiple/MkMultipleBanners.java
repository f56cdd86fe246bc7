/*
 * Rotates several banner ad units inside one shared parent view, placed by default at the bottom
 * of the top activity's content view. preload builds one SingleBanner per configured ad unit and
 * starts their loads one second apart through a main-thread handler. show attaches the parent,
 * resumes the banners and starts a chain of one-shot timers. Each tick posts MSG_TURN_TIMER, whose
 * handler brings a ready banner to the top, removes and reloads the previous one, and schedules
 * the next tick. A click sets a pending flag, so a fresh ad is shown on resume or on the next
 * load, while mContainer, mLastBannerIndex and mTimeCounter are shared by the handler, the timer
 * thread and the lifecycle callbacks.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rotates several banner ad units inside one view: as soon as an ad is loaded it is shown at the top,
 * and the shown ad is turned to the next loaded one at each refresh interval.
 * A clicked ad is removed and another one is shown once the app is resumed.
 */
public class MkMultipleBanners extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback, MkInnerBannerListener {
    /**
     * Seconds between turns when no remote config supplies one; it is multiplied by 1000 wherever
     * a delay or reload interval in milliseconds is needed.
     */
    private static final int TURN_INTERVAL = 10;//10s

    // handler message codes
    private static final int MSG_TURN_TIMER = 60002;
    /**
     * Put in msg.obj of each turn message and passed on to showAdAtTop, which does not read it.
     */
    private static final int MSG_TURN_TIMER_ARG = 60003;
    /**
     * Starts the initial load of the SingleBanner carried in msg.obj.
     */
    private static final int MSG_INIT_PRELOAD = 60005;
    
    /**
     * Set by getInstance and cleared by destory, so the first getInstance after destory builds a
     * fresh object with empty state.
     */
    private static MkMultipleBanners instance;
    private AdViewParent mAdviewsParent;

    /**
     * Banners in ad-unit order; each banner's index equals its position here, and the same list is
     * handed to every banner through the builder.
     */
    private List<SingleBanner> mContainer = new ArrayList<SingleBanner>();
    private Handler mHandler;
    private Timer mCheckTurnTimer; // turns the shown banner to the next one
    /**
     * Seconds of turns so far, raised by mTurnInterval on each tick; zero means no tick has fired
     * since creation or the last interruptRequests, which makes startCheckTurns do a first show.
     */
    private long mTimeCounter = 0;
    private int mTurnInterval = TURN_INTERVAL;
    /**
     * Index of the banner last shown at top; -1 until one is shown, and again when showAdRightNow
     * finds nothing loaded.
     */
    private int mLastBannerIndex = -1;
    /**
     * Set when startCheckTurns finds the parent empty and so schedules no timer; handleAutoShow
     * uses it to retry.
     */
    private boolean needAutoShow = false;
    /**
     * Ensures the ad units are read and the banners built only on the first preload.
     */
    private boolean bInited = false;
    private static String TAG = "BannerLog";

    /**
     * True from a click until a replacement ad is shown, or until a resume that happens while ads
     * are interrupted; while set, getNextBanner offers no fallback banner.
     */
    private boolean bResumedAfterClicked = false;
    /**
     * Counts handled initial preload messages; the queue timer starts when it equals the number of
     * banners. Nothing resets it, so repeated preload calls push it past that number and do not
     * start the queue timer again.
     */
    private int mInitPreloadFinishedCounter = 0;
    
    /**
     * initBanner creates the parent view and the main-thread handler; the registration lets
     * BaseBanner report activity pause and resume here.
     */
    protected MkMultipleBanners() {
        initBanner();

        setBannerViewLifecycleCallback(this);
    }

    protected MkMultipleBanners(Context context) {
        super(context);
        initBanner();
        
        setBannerViewLifecycleCallback(this);
    }

    /**
     * Double-checked lock, so concurrent first calls create only one instance.
     */
    public static MkMultipleBanners getInstance() {
        if (instance == null) {
            synchronized (MkMultipleBanners.class) {
                if (instance == null)
                    instance = new MkMultipleBanners();
            }
        }
        return instance;
    }

    /**
     * Unlike the other getInstance, this one takes no lock, and the context reaches the BaseBanner
     * constructor only on the call that creates the instance.
     */
    @Deprecated
    public static MkMultipleBanners getInstance(Context context){
        if (instance == null) {
            instance = new MkMultipleBanners(context);
        }
        
        return instance;
    }
    
    /**
     * Sizes the parent from the device: 320x50 dp on phones, or the tablet size from AdsTools,
     * converted to pixels. Only the height is used, because the width is MATCH_PARENT. The parent
     * stays GONE until show attaches it. If the tablet size is null it returns early, leaving
     * mAdviewsParent null, so show and startCheckTurns do nothing.
     */
    private void creatAdsViewParent() {
        float heightPixels = 0;
        float widthPixels = 0;
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if (AdsTools.isTablet(context)) {
            int[] wh = AdsTools.getAdjustBannerSize4Tablet(context);
            if (wh == null) {
                TLog.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }

            widthPixels = wh[0];
            heightPixels = wh[1];
        } else {
            widthPixels = 320;
            heightPixels = 50;
        }

        widthPixels = AdsTools.convertDpToPixel(widthPixels);
        heightPixels = AdsTools.convertDpToPixel(heightPixels);

        mAdviewsParent = new AdViewParent(context);
        this.adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) heightPixels, Gravity.CENTER | Gravity.BOTTOM);
        mAdviewsParent.setLayoutParams(adViewLayoutParams);
        mAdviewsParent.setBackgroundColor(Color.BLACK);
        mAdviewsParent.setVisibility(View.GONE);
    }

    private int getAdsCount() {
        return mContainer.size();
    }
    
    private void initBannerIds() {
        String[] adUnits = null;
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String adUnitId = null;

        // Test mode reads a single test ad unit and leaves mTurnInterval unchanged, which is 10
        // seconds on a fresh instance.
        if (AdsTools.isTestAds(context)) {
            adUnitId = AdsTools.getTestAdsInfo(context, "TestAds_Banner");
        } else {
            int adsSize = getAdsCount();
            String padMetaKey = "Pad Banner";
            String phoneMetaKey = "Phone Banner";
            AdsRemoteConfig adsConfig = AdsManager.getInstance().getRemoteConfig();

            // metadata in AndroidManifest is the fallback when there is no remote config
            if (adsConfig != null) {
                if(AdsTools.isTablet(context))
                    adUnitId = adsConfig.getPadBannerIds();
                else
                    adUnitId = adsConfig.getPhoneBannerIds();
            } else {
                if(AdsTools.isTablet(context))
                   adUnitId = AdsTools.getMetaData(context, padMetaKey);
                else
                   adUnitId = AdsTools.getMetaData(context, phoneMetaKey);
            }

            // The refresh timer comes only from remote config; with manifest metadata the
            // 10-second default stays. Example: a config value of 30 gives turns every 30 s and a
            // reload interval of 30000 ms for each banner.
            mTurnInterval = adsConfig != null ? adsConfig.getBannerRefreshTimer() : TURN_INTERVAL;
        }

        if (adUnitId != null) {
            // The ids are a comma-separated list. Blank entries are skipped, and setIndex gets the
            // position in mContainer, so "a, ,b" yields banners with indexes 0 and 1.
            adUnits = adUnitId.split(",");
        }

        if (adUnits != null) {
            for (int i = 0; i < adUnits.length; i++) {
                String fullId = adUnits[i].trim();
                TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + fullId);
                if (!TextUtils.isEmpty(fullId)) {
                    AdUnitEntry entry = new AdUnitEntry(fullId);
                    // This object is passed as manager and inner listener, so load and click
                    // events of every banner come back to the onBannerAd methods below.
                    SingleBanner banner = new SingleBanner.Builder(context)
                    .setManager(this)
                    .setMkInnerBannerListener(this)
                    .setAdListener(adsListener)
                    .setAdVendor(entry.getVendor())
                    .setAdUnitId(entry.getAdUnitId())
                    .setContainer(mContainer)
                    .setAdViewParent(mAdviewsParent)
                    .setReloadInterval(mTurnInterval * 1000)
                    .setIndex(mContainer.size())
                    .build();
                
                    if (mContainer != null && !mContainer.contains(banner)) {
                        mContainer.add(banner);
                    }
                }
            }
        }
    }

    /**
     * Stores the listener and hands it to banners already built; banners built later receive it
     * through adsListener in initBannerIds.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        
        if (mContainer != null && !mContainer.isEmpty()) {
            for(SingleBanner banner : mContainer){
                banner.setAdsListener(adsListener);
            }
        }
    }

    @Override
    protected void initBanner() {
        if (mAdviewsParent == null) {
            creatAdsViewParent();
        }

        initHandler();
    }

    /**
     * True as soon as one banner is loaded and not expired; otherwise the result of
     * BaseBanner.isLoad.
     */
    @Override
    public boolean isLoad() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                if (banner.isLoad() && !banner.isAdExpired()) {
                    return true;
                }
            }
        }
        
        return super.isLoad();
    }
    
    @Override
    public void preload() {
        if(!bInited) {
            initBannerIds();
            bInited = true;
        }

        // Loads start one second apart on the main thread: with three banners, at 0, 1000 and 2000
        // ms. The handler used here was created by initBanner in the constructor.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContainer != null && !mContainer.isEmpty()) {
                    for (int i = 0; i < mContainer.size(); i++) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = mContainer.get(i);
                        msg.what = MSG_INIT_PRELOAD;
                        mHandler.sendMessageDelayed(msg, i * 1000);
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. A detached parent is added to the top activity's content view (kept
     * in adViewContainer), then inactive banners are resumed and turns start. If no container is
     * found, nothing is shown and no expanded callback fires. An attached parent is made visible
     * again, and turns start only when no timer is pending.
     */
    @Override
    public synchronized void show() {

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isDebug) {
                    TLog.i(TAG, "JavaLog show Banner Ads.");
                }

                if (mAdviewsParent != null && mAdviewsParent.getParent() == null) {
                    mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    mAdviewsParent.setVisibility(View.VISIBLE);
                    mAdviewsParent.setRemoved(false);
                    if(adViewContainer == null){
                        Activity activity = CustomActivityManager.getInstance().getTopActivity();
                        if (activity != null) {
                            adViewContainer = (ViewGroup) activity.findViewById(android.R.id.content);
                        }
                    }
                    
                    if (adViewContainer != null) {

                        adViewContainer.addView(mAdviewsParent);
                        
                        for(SingleBanner banner : mContainer){
                            if(!banner.isActive()){
                                banner.resume();
                            }
                        }

                        startCheckTurns();

                        if (adsListener != null) {
                            adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                        }
                    }
                } else if (mAdviewsParent != null) {
                    mAdviewsParent.setVisibility(View.VISIBLE);
                    mAdviewsParent.setRemoved(false);

                    if (adsListener != null) {
                        adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                    }
                    
                    if(mCheckTurnTimer == null){
                        startCheckTurns();
                    }
                    
                    for(SingleBanner banner : mContainer){
                        if(!banner.isActive()){
                            banner.resume();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void destory() {
        // Ticks post through mHandler, so the timer is cancelled before the handler is cleared and
        // nulled below.
        cancelTurnsTimer();
        
        remove();

        if (mContainer != null && !mContainer.isEmpty()) {
            for(SingleBanner banner : mContainer){
                banner.destory();
            }
            mContainer.clear();
        }

        // Drops pending preload and turn messages so none of them run against the cleared list.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        instance = null;
    }

    /**
     * Does nothing while the parent is detached. Otherwise, on the UI thread, it stops turns,
     * pauses each banner, detaches and hides the parent, marks it removed and reports the
     * collapse.
     */
    @Override
    public void remove() {

        if (isDebug) {
            TLog.i(TAG, "JavaLog remove Banner Ads.");
        }

        synchronized (this) {
            if (mAdviewsParent == null || mAdviewsParent.getParent() == null) {
                return;
            }

            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelTurnsTimer();
                    for(SingleBanner banner : mContainer){
                        banner.pause();
                    }

                    adViewContainer.removeView(mAdviewsParent);
                    mAdviewsParent.setVisibility(View.GONE);
                    mAdviewsParent.setRemoved(true);

                    if (adsListener != null) {
                        adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                    }
                }
            });
        }
    }

    /**
     * The caller's params are kept for later show calls, but the width is forced to MATCH_PARENT,
     * so only height, gravity and margins take effect.
     */
    @Override
    public void setLayout(final FrameLayout.LayoutParams layout) {

        if (layout != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adViewLayoutParams = layout;
                    adViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View getAdView() {
        return mAdviewsParent;
    }

    @Override
    public void recoveryRequests() {
        // Lets each banner resume its own requests before the rotation is restarted below.
        if (mContainer != null && !mContainer.isEmpty()) {
            for(SingleBanner banner : mContainer){
                 banner.recoveryRequests();
            }
        }

        // While the banners are on screen, the resume held back during the interruption is made
        // up and the turns stopped by interruptRequests start again.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdviewsParent != null && mAdviewsParent.getParent() != null) {
                    for(SingleBanner banner : mContainer){
                        if(!banner.isActive()){
                            banner.resume();
                        }
                    }
                    startCheckTurns();
                }
            }
        });
    }

    /**
     * Stops each banner's requests and the turns; resetting mTimeCounter to 0 makes the next
     * startCheckTurns run as a first show.
     */
    @Override
    public void interruptRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for(SingleBanner banner : mContainer){
                banner.interruptRequests();
            }
         }
        
        cancelTurnsTimer();
        mTimeCounter = 0;
    }
    
    private void initHandler() {
        if(mHandler == null) {
            // Bound to the main looper, so turns and initial preloads run on the UI thread even
            // though ticks fire on the Timer's own thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                    case MSG_TURN_TIMER:
                        int count = (Integer)msg.obj;
                        showAdAtTop(count);
                        // Each tick is one-shot, so scheduling the next one here keeps the
                        // rotation going.
                        startCheckTurns();
                        break;
                        
                    case MSG_INIT_PRELOAD:
                        if(msg.obj instanceof SingleBanner) {
                            SingleBanner singleBanner = (SingleBanner) msg.obj;
                            singleBanner.preload("initiate");
                            mInitPreloadFinishedCounter++;
                            // The last of the staggered initial loads has been started, so the
                            // banner queue timer can begin.
                            if(mContainer != null && mInitPreloadFinishedCounter == mContainer.size()) {
                                TLog.d(TAG, "Start Banner queue timer");
                                AdsManager.getInstance().startQueueTimer(AdType.AdTypeBannerAds);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            };
        }
    }

    /**
     * While no banner has been shown (mLastBannerIndex is -1), getNextBanner returns null and
     * nothing changes; startCheckTurns handles that first show.
     */
    private void showAdAtTop(int time) {
        synchronized (mContainer) {
            if (mContainer != null && !mContainer.isEmpty()) {
                // Example: banner 0 was shown last and is no longer loaded, and banner 1 is the
                // first loaded, unexpired, active one; then banner 0 is removed and reloaded,
                // banner 1 is shown, and mLastBannerIndex becomes 1.
                SingleBanner nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive()) {
                    if(mLastBannerIndex > -1) {
                        SingleBanner lastBanner = mContainer.get(mLastBannerIndex);
                        // Remove and reload it
                        if(lastBanner != null && nextBanner.getIndex() != lastBanner.getIndex()) {
                            lastBanner.removeFromParentAndReload("ads_showed_15s");
                        }
                    }
                    
                    // Show the new one
                    nextBanner.showAtTop();
                    mLastBannerIndex = nextBanner.getIndex();
                    
                    // Handle the expired ads
                    handleExpiredAds();
                }
            }
        }
    }

    /**
     * Returns the first loaded, unexpired and active banner; if there is none and no click is pending,
     * the banner at the given index.
     */
    private SingleBanner getNextBanner(int nextIndex) {
        // A negative index means nothing has been shown yet, so no banner is picked.
        if(nextIndex < 0) {
            return null;
        }

        if (mContainer != null && !mContainer.isEmpty()) {
            // The scan starts at index 0 each time, so lower indexes win among ready banners.
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null && banner.isLoad() && !banner.isAdExpired()) {
                    if (banner.isActive()) {
                        return banner;
                    }
                }
            }

            // Example: mLastBannerIndex is 2, nothing is ready and no click is pending; banner 2
            // comes back and showAdAtTop shows it again without removing it, because the indexes
            // match. With a click pending the result is null, and nothing is shown until a ready
            // banner appears.
            if(!bResumedAfterClicked) {
                return mContainer.get(nextIndex);
            }
            
        }

        return null;
    }
    
    /**
     * Only loaded, expired and active banners are reset and reloaded; inactive ones are left as
     * they are.
     */
    private void handleExpiredAds() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null && banner.isLoad() && banner.isAdExpired()) {
                    if (banner.isActive()) {
                        banner.resetLoadedStatus();
                        banner.preload("Expired");
                    }
                }
            }
        }
    }
    
    /**
     * Locked on this, like resetTurnsTimer, so cancelling and rescheduling don't interleave; purge
     * and cancel discard the pending tick.
     */
    private synchronized void cancelTurnsTimer(){
        if (mCheckTurnTimer != null) {
            mCheckTurnTimer.purge();
            mCheckTurnTimer.cancel();
            mCheckTurnTimer = null;
        }
    }

    /**
     * Force the ad to be shown right now
     */
    private void showAdRightNow() {
        // Cancelled first so a pending tick can't turn the ad straight after this forced change.
        cancelTurnsTimer();

        synchronized (mContainer) {
            if (mContainer != null && !mContainer.isEmpty()) {
                boolean allAdsNotLoad = true;
                for(SingleBanner banner : mContainer){
                    if(banner.isLoad() && !banner.isAdExpired()){
                        allAdsNotLoad = false;
                        break;
                    }
                }
                
                // With nothing loaded and unexpired, index -1 makes getNextBanner return null. The
                // startCheckTurns call at the end then shows the first loaded active banner, if
                // there is one, since that check ignores expiry.
                if(allAdsNotLoad){
                    mLastBannerIndex = -1;
                }
                
                SingleBanner nextBanner = getNextBanner(mLastBannerIndex);
                if (nextBanner != null && nextBanner.isActive()) {
                    if(mLastBannerIndex > -1) {
                        SingleBanner lastBanner = mContainer.get(mLastBannerIndex);
                        // Remove and reload it
                        if(lastBanner != null && nextBanner.getIndex() != lastBanner.getIndex()) {
                            lastBanner.removeFromParentAndReload("ads_clicked");
                        }
                    }
                    
                    // Show the new one
                    nextBanner.showAtTop();
                    mLastBannerIndex = nextBanner.getIndex();
                    
                    // Handle the expired ads
                    handleExpiredAds();
                }
            }
        }

        startCheckTurns();
    }

    /**
     * One-shot timer with a delay in milliseconds. Its tick runs on the Timer thread, adds
     * mTurnInterval seconds to mTimeCounter and posts a turn message. Example: with an interval of
     * 10 it fires after 10000 ms, and mTimeCounter goes 10, then 20 on the next tick.
     */
    protected synchronized void resetTurnsTimer(int defalut_next_interval) {
        cancelTurnsTimer();
        mCheckTurnTimer = new Timer();
        mCheckTurnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCounter += mTurnInterval;
                Message msg = Message.obtain();
                msg.what = MSG_TURN_TIMER;
                msg.obj = MSG_TURN_TIMER_ARG;
                mHandler.sendMessage(msg);
            }
        }, defalut_next_interval);
    }

    private void startCheckTurns() {
        // Without a handler no tick could be delivered, and without the parent nothing could be
        // shown.
        if(mHandler == null || mAdviewsParent == null) {
            return;
        }
        
        // This branch also runs while mLastBannerIndex is -1, for example after showAdRightNow
        // found nothing. It picks the first loaded active banner, even an expired one.
        if (mTimeCounter == 0 || mLastBannerIndex < 0) { // the very first time load and show first ad
            if (mContainer != null && !mContainer.isEmpty()) {
                for (int i = 0; i < mContainer.size(); i++) {
                    SingleBanner banner = mContainer.get(i);
                    if (banner != null && banner.isLoad() && banner.isActive()) {
                        if(mTimeCounter == 0){
                            TLog.d(TAG, "First shown: ad's index = " + (banner.getIndex() + 1));
                        }
                        banner.showAtTop();
                        mLastBannerIndex = banner.getIndex();
                        break;
                    }
                }
            }
        }

        // An empty parent has nothing to turn, so no timer is scheduled and needAutoShow records
        // that a retry is wanted.
        if (mAdviewsParent.getChildCount() == 0) {
            needAutoShow = true;
        } else {
            resetTurnsTimer(mTurnInterval * 1000);
        }
    }
    
    /**
     * Retries startCheckTurns once after it found the parent empty; otherwise does nothing.
     */
    public synchronized void handleAutoShow() {
        if (needAutoShow) {
            needAutoShow = false;
            startCheckTurns();
        }
    }
     
    /**
     * A banner counts when it is loaded, even if expired, unlike in isLoad and getNextBanner.
     */
    private boolean hasAvailableAds(){
        for(SingleBanner banner : mContainer){
            if(banner.isLoad()){
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public void onBannerViewPause(Activity activity) {
        if(mContainer != null && !mContainer.isEmpty()){
            for(SingleBanner banner : mContainer){
                banner.pause();
            }
        }
    }


    /**
     * Resumes all banners and, right after a click, shows a loaded ad at once.
     */
    @Override
    public synchronized void onBannerViewResume(Activity activity) {

        // The pending click is dropped and banners are not resumed here; recoveryRequests resumes
        // them later.
        if(AdsManager.getInstance().isAdsInterrupted()) { // ADS are interrupted temporary, prevent to show or load ADS.
            bResumedAfterClicked = false;
            return;
        }

        if(mContainer != null && !mContainer.isEmpty()){
            for(SingleBanner banner : mContainer){
                 banner.resume();
            }

            // If nothing is loaded yet the flag stays set, and onBannerAdLoaded shows a
            // replacement when an active banner finishes loading.
            if (hasAvailableAds() && bResumedAfterClicked) {// since just back from clicking, show the ad right now
                showAdRightNow();

                bResumedAfterClicked = false;
            }
        }
    }

    @Override
    public void onBannerViewDestory(Activity activity) {
    }

    /**
     * Acts only while a click is pending; otherwise a new load waits for the next tick or first
     * show.
     */
    @Override
    public void onBannerAdLoaded(SingleBanner singleBanner) {
        if(bResumedAfterClicked && singleBanner.isActive()) { // Just came back from a click
            showAdRightNow();
            bResumedAfterClicked = false;
        }
    }

    @Override
    public void onBannerAdFailedToLoad(SingleBanner singleBanner, String reason) {
    }

    @Override
    public void onBannerAdOpened(SingleBanner singleBanner) {
    }

    @Override
    public void onBannerAdLeftApplication(SingleBanner singleBanner) {
    }

    @Override
    public void onBannerAdClosed(SingleBanner singleBanner) {
    }

    @Override
    public void onBannerAdClicked(SingleBanner singleBanner) {
        // The clicked banner loses its loaded status, so getNextBanner and startCheckTurns skip it
        // until it loads again, and its view leaves the parent at once.
        if(singleBanner != null) {
            singleBanner.resetLoadedStatus(); // reset the loaded status
            singleBanner.removeFromParent(); // clicked ads need be removed from parent view
            bResumedAfterClicked = true; // show another ad as soon as possible
        }
    }
}
