/*
 * Covers the activity's side of startup: the SDK it builds, waiting for connectivity and for the
 * ready call before anything reaches Unity, dropping malformed messages, the black view shown over
 * a paused game, key events and quitting, and the SDK singleton's lifecycle. Every test uses its
 * own GameRun, whose end() in tearDown releases the SDK and stdout.
 */
package com.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.common.android.utils.MkSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Relative to the working directory of the test run.
	 */
	private static final String CONFIG = "stubs/remote_config.json";
	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.end();
	}

	@Test
	public void startBuildsTheSdkAndTellsUnityOnceItIsReady() {
		// start() alone builds the SDK; the values checked below are the ones the activity sets.
		UnityPlayerActivity activity = run.start(CONFIG);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals(0, MkSDK.getInstance().getAppStoreCode());
		assertTrue(MkSDK.getInstance().isDebugMode());
		assertEquals(4, MkSDK.getInstance().getAppPlatform());

		run.loop(3000);
		// Even after 3000 ms of looper time, nothing reaches Unity before the ready call.
		assertEquals("", run.unity());

		MkSDK.getInstance().unityIsReady();
		run.loop(3000);
		// The network status must be the very first message sent.
		assertTrue(run.unity(), run.unity().startsWith("UnitySendMessage [GlobalManager] OnNetworkStatus 1\n"));
		assertTrue(run.unity(), run.unity().contains("UnitySendMessage [AdsManager] onAdsLoaded 1"));
	}

	@Test
	public void withoutConnectivityNothingHappensUntilItReturns() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so nothing reaches Unity even after the ready call.
		shadowOf(cm).setActiveNetworkInfo(null);
		run.start(CONFIG);
		MkSDK.getInstance().unityIsReady();
		run.loop(2000);
		assertEquals("", run.unity());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Broadcasting CONNECTIVITY_ACTION makes the SDK look at connectivity again, and only then
		// does the network status go out.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run.loop(2000);
		assertTrue(run.unity(), run.unity().contains("OnNetworkStatus 1"));
	}

	@Test
	public void messagesWithoutObjectOrMethodAreDropped() {
		run.start(null);
		run.loop(500);
		String before = run.unity();
		// A null object or method drops the message and logs under LaunchActivity. A null message
		// body is still sent, printed as "null".
		MkSDK.getInstance().getUnityMessageListener().sendMessage(null, "m", "x");
		MkSDK.getInstance().getUnityMessageListener().sendMessage("o", null, "x");
		assertEquals(before, run.unity());
		assertFalse(ShadowLog.getLogsForTag("LaunchActivity").isEmpty());
		MkSDK.getInstance().getUnityMessageListener().sendMessage("o", "m", null);
		assertEquals(before + "UnitySendMessage o m null\n", run.unity());
	}

	@Test
	public void blackViewCoversThePausedGame() {
		UnityPlayerActivity activity = run.start(null);
		activity.setCanShowAd(true);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Pausing twice still adds only one view over the player, so the content holds 2 children.
		run.controller.pause();
		run.controller.pause();
		assertEquals(2, content.getChildCount());

		// back from the background: Unity hears of it, the view goes after 1500 ms
		run.controller.stop().restart().start().resume();
		assertTrue(run.unity().contains("UnitySendMessage [GlobalManager] OnApplicationWillEnterForeground \n"));
		run.loop(1000);
		assertEquals(2, content.getChildCount());
		run.loop(600);
		assertEquals(1, content.getChildCount());

		// back from another activity of the app: the view goes at once, Unity hears nothing
		run.controller.pause();
		// Another activity of the app is set up, then paused, before the game resumes.
		Robolectric.buildActivity(Activity.class).setup().pause();
		String before = run.unity();
		run.controller.resume();
		assertEquals(1, content.getChildCount());
		assertEquals(before, run.unity());
	}

	@Test
	public void eventsReachThePlayerAndQuitEndsTheSession() {
		UnityPlayerActivity activity = run.start(null);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// This constructor makes an ACTION_MULTIPLE event carrying the characters "abc"; it must
		// be consumed too.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0)));
		activity.quitGame();
		assertTrue(activity.isFinishing());
		// quitGame both finishes the activity and logs session_end to analytics.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("session_end"));
	}

	@Test
	public void sdkIsBuiltOnceUntilDestroyed() {
		run.start(null);
		MkSDK sdk = MkSDK.getInstance();
		try {
			// preProcess on the already built SDK throws RuntimeException (called here with null).
			sdk.preProcess(null);
			fail();
		} catch (RuntimeException expected) {
		}
		// destroy() clears the inited flag, yet getInstance() afterwards hands back the same
		// object and marks it inited again. A new Builder.build() then throws.
		MkSDK.destroy();
		assertFalse(MkSDK.checkSDKInited());
		assertSame(sdk, MkSDK.getInstance());
		assertTrue(MkSDK.checkSDKInited());
		try {
			new MkSDK.Builder(RuntimeEnvironment.getApplication()).appStoreCode(0).build();
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
