/*
 * A plain holder read through getters; nothing here parses or checks the id strings.
 */
package com.common.android.ads;

/**
 * Ad settings of the "remote_config" value, filled by Gson. The ids are comma-separated ad keys
 * ("ADMOB-xxx,DFP-yyy"). A JSON without bannerRefreshTimer keeps the initial 10 s.
 */
public class AdsRemoteConfig {
    private String phoneBannerIds;
    private String padBannerIds;
    /**
     * Seconds between two banner turns.
     */
    private int bannerRefreshTimer = 10;
    /**
     * A field missing from the JSON stays null. For interstitials this means no units are built,
     * and there is no fallback to the manifest, because the config itself is present.
     */
    private String phoneInterstitialIds;
    private String padInterstitialIds;
    private String rewardedIds;

    public String getPhoneBannerIds() {
        return phoneBannerIds;
    }

    public String getPadBannerIds() {
        return padBannerIds;
    }

    public int getBannerRefreshTimer() {
        return bannerRefreshTimer;
    }

    public String getPhoneInterstitialIds() {
        return phoneInterstitialIds;
    }

    public String getPadInterstitialIds() {
        return padInterstitialIds;
    }

    public String getRewardedIds() {
        return rewardedIds;
    }
}
