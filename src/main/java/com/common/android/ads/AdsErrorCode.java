/*
 * Gives the reason an ad failed; AdsManager's Unity bridge drops this code and sends only the ad
 * type.
 */
package com.common.android.ads;

public enum AdsErrorCode {
    NETWORK_NO_FILL,
    VIDEO_PLAYBACK_ERROR,
    UNSPECIFIED
}
