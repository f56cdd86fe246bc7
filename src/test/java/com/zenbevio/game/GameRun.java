/*
 * Drives one app start for a test. The constructor sends stdout, where Unity messages are printed,
 * into a buffer. start() puts the config path in a system property and sets up the activity.
 * loop() advances the main looper clock while background threads get short real pauses. end() must
 * follow every GameRun, since it restores stdout and the properties.
 */
package com.zenbevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.utils.MkSDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * Test helper: starts the game as the host does and records what reaches Unity (the UnityPlayer
 * stand-in prints each message to stdout). end() releases the SDK, whose singletons outlive a test.
 */
public class GameRun {
	/**
	 * Captured once when the class loads, so end() always restores the process's original stdout,
	 * even after several GameRuns redirected it in turn.
	 */
	private static final PrintStream STDOUT = System.out;
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	public ActivityController<UnityPlayerActivity> controller;

	public GameRun() {
		// Autoflush makes each printed message show in unity() at once.
		System.setOut(new PrintStream(unity, true));
	}

	/** Creates, starts and resumes the activity with the given remote config file (null: none). */
	public UnityPlayerActivity start(String remoteConfigFile) {
		if (remoteConfigFile == null) {
			System.clearProperty("mk.remoteconfig.file");
		} else {
			System.setProperty("mk.remoteconfig.file", remoteConfigFile);
		}
		// setup() takes the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		return controller.get();
	}

	/** start(), run until the config is applied, then the Unity scene's ready call. */
	public UnityPlayerActivity startReady(String remoteConfigFile) {
		UnityPlayerActivity activity = start(remoteConfigFile);
		// 500 ms of looper time is given before the ready call, so the config can be applied
		// first.
		loop(500);
		MkSDK.getInstance().unityIsReady();
		loop(100);
		return activity;
	}

	/** Runs the main looper for ms of its clock, letting background threads work in between. */
	public void loop(long ms) {
		// Each step idles the looper 50 ms after a 5 ms real sleep. loop(3000) runs 60 steps,
		// which is 3000 ms of looper time but about 300 ms of real time. A length that is not a
		// multiple of 50 rounds up: loop(30) idles 50 ms.
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** What reached Unity so far, one "UnitySendMessage object method message" line each. */
	public String unity() {
		return unity.toString();
	}

	public void end() {
		System.setOut(STDOUT);
		// Cleared so that the next run does not inherit this run's files.
		System.clearProperty("mk.remoteconfig.file");
		System.clearProperty("mk.cloudstore.file");
		MkSDK.destroy();
	}
}
