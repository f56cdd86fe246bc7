// Stand-in for Google Mobile Ads (older API): MobileAds, the SDK entry (nothing to set up here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context) {
    }

    /**
     * A new RewardedVideoAd comes back on each call here, while the SDK returns one shared
     * instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
