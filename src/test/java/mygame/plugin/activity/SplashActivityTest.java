/*
 * Checks that the splash screen shows its image as a bitmap background and starts the game
 * activity exactly 500 ms after it is created, not a millisecond sooner.
 */
package mygame.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import mygame.unity.plugin.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void showsTheImageThenStartsTheGameActivityAfter500ms() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Taken before the activity is built, so the wait is measured from creation.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.findViewById(R.id.splash_lo_p).getBackground() instanceof BitmapDrawable);

        // showing the window moves the clock on a few frames
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Idles to 499 ms past creation, counting the frames already spent showing the window, so
        // no activity has started yet.
        main.idleFor(Duration.ofMillis(created + 499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // One more millisecond reaches 500 ms, and the game activity's intent appears.
        main.idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", started.getComponent().getClassName());
    }
}
