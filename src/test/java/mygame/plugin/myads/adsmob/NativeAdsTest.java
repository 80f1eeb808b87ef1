/*
 * Robolectric tests of the native full dialog and the native collapse view, run on a game activity
 * whose pause and resume the tests drive. They check the callbacks with ad type 3 or 6, when the
 * close button appears, the dialog closing by itself after a click and a return to the game, and a
 * collapse ad being replaced after its close.
 */
package mygame.plugin.myads.adsmob;

import static java.util.Arrays.asList;
import static mygame.plugin.myads.adsmob.AdmobMyBridgeTest.BAD;
import static mygame.plugin.myads.adsmob.AdmobMyBridgeTest.BAD_MESSAGE;
import static mygame.plugin.myads.adsmob.AdmobMyBridgeTest.ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import mygame.plugin.util.PreUtil;
import mygame.unity.plugin.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private ActivityController<UnityPlayerActivity> game;
    private Activity activity;
    private Recorder rec;

    @Before
    public void setUp() {
        // The controller is kept so tests can pause and resume the activity.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = game.get();
        rec = Recorder.install(activity);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Showing a view moves the clock on a frame or two, so the times are checked 100 ms either side. */
    private static void idleUntil(long start, long millis) {
        // Idles until millis past start, counting time already spent since start.
        idleFor(start + millis - SystemClock.uptimeMillis());
    }

    /**
     * Loads under key 0, runs the load, shows with no delay and the given seconds, and returns the
     * dialog that the show opened.
     */
    private Dialog showNativeFull(String placement, int seconds) {
        AdmobMyBridge.loadNativeFull(0, placement, ID, 0);
        idleFor(0);
        assertTrue(AdmobMyBridge.showNativeFull(0, placement, 0, seconds, false));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void nativeFullShowsInADialogClosableAfterItsSeconds() {
        AdmobMyBridge.loadNativeFull(0, "nf_lose", BAD, 0);
        long start = SystemClock.uptimeMillis();
        Dialog dialog = showNativeFull("nf_win", 3);
        // A failed placement refuses to show even while another placement's dialog is up.
        assertFalse(AdmobMyBridge.showNativeFull(0, "nf_lose", 0, 3, false));

        assertTrue(dialog instanceof NativeFullView && dialog.isShowing());
        assertEquals("Stand-in ad headline", ((TextView) dialog.findViewById(R.id.ad_headline)).getText().toString());
        View close = dialog.findViewById(R.id.ad_close);
        // With 3 seconds, the close button is still hidden at 2.9 s and shown at 3.1 s.
        idleUntil(start, 2900);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleUntil(start, 3100);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The close button dismisses the dialog, and onDismissed follows the show and impression.
        close.performClick();
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertEquals(asList("onLoadFail 3 nf_lose " + BAD + " " + BAD_MESSAGE, "onLoaded 3 nf_win " + ID,
                "onShowed 3 nf_win " + ID, "onImpresstion 3 nf_win " + ID, "onDismissed 3 nf_win " + ID), rec.calls);
    }

    @Test
    public void oneClickThenBackInTheGameClosesTheDialogByItself() {
        // Set before the show; after one click on the call to action, the click count kept in
        // preferences reads 1 and CountAfterClick reads -2.
        AdmobMyBridge.setCfNtFull(0, 2, 0, 0, 0);
        Dialog dialog = showNativeFull("nf", 3);
        idleFor(0);

        dialog.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(1, PreUtil.getInt(activity, "mem_co_click_ntf", 0));
        assertEquals(-2, NativeFullView.CountAfterClick);

        long resumed = SystemClock.uptimeMillis();
        // Back in the game, the dialog closes on its own between 500 and 700 ms after the resume,
        // reporting the click and the dismissal.
        game.pause().resume();
        idleUntil(resumed, 500);
        assertTrue(dialog.isShowing());
        idleUntil(resumed, 700);
        assertFalse(dialog.isShowing());
        assertTrue(rec.calls.containsAll(asList("onClick 3 nf " + ID, "onDismissed 3 nf " + ID)));
    }

    @Test
    public void aDelayedCloseButtonCountsFromTheReturnToTheGame() {
        AdmobMyNativeFull nativeFull = new AdmobMyNativeFull(activity, "nf", new AdsAdmobMy(activity, rec), 0, rec);
        nativeFull.load(ID);
        idleFor(0);
        // With the delay on, 5 s pass and the close button stays hidden; its 2 s countdown starts
        // only at the resume.
        nativeFull.showWithDialog(2, true);
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.ad_close);
        idleFor(5000);
        assertEquals(View.INVISIBLE, close.getVisibility());

        long resumed = SystemClock.uptimeMillis();
        game.pause().resume();
        idleUntil(resumed, 1900);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleUntil(resumed, 2100);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void nativeCollapseShowsOverTheContentUntilItsCloseHidesIt() {
        // Built directly with key 0 rather than through the bridge; its callbacks carry type 6.
        AdmobMyNativeCollapse collapse = new AdmobMyNativeCollapse(activity, "ncl", 0, rec);
        collapse.load(ID);
        idleFor(0);
        long start = SystemClock.uptimeMillis();
        collapse.show(0, 0, false, 2);

        // Exactly one NativeAdView sits under the content view, and it is shown.
        List<NativeAdView> shown = Recorder.find(activity.findViewById(android.R.id.content), NativeAdView.class);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isShown());
        View close = shown.get(0).findViewById(R.id.ad_close);
        idleUntil(start, 1900);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleUntil(start, 2100);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The close removes the view and reports nothing further: no dismissal follows the
        // impression.
        close.performClick();
        assertTrue(Recorder.find(activity.findViewById(android.R.id.content), NativeAdView.class).isEmpty());
        assertEquals(asList("onLoaded 6 ncl " + ID, "onShowed 6 ncl " + ID, "onImpresstion 6 ncl " + ID), rec.calls);

        // the closed ad is gone, and the next one loads and shows
        assertFalse(collapse.isAd4Show());
        // Once closed, there is no ad to show and a new load is allowed, which then shows.
        assertTrue(collapse.check4Load());
        collapse.load(ID);
        idleFor(0);
        collapse.show(0, 0, false, 2);
        assertTrue(Recorder.find(activity.findViewById(android.R.id.content), NativeAdView.class).get(0).isShown());
    }

    @Test
    public void nativeCollapseWithNoAdRefusesToShow() {
        AdmobMyNativeCollapse collapse = new AdmobMyNativeCollapse(activity, "ncl_end", 0, rec);
        // The short id fails without a load, and the show then fails with an empty id and the null
        // ad message.
        collapse.load("x");
        collapse.show(0, 0, false, 2);
        assertEquals(asList("onLoadFail 6 ncl_end x No ads id", "onShowFail 6 ncl_end  null ad"), rec.calls);
    }
}
