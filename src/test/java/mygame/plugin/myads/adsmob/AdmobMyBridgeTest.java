/*
 * Robolectric tests of the static ads bridge on a game activity, reading the callbacks a Recorder
 * collects and the AdView children of the window. Each call string is the callback name, the ad
 * type from IFAdsAdmobMy, the placement, the ad unit id and any message; well-formed ids load, and
 * BAD fails with BAD_MESSAGE. The tests cover each ad kind's load and show, placement and key
 * handling, skipped or refused loads, banner positions, calls from another thread, and test
 * devices with logging.
 */
package mygame.plugin.myads.adsmob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobMyBridgeTest {
    static final String ID = "ca-app-pub-1111/2222";
    static final String ID2 = "ca-app-pub-1111/3333";
    static final String BAD = "not-an-admob-id";
    static final String BAD_MESSAGE = "1-Invalid ad unit id: " + BAD;

    private Activity activity;
    private Recorder rec;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Every ad callback in a test lands in rec.calls in arrival order.
        rec = Recorder.install(activity);
    }

    /**
     * Runs every task queued on the main looper, where loads complete and shows take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first AdView under the window's decor view that has this ad unit id and is
     * shown, or null; a hidden or destroyed banner gives null.
     */
    private AdView shownBanner(String id) {
        for (AdView view : Recorder.find(activity.getWindow().getDecorView(), AdView.class)) {
            if (id.equals(view.getAdUnitId()) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Reads a RelativeLayout rule from a banner's layout params, to tell top, bottom or centered
     * placement; it throws if the params are of another type.
     */
    private static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
    }

    @Test
    public void openAdLoadsAndShowsPerPlacement() {
        AdmobMyBridge.loadOpenAd(0, "start", ID);
        AdmobMyBridge.loadOpenAd(0, "resume", BAD);
        idle();
        // The failed placement refuses to show while the other one shows; once dismissed, the ad
        // is used up, so a second show returns false.
        assertFalse(AdmobMyBridge.showOpenAd(0, "resume", 0));
        assertTrue(AdmobMyBridge.showOpenAd(0, "start", 0));
        idle();

        assertEquals(asList("onLoaded 7 start " + ID, "onLoadFail 7 resume " + BAD + " " + BAD_MESSAGE,
                "onShowed 7 start " + ID, "onImpresstion 7 start " + ID, "onDismissed 7 start " + ID), rec.calls);
        assertFalse(AdmobMyBridge.showOpenAd(0, "start", 0));
    }

    @Test
    public void interstitialReportsTheLoadedThenTheShownPlacement() throws InterruptedException {
        assertFalse(AdmobMyBridge.showFull(0, "level_end", 0));
        AdmobMyBridge.loadFull(0, "level_end", ID);
        idle();
        // Shown under a placement other than the one it loaded with; every callback from the show
        // on carries the show's placement.
        assertTrue(AdmobMyBridge.showFull(0, "pause", 0));
        idle();

        // Waits for the dismissal before reading the whole list.
        assertTrue(rec.waitFor("onDismissed 4 pause " + ID));
        assertEquals(asList("onLoaded 4 level_end " + ID, "onShowed 4 pause " + ID,
                "onImpresstion 4 pause " + ID, "onDismissed 4 pause " + ID), rec.calls);
        assertFalse(AdmobMyBridge.showFull(0, "pause", 0));
    }

    @Test
    public void rewardedReportsTheRewardBeforeItCloses() {
        AdmobMyBridge.loadGift(0, "shop", ID);
        idle();
        assertTrue(AdmobMyBridge.showGift(0, "revive"));
        idle();

        // The reward arrives after the impression and before the dismissal.
        assertEquals(asList("onLoaded 5 shop " + ID, "onShowed 5 revive " + ID, "onImpresstion 5 revive " + ID,
                "onRewarded 5 revive " + ID, "onDismissed 5 revive " + ID), rec.calls);
        assertFalse(AdmobMyBridge.showGift(0, "revive"));
    }

    @Test
    public void bannersArePlacedPerPlacementThenHiddenAndDestroyed() {
        AdmobMyBridge.loadBanner(0, "home", false, ID, false);
        AdmobMyBridge.loadBanner(0, "game", false, ID2, false);
        idle();
        assertTrue(AdmobMyBridge.showBanner(0, "home", false, 1, 0, 0, false, 0f));
        assertTrue(AdmobMyBridge.showBanner(0, "game", false, 0, 0, 0, false, 0f));

        assertTrue(rec.calls.containsAll(asList("onLoaded 0 home " + ID, "onLoaded 0 game " + ID2)));
        // Position 1 aligns the banner to the bottom and position 0 to the top.
        assertEquals(RelativeLayout.TRUE, rule(shownBanner(ID), RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, rule(shownBanner(ID2), RelativeLayout.ALIGN_PARENT_TOP));

        // One hide with key 0 hides both placements' banners, and one destroy removes every AdView
        // and reports each.
        AdmobMyBridge.hideBanner(0);
        assertEquals(null, shownBanner(ID));
        assertEquals(null, shownBanner(ID2));

        AdmobMyBridge.destroyBanner(0);
        assertTrue(Recorder.find(activity.getWindow().getDecorView(), AdView.class).isEmpty());
        assertTrue(rec.calls.containsAll(asList("onDesTroyAd 0 home " + ID, "onDesTroyAd 0 game " + ID2)));
    }

    @Test
    public void aShownBannerWhoseRefreshFailsGivesWayToTheLoadInFlight() {
        AdmobMyBridge.loadBanner(0, "home", false, ID, false);
        idle();
        AdmobMyBridge.showBanner(0, "home", false, 0, 0, 0, false, 0f);
        AdView shown = shownBanner(ID);
        // its next refresh fails (the stand-in fails any id not in AdMob's form) while a new load runs
        shown.setAdUnitId(BAD);
        // Reloading the shown view with BAD fails, and the failure is reported with the
        // placement's id ID, not the view's new one.
        shown.loadAd(new AdRequest.Builder().build());
        AdmobMyBridge.loadBanner(0, "home", false, ID2, false);
        idle();

        // After the failure, the banner loaded with ID2 is the one shown, and it is the only
        // AdView left.
        assertTrue(rec.calls.contains("onLoadFail 0 home " + ID + " " + BAD_MESSAGE));
        assertTrue(shownBanner(ID2) != null);
        assertEquals(1, Recorder.find(activity.getWindow().getDecorView(), AdView.class).size());
    }

    @Test
    public void collapsibleBannerShowsWhatLoadedAndReportsWhatFailed() {
        AdmobMyBridge.loadBannerCl(0, "cl_home", ID, false);
        AdmobMyBridge.loadBannerCl(0, "cl_game", BAD, false);
        idle();
        assertTrue(AdmobMyBridge.showBannerCl(0, "cl_home", 1, 0, 0, false, 0f));
        // A placement whose load failed refuses to show; type 1 reports both the success and the
        // failure.
        assertFalse(AdmobMyBridge.showBannerCl(0, "cl_game", 1, 0, 0, false, 0f));

        assertEquals(asList("onLoaded 1 cl_home " + ID, "onLoadFail 1 cl_game " + BAD + " " + BAD_MESSAGE), rec.calls);
        assertTrue(shownBanner(ID) != null);

        AdmobMyBridge.hideBannerCl(0);
        assertEquals(null, shownBanner(ID));
        AdmobMyBridge.destroyBannerCl(0);
        assertTrue(rec.calls.contains("onDesTroyAd 1 cl_home " + ID));
    }

    @Test
    public void rectangleShownBeforeItsLoadAppearsWhenLoaded() {
        // Asked to show before any load it returns false, yet the request is kept: once loaded,
        // the banner appears centered vertically by position 2, while rect_end, only loaded, stays
        // hidden until it is shown.
        assertFalse(AdmobMyBridge.showBannerRect(0, "rect_menu", 2, 1f, 0f, 0f));
        AdmobMyBridge.loadBannerRect(0, "rect_menu", ID);
        AdmobMyBridge.loadBannerRect(0, "rect_end", ID2);
        idle();

        AdView rect = shownBanner(ID);
        assertEquals(RelativeLayout.TRUE, rule(rect, RelativeLayout.CENTER_VERTICAL));
        assertEquals(null, shownBanner(ID2));
        assertTrue(AdmobMyBridge.showBannerRect(0, "rect_end", 0, 1f, 0f, 0f));

        // Hide clears the shown rectangle; destroy reports both placements with type 2.
        AdmobMyBridge.hideBannerRect(0);
        assertEquals(null, shownBanner(ID));
        AdmobMyBridge.destroyBannerRect(0);
        assertTrue(rec.calls.containsAll(asList("onDesTroyAd 2 rect_menu " + ID, "onDesTroyAd 2 rect_end " + ID2)));
    }

    @Test
    public void keysZeroAndOneKeepSeparateAds() {
        AdmobMyBridge.loadFull(0, "p", ID);
        idle();
        // Key 1 finds nothing from the key 0 load, but the later load under key 2 is one key 1 can
        // show, and key 0 still shows its own.
        assertFalse(AdmobMyBridge.showFull(1, "p", 0));
        AdmobMyBridge.loadFull(2, "p", ID2);
        idle();
        assertEquals(asList("onLoaded 4 p " + ID, "onLoaded 4 p " + ID2), rec.calls);
        assertTrue(AdmobMyBridge.showFull(1, "p", 0));
        assertTrue(AdmobMyBridge.showFull(0, "p", 0));
    }

    @Test
    public void aShortIdOrAnEmptyShowIsRefusedHarmlessly() {
        // An id this short fails at once, before any idle, with the No ads id message.
        AdmobMyBridge.loadBanner(0, "home", false, "x", false);
        assertEquals(asList("onLoadFail 0 home x No ads id"), rec.calls);
        // Shows with nothing loaded return false and add no callback.
        assertFalse(AdmobMyBridge.showFull(0, "p", 0));
        assertFalse(AdmobMyBridge.showGift(0, "p"));
        assertFalse(AdmobMyBridge.showNativeFull(0, "p", 0, 3, false));
    }

    @Test
    public void aLoadIsSkippedWhileLoadedOrInFlightUntilClearCurr() {
        AdmobMyBridge.loadFull(0, "f", ID);
        // The second load while the first is in flight, and the later loads of ads already loaded,
        // add no callbacks.
        AdmobMyBridge.loadFull(0, "f", ID);
        AdmobMyBridge.loadGift(0, "g", ID);
        idle();
        AdmobMyBridge.loadFull(0, "f", ID);
        AdmobMyBridge.loadGift(0, "g", ID);
        idle();
        assertEquals(asList("onLoaded 4 f " + ID, "onLoaded 5 g " + ID), rec.calls);

        // Clearing the current ad lets the next load run, giving two more onLoaded calls for four
        // in all.
        AdmobMyBridge.clearCurrFull(0, "f");
        AdmobMyBridge.clearCurrGift(0, "g");
        AdmobMyBridge.loadFull(0, "f", ID);
        AdmobMyBridge.loadGift(0, "g", ID);
        idle();
        assertEquals(4, rec.calls.size());
    }

    @Test
    public void aFailedLoadIsReportedAndAllowsTheNext() {
        AdmobMyBridge.loadFull(0, "f", BAD);
        AdmobMyBridge.loadGift(0, "g", BAD);
        idle();
        AdmobMyBridge.loadFull(0, "f", ID);
        AdmobMyBridge.loadGift(0, "g", ID);
        idle();
        // After a failed load, the next load with a good id goes ahead.
        assertEquals(asList("onLoadFail 4 f " + BAD + " " + BAD_MESSAGE, "onLoadFail 5 g " + BAD + " " + BAD_MESSAGE,
                "onLoaded 4 f " + ID, "onLoaded 5 g " + ID), rec.calls);
    }

    @Test
    public void aHideOrDestroyThenAShowBeforeTheUiTaskKeepsTheBannerShown() throws InterruptedException {
        AdmobMyBridge.loadBanner(0, "home", false, ID, false);
        idle();
        AdmobMyBridge.showBanner(0, "home", false, 0, 0, 0, false, 0f);

        // the game's thread, while the UI thread is busy
        Thread game = new Thread(() -> {
            AdmobMyBridge.hideBanner(0);
            AdmobMyBridge.destroyBanner(0);
            AdmobMyBridge.showBanner(0, "home", false, 0, 0, 0, false, 0f);
        });
        game.start();
        game.join();
        idle();
        assertTrue(shownBanner(ID) != null);
    }

    @Test
    public void testDevicesAndTheLogSwitch() {
        // A comma-separated list becomes the request configuration's test device ids, in order.
        AdsAdmobMy ads = new AdsAdmobMy(activity, rec);
        ads.setTestDevices("device-a,device-b");
        assertEquals(asList("device-a", "device-b"), MobileAds.getRequestConfiguration().getTestDeviceIds());

        // With logging off, Initialize writes nothing under the mysdk tag; with it on, the first
        // entry reads myadsmob: Initialize.
        ads.setLog(false);
        ads.Initialize();
        assertTrue(ShadowLog.getLogsForTag("mysdk").isEmpty());
        ads.setLog(true);
        ads.Initialize();
        assertEquals("myadsmob: Initialize", ShadowLog.getLogsForTag("mysdk").get(0).msg);
    }
}
