/*
 * Base activity that sets up the SDK as a Unity-platform app the first time it is created, taking
 * the store code and debug mode from MkSDK. It then routes activity and permission results into
 * the SDK.
 */
package com.common.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.permission.PermissionHelper;
import com.common.android.utils.MkSDK;

/**
 * Parent of the game's activity: builds the SDK once, so MkSDK.getInstance() works in the
 * subclass's onCreate, and hands activity and permission results to it.
 */
public class LaunchActivity extends Activity {

	public int getPlatformCode() {
		return MkSDK.getPlatformCode(this);
	}

	public boolean getDebugMode() {
		return MkSDK.getDebugMode(this);
	}

	/**
	 * Ad analytics events are on exactly when debug mode is off. Subclasses can override any of
	 * these three values before build reads them.
	 */
	public boolean enableEvent() {
		return !getDebugMode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate, so the activity manager registered by setApplication sees
		// this activity being created. The platform is set before build(), so initSDK() sees it.
		if (!MkSDK.checkSDKInited()) {
			new MkSDK.Builder(this).appPlatform(AppPlateform.UNITY3D).appStoreCode(getPlatformCode())
					.debugMode(getDebugMode()).enableAdsEvent(enableEvent()).setApplication(getApplication())
					.build();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on onCreate having built the SDK, so MkSDK.getInstance() already has an instance
		// here.
		MkSDK.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results go to the shared PermissionHelper after the framework has handled
		// them.
		PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Ends the analytics session. */
	public void endSession() {
		AnalyticsCenter.getInstace().endSession();
	}
}
