// Stand-in for the Google Mobile Ads SDK (an ad service), not part of it: how every load answers, and
// the full-screen ad that the interstitial, rewarded and app open stand-ins share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class StandInAd {
    static final String ADMOB_ID_PREFIX = "ca-app-pub-";

    private final String adUnitId;
    private FullScreenContentCallback contentCallback;

    protected StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers later on the main looper: an id in AdMob's form loads, any other fails. */
    public static void answer(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        post(() -> {
            if (adUnitId != null && adUnitId.startsWith(ADMOB_ID_PREFIX)) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError(1, "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** No revenue is ever paid here. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /** Shown and counted at once, the reward (if any) given, then dismissed: no person is there to close it. */
    protected void present(Runnable reward) {
        FullScreenContentCallback cb = contentCallback;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        if (reward != null) {
            reward.run();
        }
        if (cb != null) {
            post(cb::onAdDismissedFullScreenContent);
        }
    }
}
