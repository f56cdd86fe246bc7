/*
 * Unlike the banner and interstitial listeners, these callbacks carry only a vendor code, so two
 * units of the same vendor cannot be told apart here.
 */
package com.common.android.ads.platform.multiple;

/**
 * What a SingleReward tells the one that created it; vendor is its AdVendor code.
 */
public interface MkInnerRewardedVideoListener {
    void onRewardedVideoAdLoaded(int vendor);

    void onRewardedVideoAdFailedToLoad(int vendor, String error);

    void onRewardedVideoAdOpened(int vendor);

    void onRewardedVideoAdOpenedFailed(int vendor);

    void onRewardedVideoAdLeftApplication(int vendor);

    void onRewardedVideoAdClosed(int vendor);
}
