/*
 * All three fields are set only in the constructor, so a registered bean always pairs the same ad
 * with the same listener.
 */
package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A loaded native ad, the unit id it was loaded for and the listener of its activity.
 */
public class AdmobNativeBean {
    private String unitId;
    private AdmobNativeAdsListener listener;
    private UnifiedNativeAd nativeAd;

    /**
     * Nothing is checked here, and the activity later calls getListener() and getNativeAd()
     * without null checks.
     */
    public AdmobNativeBean(String unitId, AdmobNativeAdsListener listener, UnifiedNativeAd ad) {
        this.unitId = unitId;
        this.listener = listener;
        this.nativeAd = ad;
    }

    public String getUnitId() {
        return unitId;
    }

    public AdmobNativeAdsListener getListener() {
        return listener;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }
}
