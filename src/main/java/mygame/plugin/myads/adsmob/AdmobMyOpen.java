/*
 * Loads one app open ad per instance with AppOpenAd.load and shows it full screen, relaying load,
 * paid, show, impression, click and dismiss events to mCb with type 7. load() is accepted only
 * while no load is running and no ad is waiting. show() needs a loaded ad and attaches its
 * FullScreenContentCallback just before showing. Dismissal or a failed show clears isLoaded, which
 * lets the next load() run.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdmobMyOpen extends AdmobMyBaseFull {
    AppOpenAd appOpenAd = null;

    public AdmobMyOpen(Activity activity, String placement, IFAdsAdmobMy mCb) {
        this.activity = activity;
        this.mCb = mCb;
        this.placement = placement;
    }

    /**
     * The result arrives asynchronously, and both callbacks clear isLoading; a call made during a
     * load or while an ad is waiting only logs.
     */
    public void load(String adsId) {
        if (!isLoading && !isLoaded) {
            AdsAdmobMy.log("openad " + placement + " load=" + adsId);
            isLoading = true;
            isLoaded = false;
            appOpenAd = null;

            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(activity, adsId, request, new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    AdsAdmobMy.log("openad " + placement + " onloaded");
                    isLoading = false;
                    isLoaded = true;
                    // The callback parameter shadows the field, so the field is set through
                    // AdmobMyOpen.this.
                    AdmobMyOpen.this.appOpenAd = appOpenAd;
                    mCb.onLoaded(7, placement, adsId);

                    AdmobMyOpen.this.appOpenAd.setOnPaidEventListener((adValue) -> {
                        // Paid values are multiplied by 1000 before forwarding, for example 2500
                        // micros are sent as 2500000, and they are tagged with the id passed to
                        // load().
                        mCb.onPaidEvent(7, placement, adsId, adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros() * 1000L);
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdsAdmobMy.log("openad " + placement + " onload fail=" + loadAdError.getCode() + "-" + loadAdError.getMessage());
                    isLoading = false;
                    isLoaded = false;
                    appOpenAd = null;
                    mCb.onLoadFail(7, placement, adsId, loadAdError.getCode() + "-" + loadAdError.getMessage());
                }
            });
        } else {
            AdsAdmobMy.log("openad " + placement + " load=" + adsId + ", isLoading=" + isLoading + ", isLoaded=" + isLoaded);
        }
    }

    public void show() {
        AdsAdmobMy.log("openad " + placement + " show");
        // Both conditions are checked because a dismissed ad keeps its reference while isLoaded is
        // false.
        if (appOpenAd != null && isLoaded) {
            // Events from here on report the id returned by the ad itself rather than the id
            // passed to load().
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    AdsAdmobMy.log("openad " + placement + " ondismiss");
                    // Clears isLoaded but keeps the ad reference, which show() no longer uses.
                    // The next load() is allowed and nulls it.
                    isLoaded = false;
                    mCb.onDismissed(7, placement, appOpenAd.getAdUnitId());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    AdsAdmobMy.log("openad " + placement + " onshowfail=" + adError.getCode() + "-" + adError.getMessage());
                    // A failed show also clears isLoaded, so a new load() can run.
                    isLoaded = false;
                    mCb.onShowFail(7, placement, appOpenAd.getAdUnitId(), adError.getCode() + "-" + adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdsAdmobMy.log("openad " + placement + " onimpression");
                    mCb.onImpresstion(7, placement, appOpenAd.getAdUnitId());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    AdsAdmobMy.log("openad " + placement + " onshow");
                    mCb.onShowed(7, placement, appOpenAd.getAdUnitId());
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdsAdmobMy.log("openad " + placement + " onclick");
                    mCb.onClick(7, placement, appOpenAd.getAdUnitId());
                }
            });

            appOpenAd.show(activity);
        } else {
            // With no ad loaded, or one already shown, this only logs. No onShowFail callback is
            // sent.
            AdsAdmobMy.log("openad " + placement + " show open null errrrrrr");
        }
    }
}
