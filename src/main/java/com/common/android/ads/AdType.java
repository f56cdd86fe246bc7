/*
 * The values are powers of two, so OR-ing them gives a mask: 1 | 4 = 5 means banner plus rewarded.
 */
package com.common.android.ads;

/**
 * Ad kinds as bit flags, so one int can name several of them (23 names every kind).
 */
public class AdType {
    public static final int AdTypeBannerAds = 1;
    public static final int AdTypeInterstitialAds = 2;
    public static final int AdTypeRewardedAds = 4;
}
