/*
 * Loads one AdMob native ad at a time, shows it in a full-screen container laid over the activity,
 * and reports each stage to the IFAdsAdmobMy callback with ad type 6. Control runs from load(),
 * whose native-ad callback stores the ad and sets isLoaded, to show(), which calls addView() to
 * inflate the layout and populateNativeAdView() to bind the assets, and ends in hide(), reached
 * from the close button or directly, which removes the views and destroys the ad. isLoading and
 * isLoaded are shared by the loader callbacks, check4Load() and isAd4Show(). show() needs a
 * completed load; without a held ad it reports a show failure.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import mygame.unity.plugin.R;

public class AdmobMyNativeCollapse {

    protected IFAdsAdmobMy mCb;
    ViewGroup parentView;
    protected Activity activity;
    protected String placement;
    protected boolean isLoading = false;
    protected boolean isLoaded = false;
    /**
     * Seconds before the close button appears. It starts at 3 and is replaced by the value passed
     * to each show() call.
     */
    private int timeShowBtClose = 3;

    /**
     * load() reads this to pick the media aspect ratio: 0 requests portrait media and any other
     * value requests landscape.
     */
    private int orient = 0; //0 - portrait, otherwise landscape

    /**
     * The ad held for display. A successful load sets it; a new load, a load failure or hide()
     * clears it. show() displays the ad only while this is non-null.
     */
    NativeAd nativeAd = null;

    /**
     * Set only when a load succeeds, so click, impression, paid and show reports carry the id of
     * the last ad that loaded. Before any success it keeps its initial value.
     */
    String adUnitId = "";

    public AdmobMyNativeCollapse(Activity activity, String placement, int orient, IFAdsAdmobMy mCb) {
        this.activity = activity;
        this.mCb = mCb;
        this.placement = placement;
        this.orient = orient;
    }

    /**
     * True only when idle, meaning no request is in flight and no ad is held. For example, after
     * hide() clears isLoaded it returns true, and while a request runs it returns false.
     */
    public boolean check4Load() {
        if (!isLoaded && !isLoading) {
            return true;
        }

        return false;
    }

    /**
     * The full-screen container is made over the activity content the first time. The layout is
     * inflated with a null parent, so its root layout params are not applied until it is added.
     */
    void addView() {
        if (parentView == null) {
            parentView = new RelativeLayout(activity);
            activity.addContentView(parentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View adsItem = inflater.inflate(R.layout.native_collapse, null);
        // Assets and the close-button timer are bound before the item is attached, so the ad never
        // shows unpopulated.
        populateNativeAdView(nativeAd, (NativeAdView) adsItem);
        parentView.addView(adsItem);
        parentView.setVisibility(View.VISIBLE);
    }

    /**
     * Each step is guarded by a null check, so repeated calls destroy the ad only once. No ad is
     * held afterwards, so check4Load() allows the next load.
     */
    public void hide() {
        if(null != parentView) {
            parentView.removeAllViews();
            parentView.setVisibility(View.INVISIBLE);
        }
        if (null != nativeAd) {
            nativeAd.destroy();
            nativeAd = null;
        }
        isLoaded = false;
    }

    /**
     * True from a successful load until hide(), a new load() or a load failure. show() does not
     * clear it, so it stays true while the ad is on screen.
     */
    public boolean isAd4Show() {
        return isLoaded;
    }

    public void load(final String adID) {

        AdsAdmobMy.log("ntcl " +placement+  " load=" + adID);
        // A null id or one shorter than 3 characters fails at once through onLoadFail, and no
        // request is sent.
        if (adID == null || adID.length() < 3) {
            mCb.onLoadFail(6, placement, adID, "No ads id");
            return;
        }

        // While a request is in flight, further calls do nothing and fire no callback.
        if (!isLoading) {
            isLoading = true;
            isLoaded = false;
            nativeAd = null;
            // Video starts with sound on and asks for custom playback controls.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).setCustomControlsRequested(true).build();
            NativeAdOptions.Builder builder;
            if (orient == 0) { //portrait
                AdsAdmobMy.log("ntcl " +placement+  " load MediaAspectRatio.PORTRAIT");
                builder = new NativeAdOptions.Builder().setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT);
            } else {
                AdsAdmobMy.log("ntcl " +placement+  " load MediaAspectRatio.LANDSCAPE");
                builder = new NativeAdOptions.Builder().setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE);
            }

            builder.setVideoOptions(videoOptions);


            AdLoader.Builder loaderBuilder = new AdLoader.Builder(activity, adID)
                    .forNativeAd(nativeAd -> {
                        // If the activity is gone when the ad arrives, the ad is destroyed and the
                        // flags are reset so check4Load() allows another try. mCb gets no callback
                        // in this case.
                        if (activity != null && activity.isDestroyed()) {
                            nativeAd.destroy();
                            isLoading = false;
                            isLoaded = false;
                            this.nativeAd = null;
                            return;
                        }
                        AdsAdmobMy.log("ntcl " +placement+  " onloaded");
                        isLoading = false;
                        isLoaded = true;
                        this.nativeAd = nativeAd;
                        adUnitId = adID;
                        // onLoaded fires before the paid-event listener is attached, so paid
                        // events are only forwarded from this point on.
                        mCb.onLoaded(6, placement, adID);

                        this.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                AdsAdmobMy.log("ntcl " +placement+  " onPaidEvent=" + adValue.getValueMicros() + "-" + adValue.getCurrencyCode());
                                // The micros value is multiplied by 1000 before it is forwarded.
                                // For example, 2500 micros is reported as 2,500,000.
                                mCb.onPaidEvent(6, placement, adUnitId, adValue.getPrecisionType(),adValue.getCurrencyCode(), adValue.getValueMicros()*1000);
                            }
                        });

                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            AdsAdmobMy.log("ntcl " +placement+  " onAdClicked");
                            mCb.onClick(6, placement, adUnitId);
                        }

                        @Override
                        public void onAdClosed() {
                            AdsAdmobMy.log("ntcl " +placement+  " onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AdsAdmobMy.log("ntcl " +placement+  " onload fail=" + loadAdError.getCode() + "-" + loadAdError.getMessage());
                            // Clearing isLoading lets a later load() start again. The failure
                            // reports the id that failed.
                            isLoading = false;
                            isLoaded = false;
                            nativeAd = null;
                            mCb.onLoadFail(6, placement, adID,loadAdError.getCode() + "-" + loadAdError.getMessage());
                        }

                        @Override
                        public void onAdImpression() {
                            AdsAdmobMy.log("ntcl " +placement+  " onAdImpression");
                            // The callback name is used as spelled on the interface.
                            mCb.onImpresstion(6, placement, adUnitId);
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdOpened() {
                            AdsAdmobMy.log("ntcl " +placement+  " onAdOpened");
                        }

                        @Override
                        public void onAdSwipeGestureClicked() {
                            AdsAdmobMy.log("ntcl " +placement+  " onAdSwipeGestureClicked");
                        }
                    })
                    .withNativeAdOptions(builder.build());

            AdLoader adLoader = loaderBuilder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Binds the ad's assets to views found by id in the inflated layout. The layout must contain
     * ad_media, ad_headline, ad_body, ad_call_to_action, ad_app_icon and ad_close, or the casts
     * and calls below fail. Asset views are registered on adView before setNativeAd so the SDK
     * knows them when the ad is attached.
     */
    void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set other ad assets.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ImageView iconImage = adView.findViewById(R.id.ad_app_icon);
        // setClipToOutline exists only from API 21, so older devices show the icon without
        // clipping to its outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            iconImage.setClipToOutline(true);
        adView.setIconView(iconImage);

        // The headline and media content are guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        mediaView.setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            // A missing body becomes INVISIBLE and keeps its layout space. A missing icon below
            // uses GONE and gives its space up.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            // A missing call-to-action also stays INVISIBLE, so the layout does not shift.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This is called after every asset view is set and filled, so the ad is attached to a
        // fully bound view.
        adView.setNativeAd(nativeAd);

        // Registers video lifecycle callbacks when the ad has a video asset.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Callbacks are only registered when the media has video. onVideoEnd adds nothing beyond
        // the default behaviour.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

        // The close button calls hide(), which removes the view and destroys the ad, so a new load
        // is needed before the next show.
        Button btClose = adView.findViewById(R.id.ad_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        // The button starts hidden and is shown after timeShowBtClose * 1000 ms; with the default
        // of 3 that is 3000 ms. new Handler() binds to the calling thread's Looper, so this must
        // run on a thread that has one, such as the UI thread.
        btClose.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btClose.setVisibility(View.VISIBLE);
            }
        }, timeShowBtClose*1000);
    }

    public void show(int alig, int width, boolean disableReload, int timeShowBtClose) {
        AdsAdmobMy.log("ntcl " +placement+  " show pos="+ alig + ", width=" + width +", timebtclose=" + timeShowBtClose);
        // Stored before addView(), because populateNativeAdView() reads it for the close-button
        // delay.
        this.timeShowBtClose = timeShowBtClose;

        if (nativeAd != null) {
            addView();
            mCb.onShowed(6, placement, adUnitId);
        } else {
            // With no ad held, hide() still resets the container and isLoaded before the failure
            // is reported.
            hide();
            mCb.onShowFail(6, placement, adUnitId,"null ad");
        }


    }
}
