/*
 * Debug mode of MkSDK, checked for initialization first, so no instance is needed.
 */
package com.common.android.utils;

public class AppUtils {

	/** The SDK's debug mode; false when no SDK is initialized. */
	public static boolean isDebug() {
		return MkSDK.checkSDKInited() && MkSDK.getInstance().isDebugMode();
	}
}
