/*
 * Each callback carries the reporting banner, so one MkMultipleBanners listener can tell its units
 * apart; failures also come with a text reason.
 */
package com.common.android.ads.platform.multiple;

/**
 * What a SingleBanner tells MkMultipleBanners.
 */
public interface MkInnerBannerListener {
    void onBannerAdLoaded(SingleBanner singleBanner);

    void onBannerAdFailedToLoad(SingleBanner singleBanner, String reason);

    void onBannerAdOpened(SingleBanner singleBanner);

    void onBannerAdLeftApplication(SingleBanner singleBanner);

    void onBannerAdClosed(SingleBanner singleBanner);

    void onBannerAdClicked(SingleBanner singleBanner);
}
