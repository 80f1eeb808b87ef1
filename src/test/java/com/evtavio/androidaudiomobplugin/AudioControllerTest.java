/*
 * Robolectric tests of AudioController set up the way Unity drives it: built with no arguments,
 * then given a context and a callback. Each test reads the shadowed AudioManager directly to check
 * the controller's volume fraction, its headphone state, the thread its callback runs on, and its
 * audio focus request and release.
 */
package com.evtavio.androidaudiomobplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    private AudioManager audioManager;
    private AudioController controller;
    /**
     * Holds the thread of each callback, so tests can count calls and check where they ran.
     */
    private final List<Thread> callbackThreads = new ArrayList<>();

    @Before
    public void setUp() {
        // as Unity does: the game activity, then the controller built with no arguments
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        audioManager = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Starts the music stream at 7 of its 15 steps, the value the volume test reads back.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        controller = new AudioController();
        controller.SetAudioManager(game);
        controller.SetCallbacks(() -> callbackThreads.add(Thread.currentThread()));
    }

    @Test
    public void getsAndSetsTheMusicVolumeAsAFraction() {
        assertEquals(15, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // 7 of 15 steps reads back as about 0.4667.
        assertEquals(7f / 15f, controller.GetDeviceVolume(), 1e-6);

        // 0.5 of 15 steps is 7.5, which lands on step 8; the two out-of-range values that follow
        // leave step 8 untouched.
        controller.SetDeviceVolume(0.5f);
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.SetDeviceVolume(1.5f);
        controller.SetDeviceVolume(-0.1f);
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void wiredHeadphonesTurnTheStateOnAndOffAndCallBack() {
        ShadowAudioManager shadow = shadowOf(audioManager);
        AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();

        shadow.addOutputDevice(headphones, true);
        // Device changes reach the controller through the main looper, so it must run before the
        // state and the callback count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.GetHeadphonesConnectedState());
        assertEquals(1, callbackThreads.size());

        shadow.removeOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.GetHeadphonesConnectedState());
        assertEquals(2, callbackThreads.size());
    }

    @Test
    public void aSettingsChangeOnAnotherThreadCallsBackOnTheUiThread() throws InterruptedException {
        Thread other = new Thread(() -> UnityPlayer.currentActivity.getContentResolver()
                .notifyChange(Settings.System.getUriFor("volume_music"), null));
        other.start();
        other.join();
        // The change was made on another thread, yet nothing is called until the main looper runs
        // its queue, and then the call comes on the main looper's thread.
        assertTrue(callbackThreads.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbackThreads.size());
        assertSame(Looper.getMainLooper().getThread(), callbackThreads.get(0));
    }

    @Test
    public void requestsAndAbandonsTransientFocus() {
        controller.RequestAudioFocus();
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();
        // The request asks for transient focus, and abandoning hands back that same request
        // object.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);

        controller.AbandonAudioFocus();
        assertSame(request.audioFocusRequest, shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
    }
}
