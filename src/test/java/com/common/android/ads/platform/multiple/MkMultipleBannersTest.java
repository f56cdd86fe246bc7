/*
 * Robolectric tests of MkMultipleBanners, which keeps a bottom strip view in the activity content
 * and shows one banner at a time on top of it. Each test writes or names a remote-config JSON with
 * banner keys and a refresh interval, starts the game, lets loads run and calls show. It then
 * checks the strip's children and counts the Unity messages in the output. The turn and reload
 * timers use real time, so waitFor sleeps before running the looper. Interruptions, clicks,
 * pause/resume, remove and destory each change what is on top.
 */
package com.common.android.ads.platform.multiple;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zenbevio.game.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MkMultipleBannersTest {
    private final GameRun run = new GameRun();
    /**
     * Set by show() to the view from getAdView; its last child is the banner in view.
     */
    private ViewGroup strip;

    @After
    public void tearDown() {
        run.end();
    }

    /** Starts the game with these phone banner keys and refresh interval (s), then shows the banners. */
    private ViewGroup start(String keys, int seconds, long preload) throws Exception {
        File file = File.createTempFile("remote", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"remote_config\":{\"phoneBannerIds\":\"" + keys
                + "\",\"bannerRefreshTimer\":" + seconds + "}}").getBytes("UTF-8"));
        return show(file.getPath(), preload);
    }

    private ViewGroup show(String config, long preload) {
        ViewGroup content = run.startReady(config).findViewById(android.R.id.content);
        // The preload milliseconds let banners load before show; with 0, show runs before any
        // banner has loaded.
        run.loop(preload);
        MkMultipleBanners.getInstance().show();
        run.loop(100);
        strip = (ViewGroup) MkMultipleBanners.getInstance().getAdView();
        return content;
    }

    private View top() {
        // The child added last is drawn on top; with no children the index is -1 and getChildAt
        // returns null.
        return strip.getChildAt(strip.getChildCount() - 1);
    }

    /** The turn and reload timers are java.util.Timer: real time. */
    private void waitFor(long ms) throws InterruptedException {
        Thread.sleep(ms);
        run.loop(100);
    }

    private int count(String message) {
        // Splitting on the whole line with limit -1 keeps trailing empty pieces, so the piece
        // count minus one is the number of matches; two matches give three pieces, so the result
        // is 2.
        return run.unity().split("\\[AdsManager\\] " + message + "\n", -1).length - 1;
    }

    @Test
    public void showPutsTheFirstLoadedBannerOnTopThenTurnsToTheNext() throws Exception {
        ViewGroup content = start("ADMOB-a,FAN-b,MOPUB-c", 1, 2500);
        // The strip must be the last child of content, full width, bottom-centred and on a black
        // background.
        assertSame(strip, content.getChildAt(content.getChildCount() - 1));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) strip.getLayoutParams();
        assertEquals(MATCH_PARENT, params.width);
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, params.gravity);
        assertEquals(Color.BLACK, ((ColorDrawable) strip.getBackground()).getColor());
        View first = top();
        assertTrue(first instanceof AdView);
        // All three keys load, but only one banner expands.
        assertEquals(3, count("onAdsLoaded 1"));
        assertEquals(1, count("onAdsExpanded 1"));

        // After the 1 s refresh the FAN banner replaces the first one, which is detached from the
        // strip.
        waitFor(1100);
        assertTrue(top() instanceof com.facebook.ads.AdView);
        assertNull(first.getParent());
        waitFor(1500);
        // By then a fourth load has arrived after the three at start.
        assertEquals(4, count("onAdsLoaded 1"));
    }

    @Test
    public void clickedBannerIsReplacedOnResumeAndRemoveCollapses() throws Exception {
        ViewGroup content = show("stubs/remote_config.json", 2500);
        View clicked = top();
        clicked.performClick();
        run.loop(100);
        assertEquals(1, count("onAdsClicked 1"));
        // A clicked banner is taken off the strip at once, and on resume a different banner takes
        // its place.
        assertEquals(0, strip.getChildCount());
        run.controller.pause();
        run.controller.resume();
        assertTrue(top() != null && top() != clicked);

        // The layout set before remove keeps only its 60 px height; the width stays MATCH_PARENT,
        // and remove detaches the strip and sends one collapse.
        MkMultipleBanners.getInstance().setLayout(new FrameLayout.LayoutParams(100, 60));
        MkMultipleBanners.getInstance().remove();
        run.loop(100);
        assertEquals(-1, content.indexOfChild(strip));
        assertEquals(1, count("onAdsCollapsed 1"));
        assertEquals(MATCH_PARENT, strip.getLayoutParams().width);
        assertEquals(60, strip.getLayoutParams().height);
    }

    @Test
    public void interruptingStopsRequestsAndTurnsUntilRecovered() throws Exception {
        start("ADMOB-a,FAN-b,MOPUB-c", 1, 2500);
        View first = top();
        // While ads are interrupted, neither pause/resume nor 2.5 s of refresh turns swap the
        // banner or start new loads.
        AdsManager.getInstance().setAdsInterrupted(true);
        run.controller.pause();
        run.controller.resume();
        waitFor(2500);
        assertSame(first, top());
        assertEquals(3, count("onAdsLoaded 1"));

        // Clearing the interruption turns to another banner at once and adds one load.
        AdsManager.getInstance().setAdsInterrupted(false);
        run.loop(100);
        assertNotSame(first, top());
        assertEquals(4, count("onAdsLoaded 1"));
    }

    @Test
    public void blankKeyIsSkippedAndFailedKeyIsRequestedAgainFromTheQueue() throws Exception {
        // shown before any is loaded: the first one that loads appears
        start("MOPUB-, ,ADMOB-a,FAN-b", 1, 0);
        assertEquals(1, count("onAdsFailed 1"));
        assertEquals(0, strip.getChildCount());
        run.loop(1000);
        assertTrue(top() instanceof AdView);
        run.loop(1000);
        waitFor(1100);
        waitFor(1100);
        waitFor(8500); // the queue timer: 10 s
        // About 13 s after start, the failed unit has come back out of the queue and failed a
        // second time, and the log names the queue as the request's cause.
        assertEquals(2, count("onAdsFailed 1"));
        assertTrue(ShadowLog.getLogsForTag("BannerLog").toString()
                .contains("Requesting Ad_1. ==> Case: [request from queue_0]"));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletUsesPadIdsAndDestoryClearsEverything() throws Exception {
        ViewGroup content = show("stubs/remote_config.json", 2500);
        assertTrue(top() instanceof PublisherAdView);
        // With sw720dp the pad ids give a PublisherAdView and the strip is 90 dp high; at density
        // 2.0 that is 180 px.
        assertEquals((int) (90 * strip.getResources().getDisplayMetrics().density), strip.getLayoutParams().height);

        MkMultipleBanners banners = MkMultipleBanners.getInstance();
        // destory removes and empties the strip, sends one collapse and drops the singleton, so
        // getInstance then builds a new object with a new strip.
        banners.destory();
        run.loop(100);
        assertEquals(-1, content.indexOfChild(strip));
        assertEquals(0, strip.getChildCount());
        assertEquals(1, count("onAdsCollapsed 1"));
        assertNotSame(banners, MkMultipleBanners.getInstance());
        assertNotSame(strip, MkMultipleBanners.getInstance().getAdView());
    }
}
