/*
 * Robolectric tests of the user-data sync that the SDK builder turns on with needDataSync(true).
 * An anonymous sign-in gives a uid, and a temp JSON store maps that uid to "level=3". Starting the
 * game reads the store and sends OnUserDataSynced to Unity. The tests cover GET_ACCOUNTS granted
 * up front, the custom prompt answered either way, and no network. tearDown ends the run and
 * clears the sign-in singleton so each test starts clean.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.common.android.utils.MkSDK;
import com.google.firebase.auth.FirebaseAuth;
import com.zenbevio.game.GameRun;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class InternalInterfaceManagerTest {
	/**
	 * This is the exact line Unity gets once the stored record is synced; the tests look for it
	 * with contains, or only in newer output.
	 */
	private static final String SYNCED = "UnitySendMessage [GlobalManager] OnUserDataSynced level=3\n";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The field is not final because the prompt test swaps in a new GameRun after each pass of its
	 * loop, and tearDown ends whichever run is current.
	 */
	private GameRun run = new GameRun();

	@Before
	public void resetAuth() throws Exception {
		// the sign-in stand-in keeps the app context of the test that first made it
		Field auth = FirebaseAuth.class.getDeclaredField("instance");
		auth.setAccessible(true);
		// The field is static, so the target passed to set is null; nulling it makes the next
		// getInstance build a fresh object for this test's app.
		auth.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		run.end();
		resetAuth();
	}

	/** Builds the SDK with data sync on, puts a record for this app's user in the store, starts the game. */
	private UnityPlayerActivity start() throws Exception {
		new MkSDK.Builder(app).appPlatform(4).appStoreCode(0).needDataSync(true).setApplication(app).build();
		FirebaseAuth auth = FirebaseAuth.getInstance(app);
		auth.signInAnonymously();
		Path store = Files.createTempFile("cloudstore", ".json");
		store.toFile().deleteOnExit();
		// The key is the uid just signed in, so sign-in must come before the store is written; the
		// file holds {"<uid>": "level=3"}.
		Files.write(store, ("{\"" + auth.getUid() + "\": \"level=3\"}").getBytes("UTF-8"));
		// The store path goes through this system property, which is set before the game starts.
		System.setProperty("mk.cloudstore.file", store.toString());
		UnityPlayerActivity activity = run.start(null);
		// Lets 300 ms of main-looper work run, so start-up (and the prompt, when the permission is
		// missing) happens before callers check anything.
		run.loop(300);
		return activity;
	}

	/** The store is read on the thread pool: runs the main looper until the sync is done (at most ~5 s). */
	private void awaitSync() {
		// The loop leaves early once isUserDataSynced turns true; callers still assert the outcome
		// afterwards, so a timeout shows up as a failed assertion.
		for (int i = 0; i < 1000 && !InternalInterfaceManager.getInstance().isUserDataSynced(); i++) {
			run.loop(50);
		}
	}

	@Test
	public void grantedSyncHandsTheRecordToUnityAtOnce() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		start();
		awaitSync();
		// With the permission already granted, no prompt dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		InternalInterfaceManager manager = InternalInterfaceManager.getInstance();
		assertTrue(manager.isUserDataSynced());
		assertEquals("level=3", manager.getUserData());
		assertTrue(run.unity(), run.unity().contains(SYNCED));

		// Unity hears it again once its scene is ready
		String before = run.unity();
		MkSDK.getInstance().unityIsReady();
		run.loop(100);
		// Only the text added after before is searched, so this proves a second send rather than
		// finding the first one again.
		assertTrue(run.unity(), run.unity().substring(before.length()).contains(SYNCED));
	}

	@Test
	public void promptShowsTheTextsAndEitherAnswerSyncs() throws Exception {
		// Denied comes first, then granted; the expected outcome is the same after either answer.
		for (int answer : new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED }) {
			UnityPlayerActivity activity = start();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.permission_custom_title), shadowOf(prompt).getTitle());
			assertEquals(app.getString(R.string.permission_custom_msg), shadowOf(prompt).getMessage());
			assertFalse(InternalInterfaceManager.getInstance().isUserDataSynced());

			// The positive button leads to the system permission request; its result is then fed
			// back by hand with this pass's answer.
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			run.loop(50);
			PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
			assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { answer });
			awaitSync();
			assertEquals("level=3", InternalInterfaceManager.getInstance().getUserData());
			assertTrue(run.unity(), run.unity().contains(SYNCED));
			// Between passes, tearDown ends the run and clears sign-in, and a new GameRun lets
			// start() build everything again.
			tearDown();
			run = new GameRun();
		}
	}

	@Test
	public void failedSignInSyncsNothing() throws Exception {
		// With no active network the test expects no prompt and no OnUserDataSynced at all, even
		// though checkNetwork(false) skips the SDK's own network check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new MkSDK.Builder(app).appPlatform(4).appStoreCode(0).needDataSync(true).checkNetwork(false)
				.setApplication(app).build();
		run.start(null);
		run.loop(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(InternalInterfaceManager.getInstance().isUserDataSynced());
		assertFalse(run.unity(), run.unity().contains("OnUserDataSynced"));
	}
}
