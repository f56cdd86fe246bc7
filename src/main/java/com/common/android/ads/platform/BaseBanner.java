/*
 * Base class for banner ads: subclasses build the view, request it, show it and remove it, while
 * this class holds the shared layout, container, debug flag and listener. The debug flag is copied
 * from AdsManager when the banner is built, so AdsManager.setup must run before any banner is
 * constructed. A lifecycle callback can tie the banner to the pause, resume and destroy of the
 * app's activities.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.utils.CustomActivityManager;

/**
 * What a banner ad of the SDK offers: preload, show in the top activity, remove, layout, and the
 * interrupt/recovery of its requests.
 */
public abstract class BaseBanner {
    protected FrameLayout.LayoutParams adViewLayoutParams;
    protected ViewGroup adViewContainer;
    protected boolean isDebug;
    protected AdsListener adsListener;

    public BaseBanner() {
        // Copied once, so a later AdsManager.setup does not change an existing banner.
        isDebug = AdsManager.getInstance().isDebug();
    }

    /**
     * The context is not kept; the application comes from CustomActivityManager.
     */
    public BaseBanner(Context context) {
        this();
    }

    /**
     * The callback follows the pause, resume and destroy of every activity of the app.
     */
    public void setBannerViewLifecycleCallback(final BannerViewLifecycleCallback callback) {
        // The cast needs the stored context to be the Application itself.
        Application application = (Application) CustomActivityManager.getInstance().getApplicationContext();
        // Each call registers another callback and nothing here unregisters it, so calling this
        // twice delivers every event twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                callback.onBannerViewResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                callback.onBannerViewPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                callback.onBannerViewDestory(activity);
            }
        });
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public boolean isLoad() {
        // By default a banner reports that it is never loaded; subclasses that track loading
        // override this.
        return false;
    }

    protected abstract void initBanner();

    public abstract void preload();

    public abstract void show();

    public abstract void destory();

    public abstract void remove();

    public abstract void setLayout(FrameLayout.LayoutParams layout);

    public abstract View getAdView();

    public abstract void recoveryRequests();

    public abstract void interruptRequests();

    public interface BannerViewLifecycleCallback {
        void onBannerViewPause(Activity activity);

        void onBannerViewResume(Activity activity);

        void onBannerViewDestory(Activity activity);
    }
}
