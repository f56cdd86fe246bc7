// Stand-in for AdColony rewarded videos, with a small API made for this SDK (not the vendor's).
// A load with a non-empty app id and zone id reports loaded, else a no-fill error (1); show
// reports opened, the reward ("coins", 1), then closed (the user closes it at once). Callbacks
// are posted to the main looper.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColonyRewardedAd {
    private final String appId;
    private Listener listener;
    private boolean loaded = false;

    public AdColonyRewardedAd(Context context, String appId) {
        this.appId = appId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd(final String zoneId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(zoneId)) {
                    listener.onAdFailedToLoad(1);
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                listener.onAdOpened();
                listener.onRewarded("coins", 1);
                listener.onAdClosed();
            }
        });
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onRewarded(String name, int amount);

        void onAdClosed();
    }
}
