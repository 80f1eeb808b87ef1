package mygame.plugin.myads.adsmax;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

/**
 * Wraps one AppLovin MAX app open ad and forwards its events to mCb, passing the constant 7 as
 * first argument. load creates the MaxAppOpenAd on first use with the application, and this object
 * receives both its ad and revenue events. isLoading and isLoaded keep a second load from starting
 * while one is pending or an ad is ready. show displays only a loaded ad, and the load-failed,
 * hidden and display-failed callbacks reset the flags so load can run again.
 */
public class MaxMyOpen extends MaxMyBaseFull implements MaxAdListener, MaxAdRevenueListener {

    MaxAppOpenAd appOpenAd = null;
    public MaxMyOpen(Activity activity, String placement, IFAdsMaxMy mCb) {
        this.activity = activity;
        this.mCb = mCb;
        this.placement = placement;
    }

    public void load(String adsId) {
        if (!isLoading && !isLoaded) {
            AdsMaxMy.log("full openad " + placement + " load=" + adsId);
            isLoading = true;
            isLoaded = false;
            // The ad object is kept across loads, so the adsId of later calls is ignored until a
            // load failure nulls it.
            if(appOpenAd==null){
                appOpenAd = new MaxAppOpenAd(adsId, this.activity.getApplication());
                appOpenAd.setListener(this);
                appOpenAd.setRevenueListener(this);
            }
            appOpenAd.loadAd();
        } else {
            AdsMaxMy.log("full openad " + placement + " load=" + adsId + ", isLoading=" + isLoading + ", isLoaded=" + isLoaded);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AdsMaxMy.log("full openad " + placement + " onloaded net=" + ad.getNetworkName());
        isLoading = false;
        isLoaded = true;

        mCb.onLoaded(7, placement, ad.getAdUnitId(), ad.getNetworkName());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AdsMaxMy.log("full openad " + placement + " onshow");
        mCb.onShowed(7, placement, ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdsMaxMy.log("full openad " + placement + " ondismiss");
        // Clearing isLoaded lets the next load start.
        isLoaded = false;

        mCb.onDismissed(7, placement, ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AdsMaxMy.log("full openad " + placement + " onclick");
        mCb.onClick(7, placement, ad.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AdsMaxMy.log("full openad " + placement + " onload fail=" + error.getCode() + "-" + error.getMessage());
        isLoading = false;
        isLoaded = false;
        // Dropping the ad object makes the next load build a new one and register this object on
        // it again.
        appOpenAd = null;
        mCb.onLoadFail(7, placement, adUnitId, error.getCode() + "-" + error.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AdsMaxMy.log("full openad " + placement + " onshowfail=" + error.getCode() + "-" + error.getMessage());
        isLoaded = false;
        mCb.onShowFail(7, placement, ad.getAdUnitId(), error.getCode() + "-" + error.getMessage());
    }
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        mCb.onPaidEvent(7, placement, ad.getAdUnitId(), ad.getNetworkName(), ad.getFormat().getLabel(), ad.getPlacement(), ad.getNetworkPlacement(), ad.getRevenue());
    }

   public void show(){
       if (appOpenAd != null && isLoaded) {
           AdsMaxMy.log("full openad " + placement + " show");
           // Cleared before showAd, so a repeated show call logs instead of showing again, and
           // load may start at once.
           isLoaded = false;
           appOpenAd.showAd();
       }
       else{
           AdsMaxMy.log("full openad " + placement + " show open null errrrrrr");
       }
   }



}
