/*
 * Robolectric tests of MkMultipleInterstitials and its SingleInterstitial units across the ad
 * vendors. start() writes a remote config whose value is itself a JSON string holding
 * phoneInterstitialIds, then starts the game. It also hooks the activity content so every added or
 * removed child prints a line into the output that run.unity() returns, which puts the lock mask
 * in order with the Unity messages. Tests count loads, failures and show/collapse sequences. They
 * use real sleeps for the show time-out and the retry queue, shadows that make loads throw, and
 * Robolectric's clock for ad age.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.view.LockMask;
import com.zenbevio.game.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MkMultipleInterstitialsTest {
    private static final String EXPANDED = "UnitySendMessage [AdsManager] onAdsExpanded 2\n";
    private GameRun run;

    @After
    public void tearDown() {
        // closeMask also cancels any pending timed close, so neither a mask nor its Runnable
        // outlives a test.
        LockMask.getInstance().closeMask();
        run.end();
    }

    /** Starts the game with these interstitial keys; "+mask"/"-mask" lines tell of the lock mask. */
    private Activity start(String keys) throws Exception {
        // Ends any earlier run first, because the vendor loop calls start once per vendor within
        // one test.
        if (run != null) {
            run.end();
        }
        run = new GameRun();
        File f = File.createTempFile("mkrc", ".json");
        f.deleteOnExit();
        // For "FAN-u1" the file holds {"remote_config":"{\"phoneInterstitialIds\":\"FAN-u1\"}"}:
        // the inner JSON is escaped inside a string value.
        Files.write(f.toPath(), ("{\"remote_config\":\"{\\\"phoneInterstitialIds\\\":\\\"" + keys + "\\\"}\"}").getBytes());
        Activity activity = run.startReady(f.getPath());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Of the children added here only the mask is clickable, so it prints +mask; any
                // removal prints -mask.
                System.out.println(child.isClickable() ? "+mask" : "+view");
            }

            public void onChildViewRemoved(View parent, View child) {
                System.out.println("-mask");
            }
        });
        return activity;
    }

    private int count(String what) {
        // With limit -1 trailing empty pieces are kept, so the piece count minus one is the number
        // of occurrences.
        return run.unity().split(what, -1).length - 1;
    }

    private static boolean show() {
        return MkMultipleInterstitials.getInstance().show();
    }

    @Test
    public void eachVendorLoadsShowsBehindTheMaskAndLoadsAgainWhenClosed() throws Exception {
        for (String vendor : new String[] {"DFP", "FAN", "ADMOB", "MOPUB", "APPLOVIN", "UNITY"}) {
            start(vendor + "-u1");
            // There is one key per run, so exactly one load is expected.
            assertEquals(vendor, 1, count("onAdsLoaded 2"));
            assertTrue(vendor, show());
            run.loop(250);
            // Unity Ads shows without the mask
            String shown = vendor.equals("UNITY") ? EXPANDED : "+mask\n" + EXPANDED + "-mask\n";
            assertTrue(vendor + run.unity(), run.unity().endsWith("onAdsLoaded 2\n" + shown));
            run.loop(100);
            // Closing the ad sends a collapse followed at once by a fresh load.
            assertTrue(vendor + run.unity(), run.unity().endsWith(shown
                    + "UnitySendMessage [AdsManager] onAdsCollapsed 2\nUnitySendMessage [AdsManager] onAdsLoaded 2\n"));
        }
    }

    @Test
    public void failedAndUnopenedAdsAreRequestedAgain() throws Exception {
        // "DFP-" has an empty id and fails at start, while the other two load.
        start("DFP-,ADMOB-a,FAN-f");
        long started = System.currentTimeMillis();
        assertEquals(1, count("onAdsFailed 2"));
        assertTrue(show());
        // the first loaded unit shows with the mask, its open waits on a main thread held for 6 s
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(run.unity().endsWith("+mask\n"));
        // Sleeping past 6 s of real time lets the show time-out fire, and the log gives the
        // time-out as the request's cause.
        Thread.sleep(6300);
        assertTrue(ShadowLog.getLogsForTag("InterstitialLog").toString()
                .contains("Requesting Ad_2. ==> Case: [request from show time out]"));
        // Running the looper then removes the mask, and the reload after the time-out makes a
        // third load on top of the two from start.
        run.loop(100);
        assertTrue(run.unity(), run.unity().contains("-mask\n"));
        assertEquals(3, count("onAdsLoaded 2"));

        // the failed unit waits in the queue for 10 s, then is requested again
        assertEquals(1, count("onAdsFailed 2"));
        // Sleeps until 10.3 s after start, whatever the earlier steps took; if 6.5 s have passed,
        // it sleeps 3.8 s.
        Thread.sleep(10300 - (System.currentTimeMillis() - started));
        run.loop(100);
        assertEquals(2, count("onAdsFailed 2"));
    }

    /** The Admob and DFP (a subclass) interstitials' load throws, as does FAN's. */
    @Implements(com.google.android.gms.ads.InterstitialAd.class)
    public static class ThrowingGoogleLoad {
        @Implementation
        protected void loadAd(com.google.android.gms.ads.AdRequest request) {
            throw new IllegalStateException("load");
        }
    }

    @Implements(com.facebook.ads.InterstitialAd.class)
    public static class ThrowingFanLoad {
        @Implementation
        protected void loadAd() {
            throw new IllegalStateException("load");
        }
    }

    @Test
    @Config(shadows = {ThrowingGoogleLoad.class, ThrowingFanLoad.class})
    public void loadThatThrowsFailsAndTheNextPreloadRequestsAgain() throws Exception {
        start("ADMOB-a,FAN-f,DFP-d");
        // Each of the three units fails once when its load throws at start.
        assertEquals(3, count("onAdsFailed 2"));
        // preload requests all three again, each throws again, and the total becomes 6.
        MkMultipleInterstitials.getInstance().preload();
        run.loop(100);
        assertEquals(6, count("onAdsFailed 2"));
    }

    /** Instrumented, the units read the time from Robolectric's clock; a load at 0 s would count as none. */
    @Test
    @Config(instrumentedPackages = "com.common.android.ads.platform.multiple")
    public void pausedUnitsDoNotRequestAndOldFanAdsAreReloaded() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity activity = start("FAN-f");
        // A separate unit with vendor code 5 and id "p", built outside the manager, used only to
        // check pause and resume.
        SingleInterstitial unit = new SingleInterstitial.Builder(activity).setAdVendor(5).setAdID("p").build();
        unit.pause();
        // A paused unit refuses the preload and stays unloaded; resume then loads it.
        assertFalse(unit.preload("test"));
        run.loop(100);
        assertFalse(unit.isLoaded());
        unit.resume();
        run.loop(100);
        assertTrue(unit.isLoaded());
        unit.destory();

        // After 31 minutes on Robolectric's clock the FAN ad counts as old: show refuses it and
        // reloads it without a mask, and the next show succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertFalse(show());
        run.loop(100);
        assertEquals(2, count("onAdsLoaded 2"));
        assertFalse(run.unity().contains("mask"));
        assertTrue(show());
    }

    @Test
    public void dfpClickOpensTheStoreAndAdmobNativeShowsInItsActivity() throws Exception {
        Activity activity = start("ADMOB_NATIVE-n");
        SingleInterstitial dfp = new SingleInterstitial.Builder(activity).setAdVendor(1).setAdID("d").build();
        dfp.onAppEvent("other", "x");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        dfp.onAppEvent("click", "com.zenbevio.other");
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.zenbevio.other", store.getDataString());

        assertEquals(1, count("onAdsLoaded 2"));
        assertTrue(show());
        run.loop(50);
        // Showing the native unit starts AdmobNativeInterstitialActivity; the test builds that
        // activity from the intent and finds the headline three levels into its content.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdmobNativeInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdmobNativeInterstitialActivity> ad =
                Robolectric.buildActivity(AdmobNativeInterstitialActivity.class, intent).setup();
        ViewGroup adView = ad.get().findViewById(android.R.id.content);
        TextView headline = (TextView) ((ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Native ad n", headline.getText().toString());
        assertTrue(run.unity().endsWith(EXPANDED));

        // Back finishes the activity and drops the stored native data for id "n"; once the looper
        // runs, Unity gets a collapse and then a reload.
        ad.get().onBackPressed();
        assertTrue(ad.get().isFinishing());
        assertNull(AdmobNativeBridge.getInstance().getNativeBean("n"));
        run.loop(350);
        assertTrue(run.unity().endsWith("onAdsCollapsed 2\nUnitySendMessage [AdsManager] onAdsLoaded 2\n"));
    }
}
