/*
 * Hosts a Unity player as the whole content view, forwarding lifecycle, memory, configuration,
 * focus, key and motion events to it. Outgoing SDK messages reach Unity through a listener
 * registered in onCreate. When canShowAd is set, onPause lays a black full-size ImageView over the
 * player. onResume removes it at once after an in-app activity, or otherwise notifies Unity and
 * removes it 1500 ms later. The handler and runnable fields hold that pending removal so onPause
 * can cancel it.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.android.InternalInterfaceManager;
import com.common.android.LaunchActivity;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends LaunchActivity {
	/**
	 * Set only through setCanShowAd; gates both the black cover in onPause and the foreground
	 * message in onResume.
	 */
	private boolean canShowAd = false;
	protected UnityPlayer mUnityPlayer;

	/**
	 * Non-null while the cover is attached or awaiting removal; onPause checks it so a second
	 * cover is never stacked.
	 */
	private ImageView blackView;
	private Handler handler;
	private Runnable runnable;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		InternalInterfaceManager.getInstance().setNeedRateUsDlg(false);

		initMessageListener();
		// Runs after the player is constructed so its child views exist to be searched.
		changeSurfaceViewZOrder();

		MkSDK.getInstance().preProcess(this);

	}

	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
	}


	protected void onDestroy() {
		// The player is stopped before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	public void setCanShowAd(boolean ad)
	{
		canShowAd = ad;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		// The cover is added to the player view's parent, so it needs one; without a parent no
		// cover is shown.
		if(canShowAd && blackView == null && mUnityPlayer.getView().getParent()!= null)
		{
			blackView = new ImageView(this);
			blackView.setBackgroundColor(Color.BLACK);
			blackView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup)mUnityPlayer.getView().getParent()).addView(blackView);
		}

		// Cancels a removal still pending from onResume, so a pause within 1500 ms keeps the
		// existing cover for the next resume.
		if(handler != null && runnable != null)
		{
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	@Override
	public int getPlatformCode()
	{
		// Stays 32 only if the package lookup fails; a found package with no PlatformCode entry
		// yields 0, the Bundle default.
		int code = 32;

		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			code = ai.metaData.getInt("PlatformCode");
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return code;
	}
	@Override
	public boolean getDebugMode()
	{
		// As above, true survives only a failed lookup; a missing DebugMode entry yields false.
		boolean debugMode = true;

		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			debugMode = ai.metaData.getBoolean("DebugMode");
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return debugMode;
	}

	@Override
	public boolean enableEvent()
	{
		// Events are enabled exactly when debug mode is off.
		return !getDebugMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();

		// After an in-app activity the cover is dropped immediately and Unity is not notified.
		if(CustomActivityManager.getInstance().resumeFromInAppActivity(this))
		{
			if(blackView!= null && blackView.getParent()!= null)
			{
				((ViewGroup)blackView.getParent()).removeView(blackView);

				blackView = null;
			}
		}
		else {

			if (canShowAd)
				UnityPlayer.UnitySendMessage("[GlobalManager]", "OnApplicationWillEnterForeground", "");

			if(blackView != null)
			{
				handler = new Handler();
				runnable = new Runnable() {
					@Override
					public void run() {
						if(blackView!= null && blackView.getParent()!= null)
						{
							((ViewGroup)blackView.getParent()).removeView(blackView);
						}

						blackView = null;
						handler = null;
						runnable = null;
					}
				};
				// Delays removal by 1500 ms; the runnable clears all three fields so the next
				// onPause starts clean.
				handler.postDelayed(runnable,1500);
			}
		}
	}

	private void changeSurfaceViewZOrder()
	{
		// Only the first SurfaceView child is changed; the loop stops there.
		for(int i = 0;i < mUnityPlayer.getChildCount();i++)
		{
			if(mUnityPlayer.getChildAt(i) instanceof SurfaceView)
			{
				SurfaceView v = (SurfaceView)mUnityPlayer.getChildAt(i);
				v.setZOrderOnTop(false);
				break;
			}
		}
	}

	private void initMessageListener()
	{
		UnityMessageListener messageListener = new UnityMessageListener() {
			@Override
			public void sendMessage(String gameObject, String methodName, String message) {
				// Locks on the player so concurrent SDK callbacks send one at a time; message
				// itself may be null.
				synchronized (mUnityPlayer) {
					if (gameObject != null && methodName != null) {
						UnityPlayer.UnitySendMessage(gameObject, methodName, message);
						Log.e("LaunchActivity", "method name = " + methodName + ",message = " + message);
						return;
					}

					Log.e("LaunchActivity", "Unity message was sended with errors");
				}
			} };
		MkSDK.getInstance().setUnityMessageListener(messageListener);
	}

	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Levels other than TRIM_MEMORY_RUNNING_CRITICAL only reach super.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			mUnityPlayer.lowMemory();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE goes straight to Unity; down and up events go through super, which
		// reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public void quitGame()
	{
		// The session is ended before the activity finishes.
		endSession();
		finish();
	}
}
