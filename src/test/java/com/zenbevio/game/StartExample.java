/*
 * Runs one startup with the sample config and prints what Unity receives. It asserts nothing, so
 * it fails only if startup or the ready call throws.
 */
package com.zenbevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.utils.MkSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the game under Robolectric, its host here, and does the host's part only: it points the
 * remote-config replacement at the sample data, creates and resumes UnityPlayerActivity, runs the
 * main looper, and makes the call that the game's Unity scene makes when it is ready. What Unity
 * receives is printed by the UnityPlayer stand-in, one "UnitySendMessage" line each.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// A relative path, resolved against the working directory of the test run.
		System.setProperty("mk.remoteconfig.file", "stubs/remote_config.json");
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		runMainLooper(3);
		MkSDK.getInstance().unityIsReady();
		runMainLooper(5);
	}

	private static void runMainLooper(int seconds) throws InterruptedException {
		// seconds × 10 steps, each 100 ms of looper time after a 20 ms real sleep.
		// runMainLooper(3) advances the looper 3000 ms in about 600 ms of real time.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
