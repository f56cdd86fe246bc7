/*
 * Each callback names the reporting unit so its index can be logged. MkMultipleInterstitials logs
 * three of them and preloads a closed unit again.
 */
package com.common.android.ads.platform.multiple;

/**
 * What a SingleInterstitial tells the one that created it.
 */
public interface MkInnerInterstitialListener {
    void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String error);

    void onInterstitialAdOpenedFailed(SingleInterstitial interstitial);

    void onInterstitialAdOpened(SingleInterstitial interstitial);

    void onInterstitialAdClosed(SingleInterstitial interstitial);
}
