/*
 * Reports device volume and headphone changes to a Unity player and controls the music stream's
 * volume and audio focus. SetAudioManager must run first: it gets the AudioManager, reads the
 * stream maximum, registers the device callback on API 23+, registers this object as an observer
 * of system settings and creates the focus listener. Device changes and settings changes both end
 * in NotifyVolumeChanged, which runs the Runnable given to SetCallbacks on the Unity activity's UI
 * thread. Volume moves in and out as a 0..1 fraction of the stream maximum.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;

 class AudioController extends ContentObserver {
	private static final String EVTAVIO_PREFIX = "Evtavio";
	private AudioManager audioManager = null;
	private AudioFocusRequest audioFocusRequest = null;
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;
	private AudioDeviceCallback audioDeviceCallback;
	private boolean areHeadphonesConnected = false;
	/**
	 * Static, so the Runnable set through any instance is the one every instance runs.
	 */
	private static Runnable volumeChangedCallback;
	/**
	 * Maximum index of STREAM_MUSIC, read once in SetAudioManager; both volume conversions scale
	 * by it.
	 */
	private int maxVolume = 0;

	public AudioController() {
		// No Handler is given, so onChange is not posted to one; NotifyVolumeChanged moves the
		// callback onto the UI thread.
		super(null);
	}
	private void SetupAudioDeviceCallback()
	{
		try {
			// AudioDeviceCallback needs API 23, hence the check for above 22; on older versions
			// the field stays null and SetAudioManager skips registering it.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				audioDeviceCallback = new AudioDeviceCallback() {
					@Override
					public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
						try {
							NotifyVolumeChanged();

							// One notification can list several devices; any wired-headphone or
							// Bluetooth A2DP entry sets the flag.
							for (AudioDeviceInfo device : addedDevices) {
								if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
									areHeadphonesConnected = true;
								}
							}
						} catch (Exception e) {
							Log.i(EVTAVIO_PREFIX, "Failed to add an audio device: " + e.getMessage());
						}
					}
					@Override
					public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
						try {
							NotifyVolumeChanged();

							// The flag is a single boolean, not a count: removing one
							// headphone-type device clears it even when another is still attached.
							for (AudioDeviceInfo device : removedDevices) {
								if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
									areHeadphonesConnected = false;
								}
							}
						} catch (Exception e) {
							Log.i(EVTAVIO_PREFIX, "Failed to remove an audio device: " + e.getMessage());
						}
					}
				};
			}
		} catch (Exception e) {
			Log.i(EVTAVIO_PREFIX, "Failed to find an audio device: " + e.getMessage());
		}
	}

	private void NotifyVolumeChanged() {
		final Executor executor = UnityPlayer.currentActivity::runOnUiThread;
		// Nothing runs until SetCallbacks has supplied a Runnable.
		if(volumeChangedCallback == null) return;
		executor.execute(volumeChangedCallback);
	}

	/**
	 * Registration includes descendant URIs, so any change under Settings.System lands here, not
	 * only volume changes.
	 */
	@Override
	public void onChange(boolean selfChange) {
		NotifyVolumeChanged();
	}

	private void OnAudioFocusChange(int focus) {

	}

	public boolean GetHeadphonesConnectedState() {
		return areHeadphonesConnected;
	}

	public void RequestAudioFocus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26+ no request is built until SetAudioManager has created the listener; the
			// request is kept so AbandonAudioFocus releases the same object.
			if(audioFocusChangeListener == null) return;
			audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
					.setOnAudioFocusChangeListener(audioFocusChangeListener)
					.build();
			audioManager.requestAudioFocus(audioFocusRequest);
		} else {
			// Before API 26 the listener itself identifies the request, asking for transient focus
			// on STREAM_MUSIC.
			audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}

	public void AbandonAudioFocus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Nothing to abandon until RequestAudioFocus has stored a request.
			if(audioFocusRequest == null) return;
			audioManager.abandonAudioFocusRequest(audioFocusRequest);
		} else {
			if(audioFocusChangeListener == null) return;
			audioManager.abandonAudioFocus(audioFocusChangeListener);
		}
	}


	public void SetAudioManager(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SetupAudioDeviceCallback();
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			// A null handler means AudioManager delivers the device callbacks on the main looper.
			audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
		}

		// Passing true also matches descendant URIs, so every system setting change reaches
		// onChange.
		context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
		audioFocusChangeListener = this::OnAudioFocusChange;
	}

	public void SetCallbacks(Runnable onVolumeChanged) {
		volumeChangedCallback = onVolumeChanged;
	}

	public float GetDeviceVolume() {
		// Current index over the maximum, e.g. 8 of 15 gives about 0.533.
		return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
	}

	public void SetDeviceVolume(float newVolume) {
		// Values outside 0..1 are dropped without any change or error.
		if(newVolume < 0.0f || newVolume > 1.0f) return;
		// Rounds up, so any positive fraction gives at least index 1: 0.5 with a maximum of 15
		// gives ceil(7.5) = 8, and 0.01 gives 1. FLAG_SHOW_UI makes the system show its volume
		// panel.
		int intVolume = (int)Math.ceil((double) newVolume * maxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, intVolume, AudioManager.FLAG_SHOW_UI);
	}
}
