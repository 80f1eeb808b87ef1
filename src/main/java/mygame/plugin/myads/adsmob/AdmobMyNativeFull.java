/*
 * Loads one native ad through the Google Mobile Ads AdLoader and shows it full screen inside a
 * NativeFullView dialog, reporting load, show, click, impression, paid and dismiss events to mCb
 * with type 3. load() fills nativeFullAd and sets isLoaded, and showWithDialog() then needs that
 * ad. While the dialog is open, this object is registered for app lifecycle callbacks. On
 * dismissal it unregisters, destroys the ad through hideNativeFull() and hides the black cutout
 * bars. onActivityResume() closes the dialog when the user returns after a first click, and the
 * static cutout fields and views are shared by every instance.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import mygame.plugin.openad.AppOpenManager;
import mygame.plugin.openad.MyAppLifecycle;
import mygame.plugin.util.PreUtil;

public class AdmobMyNativeFull extends AdmobMyBaseFull implements MyAppLifecycle {
    /**
     * Value handed to NativeFullView; showWithDialog() overwrites it on each show.
     */
    private int timeShowBtClose = 3;
    /**
     * Any value other than 0 makes load() request landscape media.
     */
    private int orient = 0;//0:dọc-portrait, 1:ngang-landscape
    /**
     * Set by a successful load; hideNativeFull() destroys it and sets it back to null.
     */
    NativeAd nativeFullAd = null;

    /**
     * Dialog for the current show; hideNativeFull() drops it, so reCount() and the auto-close
     * runnable skip it afterwards.
     */
    NativeFullView mDialogNativeFull = null;
    AdsAdmobMy mAdParent;

    public AdmobMyNativeFull(Activity activity, String placement, AdsAdmobMy mAdParent, int orient, IFAdsAdmobMy mCb) {
        this.activity = activity;
        this.mCb = mCb;
        this.placement = placement;
        this.mAdParent = mAdParent;
        this.orient = orient;
    }

    /**
     * Forwards to the open dialog and does nothing when no dialog is shown.
     */
    private void reCount() {
        if (mDialogNativeFull != null) {
            mDialogNativeFull.reCount();
        }
    }

    /**
     * Set only when a load succeeds, so show, click and dismiss events report the id of the last
     * loaded ad.
     */
    String adUnitId = "";

    /**
     * True from the first click until the next impression, so each impression adds at most one to
     * the stored click count.
     */
    boolean isHandleClick = false;
    /**
     * Clicks since the last showWithDialog(); onActivityResume() auto-closes only when it is
     * exactly 1, so returning after a second click leaves the dialog open.
     */
    int flagClick4AutoClose = 0;

    /**
     * Starts an asynchronous load only when no load is running and no ad is waiting; otherwise it
     * just logs. The result arrives through the forNativeAd callback or onAdFailedToLoad, and both
     * clear isLoading.
     */
    public void load(String adsId) {
        if (!isLoading && !isLoaded) {
            AdsAdmobMy.log("full nt " + placement + " load=" + adsId);
            isLoading = true;
            isLoaded = false;
            nativeFullAd = null;

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .setCustomControlsRequested(true)
                    .build();

            NativeAdOptions.Builder builder;
            if (orient == 0) {
                AdsAdmobMy.log("full nt " + placement + " load MediaAspectRatio.PORTRAIT");
                builder = new NativeAdOptions.Builder().setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT);
            } else {
                AdsAdmobMy.log("full nt " + placement + " load MediaAspectRatio.LANDSCAPE");
                builder = new NativeAdOptions.Builder().setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE);
            }
            builder.setVideoOptions(videoOptions);

            AdLoader adLoader = new AdLoader.Builder(activity, adsId)
                    .forNativeAd(nativeFullAd -> {
                        // If the activity was destroyed during the load, the ad is destroyed and
                        // the state is reset; neither onLoaded nor onLoadFail is sent, so mCb
                        // hears nothing for this load.
                        if (activity != null && activity.isDestroyed()) {
                            nativeFullAd.destroy();
                            isLoading = false;
                            isLoaded = false;
                            AdmobMyNativeFull.this.nativeFullAd = null;
                            return;
                        }
                        AdsAdmobMy.log("full nt " + placement + " onloaded");
                        isLoading = false;
                        isLoaded = true;
                        // The lambda parameter shadows the field, so the field is set through
                        // AdmobMyNativeFull.this.
                        AdmobMyNativeFull.this.nativeFullAd = nativeFullAd;
                        AdmobMyNativeFull.this.adUnitId = adsId;
                        mCb.onLoaded(3, placement, this.adUnitId);

                        // The value in micros is multiplied by 1000 before forwarding; for
                        // example, 2500 is sent as 2500000.
                        AdmobMyNativeFull.this.nativeFullAd.setOnPaidEventListener((adValue) -> {
                            AdsAdmobMy.log("full nt " + placement + " onPaidEvent=" + adValue.getValueMicros() + "-" + adValue.getCurrencyCode());
                            mCb.onPaidEvent(3, placement, adUnitId, adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros() * 1000L);
                        });
                    })
                    .withAdListener(new AdListener() {
                        // The ad itself is delivered through forNativeAd, so nothing is needed
                        // here.
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            AdsAdmobMy.log("full nt " + placement + " onload fail=" + adError.getCode() + "-" + adError.getMessage());
                            isLoading = false;
                            isLoaded = false;
                            nativeFullAd = null;
                            // The failure reports the id that failed.
                            mCb.onLoadFail(3, placement, adsId, adError.getCode() + "-" + adError.getMessage());
                        }

                        @Override
                        public void onAdOpened() {
                            AdsAdmobMy.log("full nt " + placement + " onAdOpened");
                        }

                        @Override
                        public void onAdClicked() {
                            AdsAdmobMy.log("full nt " + placement + " onAdClicked");
                            flagClick4AutoClose++;
                            mCb.onClick(3, placement, adUnitId);
                            // Only the first click after an impression raises the stored click
                            // count and sets CountAfterClick to minus ntFullNonAfter. For example,
                            // with ntFullNonAfter 3 it becomes -3, and three later impressions
                            // bring it back to 0.
                            if (activity != null && !isHandleClick) {
                                isHandleClick = true;
                                int count = PreUtil.getInt(activity, "mem_co_click_ntf", 0) + 1;
                                PreUtil.setInt(activity, "mem_co_click_ntf", count);
                                NativeFullView.CountAfterClick = -mAdParent.ntFullNonAfter;
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            AdsAdmobMy.log("full nt " + placement + " onAdClosed");
                        }

                        @Override
                        public void onAdImpression() {
                            AdsAdmobMy.log("full nt " + placement + " onAdImpression");
                            if (activity != null) {
                                int count = PreUtil.getInt(activity, "mem_co_imp_ntf", 0) + 1;
                                PreUtil.setInt(activity, "mem_co_imp_ntf", count);
                            }

                            // Re-arms click handling for the next click and advances
                            // CountAfterClick by one.
                            isHandleClick = false;
                            NativeFullView.CountAfterClick += 1;
                            mCb.onImpresstion(3, placement, adUnitId);
                        }

                        @Override
                        public void onAdSwipeGestureClicked() {
                            AdsAdmobMy.log("full nt " + placement + " onAdSwipeGestureClicked");
                        }
                    })
                    .withNativeAdOptions(builder.build()).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            AdsAdmobMy.log("full nt " + placement + " load=" + adsId + ", loading=" + isLoading + ", loaded=" + isLoaded);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        // After a delayed show, the dialog's count restarts once, on the first resume.
        if (mIsDelay) {
            mIsDelay = false;
            reCount();
        }

        // Returning from the first click closes the dialog after 600 ms. hideNativeFull() runs as
        // well, so the ad is released even when the dialog reference is already gone.
        if (flagClick4AutoClose == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDialogNativeFull != null) {
                        mDialogNativeFull.dismiss();
                    }
                    hideNativeFull();
                }
            }, 600);
        }
    }

    /**
     * Releases the ad and the dialog reference and clears isLoaded. isLoading is left as is, so a
     * load still running keeps load() blocked until it ends.
     */
    public void hideNativeFull() {
        isLoaded = false;
        if (nativeFullAd != null) {
            nativeFullAd.destroy();
            nativeFullAd = null;
        }
        mDialogNativeFull = null;
    }

    boolean mIsDelay = false;

    /**
     * Shows the loaded ad in a new dialog, or reports onShowFail when none is loaded. isDelay is
     * kept in mIsDelay so onActivityResume() can call reCount() once.
     */
    void showWithDialog(int timeShowBtClose, boolean isDelay) {
        AdsAdmobMy.log("full nt " + placement + " show width dialog");
        this.timeShowBtClose = timeShowBtClose;
        if (nativeFullAd != null) {
            mDialogNativeFull = new NativeFullView(activity, mAdParent, nativeFullAd, this.timeShowBtClose, isDelay);
            // Lifecycle callbacks are wanted only while the dialog is open; the dismiss listener
            // unregisters them.
            if (AppOpenManager.Instance != null) {
                AppOpenManager.Instance.registerMyAppLifecycle(this);
            }
            // Click counting restarts for each show.
            flagClick4AutoClose = 0;
            mIsDelay = isDelay;
            mDialogNativeFull.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (AppOpenManager.Instance != null) {
                        AppOpenManager.Instance.unRegisterMyAppLifecycle(AdmobMyNativeFull.this);
                    }
                    hideNativeFull();
                    hideBlackSafeAreaView();
                    mCb.onDismissed(3, placement, adUnitId);
                }
            });
            mDialogNativeFull.show();
            mCb.onShowed(3, placement, adUnitId);

            //fix safe area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Devices below API 28 get no cutout bars.
                addBg4Ad(this.activity);
            }
        } else {
            // Resets isLoaded, so a following load() is accepted.
            hideNativeFull();
            mCb.onShowFail(3, placement, adUnitId, "null ad");
        }
    }

    /**
     * A value of -1 means the cutout insets have not been read yet. Once read, the shown code
     * never resets them.
     */
    static int sSafeTop = -1;
    static int sSafeBottom = -1;
    static int sSafeLeft = -1;
    static int sSafeRight = -1;
    static ViewGroup parentBlackSafeAreaView;
    static View blackSafeTop, blackSafeBottom, blackSafeLeft, blackSafeRight;

    /**
     * Covers display cutouts with black bars behind the dialog. The insets and views are static,
     * so they are shared by all instances; the views move to a new activity when one is passed.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    void addBg4Ad(Activity activity) {
        // Only the first successful read sets the insets; when there are no insets or no cutout
        // they stay -1 and the next call tries again.
        if (sSafeTop < 0) {
            // will show notch area
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window lay out into the cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);

            //Needs to get insets after a layout pass
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    sSafeTop = displayCutout.getSafeInsetTop();
                    sSafeBottom = displayCutout.getSafeInsetBottom();
                    sSafeLeft = displayCutout.getSafeInsetLeft();
                    sSafeRight = displayCutout.getSafeInsetRight();

                    Log.d("mysdk", "top=" + sSafeTop);
                    Log.d("mysdk", "bottom=" + sSafeBottom);
                    Log.d("mysdk", "left=" + sSafeLeft);
                    Log.d("mysdk", "right=" + sSafeRight);
                }
            }
        }


        // The container is created once per activity and added over its content. Later calls
        // with the same activity only reuse it.
        if (parentBlackSafeAreaView != null && parentBlackSafeAreaView.getContext() != activity) {
            parentBlackSafeAreaView = null;
            blackSafeTop = blackSafeBottom = blackSafeLeft = blackSafeRight = null;
        }
        if (parentBlackSafeAreaView == null && activity != null) {
            parentBlackSafeAreaView = new RelativeLayout(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(parentBlackSafeAreaView, params);
        }

        // Each bar is created once with the inset read at that time; for example, a 90 px top
        // inset gives a full-width bar 90 px tall aligned to the top. Later calls only toggle
        // visibility, and a zero inset hides an existing bar.
        if (parentBlackSafeAreaView != null) {
            parentBlackSafeAreaView.setVisibility(View.VISIBLE);
            if (sSafeTop > 0) {
                if (blackSafeTop == null) {
                    blackSafeTop = new View(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sSafeTop);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    parentBlackSafeAreaView.addView(blackSafeTop, layoutParams);
                    blackSafeTop.setBackgroundColor(Color.BLACK);
                }
                blackSafeTop.setVisibility(View.VISIBLE);
            } else if (blackSafeTop != null) {
                blackSafeTop.setVisibility(View.INVISIBLE);
            }

            if (sSafeBottom > 0) {
                if (blackSafeBottom == null) {
                    blackSafeBottom = new View(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sSafeBottom);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    parentBlackSafeAreaView.addView(blackSafeBottom, layoutParams);
                    blackSafeBottom.setBackgroundColor(Color.BLACK);
                }
                blackSafeBottom.setVisibility(View.VISIBLE);
            } else if (blackSafeBottom != null) {
                blackSafeBottom.setVisibility(View.INVISIBLE);
            }

            if (sSafeLeft > 0) {
                if (blackSafeLeft == null) {
                    blackSafeLeft = new View(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sSafeLeft, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    parentBlackSafeAreaView.addView(blackSafeLeft, layoutParams);
                    blackSafeLeft.setBackgroundColor(Color.BLACK);
                }
                blackSafeLeft.setVisibility(View.VISIBLE);
            } else if (blackSafeLeft != null) {
                blackSafeLeft.setVisibility(View.INVISIBLE);
            }

            if (sSafeRight > 0) {
                if (blackSafeRight == null) {
                    blackSafeRight = new View(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sSafeRight, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    parentBlackSafeAreaView.addView(blackSafeRight, layoutParams);
                    blackSafeRight.setBackgroundColor(Color.BLACK);
                }
                blackSafeRight.setVisibility(View.VISIBLE);
            } else if (blackSafeRight != null) {
                blackSafeRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the whole container but keeps it and its bars for reuse by the next addBg4Ad().
     */
    void hideBlackSafeAreaView() {
        if (parentBlackSafeAreaView != null) {
            parentBlackSafeAreaView.setVisibility(View.INVISIBLE);
        }
    }
}
