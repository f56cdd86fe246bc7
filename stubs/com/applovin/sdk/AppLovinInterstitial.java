// Stand-in for AppLovin interstitials, with a small API made for this SDK (not the vendor's). A
// load with a non-empty zone id reports loaded, an empty one a no-fill error (204); show reports
// displayed, then hidden (the user closes it at once). Callbacks are posted to the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinInterstitial {
    private final String zoneId;
    private Listener listener;

    public AppLovinInterstitial(Context context, String zoneId) {
        this.zoneId = zoneId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onAdLoadFailed(204);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed();
                listener.onAdHidden();
            }
        });
    }

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(int errorCode);

        void onAdDisplayed();

        void onAdClicked();

        void onAdHidden();
    }
}
