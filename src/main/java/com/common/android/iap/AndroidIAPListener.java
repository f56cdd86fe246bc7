/*
 * Callback that receives a failed purchase's sku and a reason string.
 */
package com.common.android.iap;

/**
 * Purchase outcomes for Android-native apps.
 */
public interface AndroidIAPListener {
	void onPurchaseFailed(String sku, String reason);
}
