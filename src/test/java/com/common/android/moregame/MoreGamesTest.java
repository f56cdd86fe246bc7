/*
 * Robolectric tests of the SDK's start-up side work: billing set-up, forwarding of activity
 * results, and the more-games list. setUp starts a local HTTP server that serves a 4-byte icon and
 * builds the games JSON pointing at it. remote() puts that JSON under more_games in a
 * remote-config file. Tests check that the icon is saved under files/moregames and that Unity gets
 * the JSON with the local path in place of the URL. They also check that the JSON is cached for
 * starts without a remote value. The singletons are cleared around each test, and the platform is
 * set back to Android.
 */
package com.common.android.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.MkSDK;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.game.GameRun;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	private final GameRun run = new GameRun();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String json;

	@Before
	public void setUp() throws Exception {
		reset();
		// Port 0 takes any free port, so the games JSON is built only after binding, from the port
		// actually assigned.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The length 4 matches the body "PNG!" exactly.
				exchange.sendResponseHeaders(200, 4);
				exchange.getResponseBody().write("PNG!".getBytes());
				exchange.close();
			}
		});
		server.start();
		json = "{\"games\":[{\"name\":\"Zen\",\"icon\":\"http://127.0.0.1:" + server.getAddress().getPort()
				+ "/icon.png\",\"url\":\"u\"}]}";
	}

	@After
	public void tearDown() throws Exception {
		run.end();
		server.stop(0);
		reset();
		// One test builds the SDK with platform code 2, so the static platform is put back for
		// later tests.
		AppPlateform.setPlateform(AppPlateform.ANDROID);
	}

	// MoreGames keeps the context of the test that made it
	private static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { MoreGames.class, MoreGamesJni.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private String remote() throws IOException {
		JsonObject values = new JsonObject();
		values.addProperty("more_games", json);
		Path file = Files.createTempFile("remote", ".json");
		file.toFile().deleteOnExit();
		// The value of more_games is the games JSON as a string; Files.write returns the path,
		// which start takes as text.
		return Files.write(file, values.toString().getBytes()).toString();
	}

	private String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).toString();
	}

	/** Runs the looper until text reaches Unity after position from (~2 s real at most). */
	private void await(int from, String text) {
		// Searching from position from skips output left by earlier starts in the same test.
		for (int i = 0; i < 400 && run.unity().indexOf(text, from) < 0; i++) {
			run.loop(50);
		}
	}

	@Test
	public void billingSetUpReportsUnsupportedAndActivityResultsReachTheSdk() {
		UnityPlayerActivity activity = run.start(null);
		run.loop(100);
		// Nothing answers the billing bind intent here, so set-up logs that billing is
		// unsupported.
		assertTrue(logs("SSCIAPHelper"), logs("SSCIAPHelper").contains("=======Billing unsupported======"));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		activity.startActivityForResult(intent, 7);
		// The result for request 7 reaches InternalInterfaceManager, which logs RESULT_OK as -1.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(logs("InternalInterfaceManager").contains("requestCode = 7, resultCode = -1"));
	}

	@Test
	public void billingIsSupportedWhereTheServiceIsAndGooglePlayNeedsAKey() {
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		// Registering a service for the billing bind intent on the Play Store package makes set-up
		// report billing as supported.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
		new MkSDK.Builder(app).appStoreCode(0).setApplication(app).build();
		run.loop(100);
		assertTrue(logs("SSCIAPHelper"), logs("SSCIAPHelper").contains("=======Billing support======"));

		// destroy allows a new build; with store code 32 and no GpIapKey, build throws a
		// RuntimeException naming that key.
		MkSDK.destroy();
		try {
			new MkSDK.Builder(app).appStoreCode(32).setApplication(app).build();
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("GpIapKey"));
		}
	}

	@Test
	public void moreGamesOfTheRemoteConfigAreDownloadedCachedAndToldToUnity() throws Exception {
		UnityPlayerActivity activity = run.start(remote());
		await(0, "OnMoreGamesLoaded");
		File icon = new File(activity.getFilesDir(), "moregames/icon.png");
		assertEquals("PNG!", new String(Files.readAllBytes(icon.toPath())));
		// Unity gets the JSON with the icon URL replaced by the saved file's absolute path.
		assertTrue(run.unity(), run.unity().contains("UnitySendMessage [GlobalManager] OnMoreGamesLoaded "
				+ "{\"games\":[{\"name\":\"Zen\",\"icon\":\"" + icon.getAbsolutePath() + "\",\"url\":\"u\"}]}\n"));
		// The cache keeps the remote JSON as it came, with the original URL.
		assertEquals(json, InternalInterfaceManager.getLocalJsonConfig("LastMoreGameJson"));
	}

	@Test
	public void withoutRemoteValueTheCachedElseTheBundledJsonIsUsed() throws Exception {
		run.start(null);
		await(0, "OnMoreGamesLoaded");
		// With no remote value and nothing cached, the bundled list is empty.
		assertTrue(run.unity(), run.unity().contains("OnMoreGamesLoaded {\"games\":[]}\n"));

		MkSDK.destroy();
		run.start(remote());
		await(0, "Zen");
		// from marks where the third start's output begins, so the cached Zen list found later
		// must come from that start.
		int from = run.unity().length();
		MkSDK.destroy();
		run.start(null);
		await(from, "OnMoreGamesLoaded");
		assertTrue(run.unity(), run.unity().indexOf("OnMoreGamesLoaded {\"games\":[{\"name\":\"Zen\"", from) > 0);
	}

	@Test
	public void onCocosTheSetUpRunsThroughTheJniClasses() throws Exception {
		new MkSDK.Builder(app).appPlatform(2).appStoreCode(0).setApplication(app).build();
		UnityPlayerActivity activity = run.start(remote());
		// Nothing reaches Unity on this path, so the wait polls the cache instead of Unity's
		// output.
		for (int i = 0; i < 400 && !json.equals(InternalInterfaceManager.getLocalJsonConfig("LastMoreGameJson")); i++) {
			run.loop(50);
		}
		assertEquals(json, InternalInterfaceManager.getLocalJsonConfig("LastMoreGameJson"));
		assertTrue(new File(activity.getFilesDir(), "moregames/icon.png").exists());
		assertEquals(2, MkSDK.getInstance().getAppPlatform());
		// With platform code 2, no message goes through Unity's channel at all.
		assertEquals("", run.unity());
	}
}
