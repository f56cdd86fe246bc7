/*
 * Ties the Unity Ads listener events to one placement id, which is the key UnityDelegateUtil
 * routes by.
 */
package com.common.android.ads.platform.multiple.unity;

import com.unity3d.ads.IUnityAdsListener;

/**
 * The Unity Ads events of one placement; UnityDelegateUtil routes them by getPlacementId().
 */
public interface UnityAdapterDelegate extends IUnityAdsListener {
    String getPlacementId();
}
