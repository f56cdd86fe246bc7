/*
 * Robolectric tests of MkMultipleRewards, which takes turns between rewarded video units listed in
 * the remote config. Tests start the game with stubs/remote_config.json, or with a copy whose id
 * list is swapped, then show ads and run the looper. They check Unity's expand/reward/collapse
 * lines, the ads_request analytics events in the log, and SingleReward's log of opens and
 * preloads. Other cases cover a cleared interruption, a lost network, and failed loads retried
 * after 10 s or on resume.
 */
package com.common.android.ads.platform.multiple;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.android.ads.AdsManager;
import com.common.android.utils.MkSDK;
import com.zenbevio.game.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MkMultipleRewardsTest {
    private static final String CONFIG = "stubs/remote_config.json";
    private static final String EXPANDED = "UnitySendMessage [AdsManager] onAdsExpanded 4\n";
    /**
     * A reward is an expand line followed at once by onRewarded with coins,1,false.
     */
    private static final String REWARDED = EXPANDED + "UnitySendMessage [AdsManager] onRewarded coins,1,false\n";
    private final GameRun run = new GameRun();

    @After
    public void tearDown() {
        run.end();
    }

    @Test
    public void dfpVideoRewardsTheGameAndUnitsAlternate() {
        showTwice(CONFIG, "remote-reward-1", "remote-reward-2");
    }

    @Test
    public void adColonyVideoRewardsTheGameAndZonesAlternate() throws Exception {
        showTwice(config("ADCOLONY-zone-a,ADCOLONY-zone-b"), "zone-a", "zone-b");
    }

    @Test
    public void loadedDfpVideoStillShowsAfterAnInterruption() throws Exception {
        run.startReady(config("DFP-r1,DFP-r2"));
        // Switching the interruption on and off must leave the loaded unit showable, with two
        // requests in all by the end.
        AdsManager.getInstance().setAdsInterrupted(true);
        AdsManager.getInstance().setAdsInterrupted(false);
        run.loop(100);
        assertTrue(MkMultipleRewards.getInstance().show());
        run.loop(1000);
        assertTrue(run.unity(), run.unity().contains(REWARDED));
        assertTrue(run.unity().contains("onAdsCollapsed 4"));
        assertEquals(2, requested("r1", "r2").size());
    }

    @Test
    public void withoutNetworkNoVendorShows() {
        run.startReady(CONFIG);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network show returns false and nothing expands; restoring a connected
        // Wi-Fi network lets the same call succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MkMultipleRewards.getInstance().show());
        run.loop(1000);
        assertFalse(run.unity().contains(EXPANDED));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MkMultipleRewards.getInstance().show());
        run.loop(1000);
        assertTrue(run.unity().contains(EXPANDED));
    }

    @Test
    public void failedLoadIsRequestedAgainAfter10sOrOnceResumed() throws Exception {
        // Both ids are empty, so both units fail; the first unit is paused right after Unity is
        // ready so that its retry is held back.
        run.start(config("DFP-,ADCOLONY-"));
        run.loop(500);
        MkSDK.getInstance().unityIsReady();
        SingleReward dfp = units().get(0);
        dfp.pause();
        run.loop(100);
        assertTrue(run.unity().contains("onAdsFailed 4"));
        // requests() gives "dfp adcolony" counts; so far each was requested once.
        assertEquals("1 1", requests());

        // After 10.5 s only the unpaused AdColony unit has been retried.
        Thread.sleep(10500);
        run.loop(100);
        assertEquals("1 2", requests());

        // Resuming lets DFP retry, and another 10 s brings a third AdColony try, giving "2 3".
        dfp.resume();
        Thread.sleep(10000);
        run.loop(100);
        assertEquals("2 3", requests());
    }

    private void showTwice(String config, String first, String second) {
        run.startReady(config);
        // At start only the first unit is requested; after two shows the log reads first, second,
        // first as the units take turns.
        assertEquals(asList(first), requested(first, second));
        for (int i = 0; i < 2; i++) {
            assertTrue(MkMultipleRewards.getInstance().show());
            run.loop(1000);
        }
        assertEquals(asList(first, second, first), requested(first, second));
        String unity = run.unity();
        // Pattern.quote is needed because REWARDED holds brackets; limit -1 keeps the last piece,
        // so the count is the piece count minus one.
        assertEquals(unity, 2, unity.split(Pattern.quote(REWARDED), -1).length - 1);
        assertEquals(unity, 2, unity.split("onAdsCollapsed 4", -1).length - 1);
        int opened = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SingleReward")) {
            opened += item.msg.endsWith("rewarded video opened") ? 1 : 0;
        }
        assertEquals(2, opened);
    }

    /** The ids among a and b of the "ads_request" analytics events, in order. */
    private static List<String> requested(String a, String b) {
        List<String> ids = new ArrayList<>();
        // Requiring a comma or closing brace after the label stops an id from also matching a
        // longer label it is a prefix of; for example, "label=zone-a}" yields zone-a.
        Pattern p = Pattern.compile("action=ads_request, .*label=(" + a + "|" + b + ")[,}]");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** "dfp adcolony" counts of the rewarded requests in SingleReward's log. */
    private static String requests() {
        int dfp = 0;
        int adcolony = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SingleReward")) {
            // Only lines starting with these exact prefixes, including the two spaces, are
            // counted.
            dfp += item.msg.startsWith("DFP-  preload") ? 1 : 0;
            adcolony += item.msg.startsWith("ADCOLONY-  preload") ? 1 : 0;
        }
        return dfp + " " + adcolony;
    }

    @SuppressWarnings("unchecked")
    private static List<SingleReward> units() throws Exception {
        // Reads the private mContainer list by reflection; the retry test takes index 0 as its DFP
        // unit.
        Field field = MkMultipleRewards.class.getDeclaredField("mContainer");
        field.setAccessible(true);
        return (List<SingleReward>) field.get(MkMultipleRewards.getInstance());
    }

    private static String config(String rewardedIds) throws Exception {
        // Only this exact id list in the bundled file is replaced; if that text differs, replace
        // changes nothing and the bundled ids stay.
        String json = new String(Files.readAllBytes(Paths.get(CONFIG)), "UTF-8")
                .replace("DFP-remote-reward-1,DFP-remote-reward-2,ADCOLONY-remote-zone-1", rewardedIds);
        Path file = Files.createTempFile("remote_config", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, json.getBytes("UTF-8"));
        return file.toString();
    }
}
