/*
 * AdsManager forwards these callbacks to Unity as messages named after each method, with the type
 * sent as text.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

/**
 * Ad events of one kind of ad; adType is one of the AdType flags.
 */
public interface AdsListener {
    void onAdsLoaded(int adType);

    void onAdsFailed(int adType, AdsErrorCode errorCode);

    void onAdsClicked(int adType);

    void onAdsExpanded(int adType);

    void onAdsCollapsed(int adType);
}
