/*
 * Declares the impression and close callbacks, each carrying the unit id so one listener can serve
 * several units.
 */
package com.common.android.ads.platform.multiple.admobnative;

/**
 * What AdmobNativeInterstitialActivity tells the unit that loaded the native ad; key is the ad
 * unit id.
 */
public interface AdmobNativeAdsListener {
    void onAdmobNativeAdsImpression(String key);

    void onAdmobNatvieAdsClose(String key);
}
