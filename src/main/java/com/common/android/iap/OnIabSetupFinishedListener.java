/*
 * SSCIAPHelper delivers its billing setup outcome through this callback, on the main thread.
 */
package com.common.android.iap;

public interface OnIabSetupFinishedListener {
	void onIabSetupFinished(IabResult result);
}
