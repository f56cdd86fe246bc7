/*
 * Tests how the SDK applies remote config that it reads from a JSON file, whose path GameRun hands
 * over in a system property. Each test builds the server's values with values(), writes them with
 * file(), starts the game with run.startReady, and advances the main looper with run.loop. It then
 * checks three things: what was stored in the local config, what Unity received through
 * run.unity(), and what analytics events ShadowLog captured through analytics(). When a test needs
 * a second app start, restart() replaces run. tearDown ends the run and turns ad events off,
 * because SDK state outlives a test.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.MkMultipleInterstitials;
import com.google.gson.JsonObject;
import com.zenbevio.game.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
	/**
	 * Prefix of the logged ads_loaded event; tests append the unit's label and "}]". The label
	 * drops the network prefix of the configured id, so "ADMOB-a-banner" is logged as
	 * label=a-banner.
	 */
	private static final String LOADED = "event ads_event Bundle[{action=ads_loaded, count=-1, label=";
	/**
	 * Not final, because restart() swaps in a new GameRun.
	 */
	private GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.end();
		AdsMsg.disableAdsEvent();
	}

	/** The server's values; ids names the ad units, timer is the bannerRefreshTimer entry or "". */
	private static JsonObject values(String ids, int events, String timer) {
		// Every value is added as a property. remote_config and more_games hold JSON encoded as
		// strings, so the stored config can be compared string for string. For example, ids "b"
		// with timer "" gives
		// {"phoneBannerIds":"ADMOB-b-banner","phoneInterstitialIds":"DFP-b-inter","rewardedIds":"DFP-b-reward"}.
		// A non-empty timer must start with a comma, as in ",\"bannerRefreshTimer\":20".
		JsonObject o = new JsonObject();
		o.addProperty("remote_config", "{\"phoneBannerIds\":\"ADMOB-" + ids + "-banner\",\"phoneInterstitialIds\":\"DFP-"
				+ ids + "-inter\",\"rewardedIds\":\"DFP-" + ids + "-reward\"" + timer + "}");
		// Given as a number. The loops that compare stored values read it with getAsString, so it
		// is stored as "1" or "0".
		o.addProperty("enable_ads_event", events);
		// v repeats ids, so the OnMoreGamesLoaded message shows which fetch's games list reached
		// Unity.
		o.addProperty("more_games", "{\"games\":[],\"v\":\"" + ids + "\"}");
		o.addProperty("test_lab", "1");
		o.addProperty("main_app_urls", "u");
		o.addProperty("disable_subscription", "1");
		o.addProperty("common_key", "k");
		return o;
	}

	/**
	 * The returned path is what startReady passes on as the remote config file; the file is
	 * removed when the JVM exits.
	 */
	private static String file(JsonObject values) throws Exception {
		File f = File.createTempFile("remote", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), values.toString().getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * Joins the FirebaseAnalytics log messages, one per line. restart() clears ShadowLog, so after
	 * a restart only the current run's events appear.
	 */
	private static String analytics() {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			b.append(item.msg).append('\n');
		}
		return b.toString();
	}

	/** Ends this run for the next one in the same test; the cache stays. A new process starts with ad events off. */
	private void restart(boolean newProcess) {
		// end() restores stdout and clears the config properties; the new GameRun then captures
		// Unity output into an empty buffer.
		run.end();
		run = new GameRun();
		ShadowLog.clear();
		if (newProcess) {
			AdsMsg.disableAdsEvent();
		}
	}

	@Test
	public void remoteValuesAreStoredAndAdEventsReachAnalytics() throws Exception {
		// Gives a timer of 20, which the test checks is read back by the banner refresh getter.
		JsonObject values = values("a", 1, ",\"bannerRefreshTimer\":20");
		run.startReady(file(values));
		// 3000 ms of looper time lets the config be applied and the banner, interstitial and
		// rewarded loads report before the interstitial is shown.
		run.loop(3000);
		MkMultipleInterstitials.getInstance().show();
		run.loop(500);

		// Every key the server sent must be stored unchanged, including the nested JSON strings.
		for (String key : values.keySet()) {
			assertEquals(key, values.get(key).getAsString(), InternalInterfaceManager.getLocalJsonConfig(key));
		}
		assertEquals(20, AdsManager.getInstance().getRemoteConfig().getBannerRefreshTimer());
		assertTrue(run.unity(), run.unity().contains("OnMoreGamesLoaded {\"games\":[],\"v\":\"a\"}"));
		String log = analytics();
		assertTrue(log, log.contains("event ads_event Bundle[{action=ads_request, count=-1, label=a-banner}]"));
		assertTrue(log, log.contains(LOADED + "a-banner}]"));
		assertTrue(log, log.contains(LOADED + "a-reward}]"));
		// The showed event carries is_new_creative=1 in its label, after the unit name.
		assertTrue(log, log.contains("event ads_event Bundle[{action=ads_showed, count=-1, label=a-inter,is_new_creative=1}]"));
	}

	@Test
	public void adEventsOffLeaveOnlyTheGamesEventsAndAMissingTimerIsNotZero() throws Exception {
		// The first run switches ad events on with enable_ads_event 1. restart(false) does not
		// reset them, so the second run's 0 has to turn them off.
		run.startReady(file(values("a", 1, "")));
		restart(false);
		run.startReady(file(values("b", 0, "")));
		run.loop(3000);
		MkSDK.getInstance().onAnalytics("game", "start");
		// Arguments map to the bundle: ("level", "3", 2) gives action=level, label=3, count=2.
		MkSDK.getInstance().onAnalytics("game", "level", "3", 2);

		assertTrue(run.unity(), run.unity().contains("onAdsLoaded 2"));
		// With no bannerRefreshTimer entry the getter gives 10, not 0.
		assertEquals(10, AdsManager.getInstance().getRemoteConfig().getBannerRefreshTimer());
		String log = analytics();
		assertFalse(log, log.contains("ads_event"));
		// Both game events appear next to each other, in the order they were sent.
		assertTrue(log, log.contains("event game Bundle[{action=start}]\nevent game Bundle[{action=level, count=2, label=3}]"));
	}

	@Test
	public void failedOrDisabledFetchUsesTheCachedValues() throws Exception {
		// This first run fills the cache with the "a" values.
		run.startReady(file(values("a", 1, "")));
		run.loop(1000);

		// restart(true) turns ad events off. The loaded event below can then only appear if the
		// cached enable_ads_event was applied again.
		restart(true);
		// A file that does not exist makes the fetch fail, so the cached ids and games list are
		// used.
		run.startReady(new File("no-such-remote.json").getAbsolutePath());
		run.loop(3000);
		assertTrue(analytics(), analytics().contains(LOADED + "a-inter}]"));
		assertTrue(run.unity(), run.unity().contains("OnMoreGamesLoaded {\"games\":[],\"v\":\"a\"}"));

		restart(true);
		// Builds the SDK with remote config disabled before the activity starts. The "b" file
		// written next must then never be read: no "b-" label appears, and the cached
		// remote_config still names a-inter.
		new MkSDK.Builder(RuntimeEnvironment.getApplication()).appPlatform(4).appStoreCode(0).enableRemoteConfig(false)
				.setApplication(RuntimeEnvironment.getApplication()).build();
		run.startReady(file(values("b", 0, "")));
		run.loop(3000);
		assertTrue(analytics(), analytics().contains(LOADED + "a-inter}]"));
		assertFalse(analytics(), analytics().contains("b-"));
		assertTrue(InternalInterfaceManager.getLocalJsonConfig("remote_config").contains("a-inter"));
	}

	@Test
	public void fetchEndingAfterTenSecondsOnlyUpdatesTheCache() throws Exception {
		run.startReady(file(values("a", 1, "")));

		restart(true);
		// a server that answers after 10 s: a named pipe nobody writes yet
		File fifo = File.createTempFile("remote", ".fifo");
		// The temp file is deleted so that mkfifo can create a pipe at the same path. The
		// deleteOnExit registration still removes the pipe later.
		fifo.delete();
		fifo.deleteOnExit();
		// Needs the mkfifo command on the host; an exit code of 0 means the pipe exists.
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		// Opening a FIFO for reading blocks until a writer opens it, so the fetch stays pending.
		run.startReady(fifo.getPath());
		// While the fetch waits, Unity gets no network status.
		assertFalse(run.unity().contains("OnNetworkStatus"));
		// Real time, not looper time, passes the ten-second mark. Only after that does the game go
		// on with the cached "a" ids.
		Thread.sleep(10500);
		run.loop(3000);
		assertTrue(run.unity(), run.unity().contains("OnNetworkStatus 1"));
		assertTrue(analytics(), analytics().contains(LOADED + "a-inter}]"));

		JsonObject values = values("b", 0, "");
		// Opening the pipe for writing releases the blocked reader, so the late answer arrives
		// only now.
		Files.write(fifo.toPath(), values.toString().getBytes("UTF-8"));
		run.loop(3000);
		for (String key : values.keySet()) {
			assertEquals(key, values.get(key).getAsString(), InternalInterfaceManager.getLocalJsonConfig(key));
		}
		// The late values reach the cache, but the ad ids in use stay those of the cached "a"
		// config.
		assertEquals("DFP-a-inter", AdsManager.getInstance().getRemoteConfig().getPhoneInterstitialIds());
		assertFalse(run.unity(), run.unity().contains("\"v\":\"b\""));
	}
}
