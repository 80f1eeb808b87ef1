package mygame.plugin.myads.adsmax;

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

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import mygame.plugin.openad.AppOpenManager;
import mygame.plugin.openad.MyAppLifecycle;
import mygame.plugin.util.PreUtil;

/**
 * Loads one AppLovin MAX native ad and shows it full screen in a MaxNativeFullView dialog, passing
 * the constant 3 with every event sent to mCb. load builds the loader once, and its listener
 * stores the loaded ad; showWithDialog hands loader and ad to the dialog, registers this object
 * with AppOpenManager for resume events, counts the impression and on API 28+ covers the display
 * cutout insets with black bars. Dismissing the dialog unregisters, destroys the ad through
 * hideNativeFull and hides the bars. isLoading and isLoaded block overlapping loads, and returning
 * to the app after the first click closes the ad.
 */
public class MaxMyNativeFull extends MaxMyBaseFull implements MyAppLifecycle {

    /**
     * Seconds before the close button appears. showWithDialog overwrites it.
     */
    private int timeShowBtClose = 3;

    private int orient = 0;

    private MaxAd nativeFullAd = null;
    private MaxNativeFullView mDialogNativeFull = null;



    /**
     * Supplies ntFullNonAfter for the click rule and is handed on to the dialog.
     */
    AdsMaxMy mAdParent;

    public MaxMyNativeFull(Activity activity, String placement, AdsMaxMy mAdParent, int orient, IFAdsMaxMy mCb) {
        this.activity = activity;
        this.mCb = mCb;
        this.placement = placement;
        this.mAdParent = mAdParent;
        this.orient = orient;
    }

    private void reCount(){
        if(mDialogNativeFull!=null) mDialogNativeFull.reCount();
    }

    /**
     * Built on the first accepted load and reused; hideNativeFull drops it when it held an ad, so
     * the next load builds a new loader with fresh listeners.
     */
    MaxNativeAdLoader nativeAdLoader = null;



    /**
     * Empty until a load succeeds; then set from the adsId captured by the listener, which is the
     * one from the load call that built the loader, not from later calls.
     */
    String adUnitId = "";
    /**
     * Load ca A Native Full
     */
    public void load(final String adsId) {
        // Calls while loading or still loaded only log. The flags are cleared by a load failure,
        // by the destroyed-activity path and, for isLoaded, by hideNativeFull.
        if (!isLoading && !isLoaded) {
            AdsMaxMy.log("full nt " + this.placement + " maxmy load=" + adsId);

            isLoading = true;
            isLoaded = false;

            if (nativeAdLoader == null) {
                nativeAdLoader = new MaxNativeAdLoader(adsId, this.activity);
                nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                    @Override
                    public void onNativeAdClicked(MaxAd ad) {
                        AdsMaxMy.log("full nt " + placement + " onAdClicked");
                        // Counts clicks since the last showWithDialog; onActivityResume closes the
                        // ad only when it is exactly 1.
                        ++flagClick4AutoClose;
                        mCb.onClick(3, placement, adUnitId);
                        // Only the first click per impression is persisted. showWithDialog resets
                        // isHandleClick.
                        if (activity != null && !isHandleClick) {


                            isHandleClick = true;

                            // Click total kept in preferences across sessions.
                            int mem_co_click = PreUtil.getInt(activity, "mem_co_click_ntf", 0);
                            mem_co_click++;
                            PreUtil.setInt(activity, "mem_co_click_ntf", mem_co_click);
                            // Static counter shared with the dialog class: set to minus
                            // ntFullNonAfter here and raised by one on each show, e.g. with
                            // ntFullNonAfter 2 it becomes -2 and is back at 0 after two more
                            // shows.
                            MaxNativeFullView.CountAfterClick = -mAdParent.ntFullNonAfter;
                        }

                    }

                    @Override
                    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                        AdsMaxMy.log("full nt " + placement + " onload fail=" + error.getCode() + "-" + error.getMessage());
                        isLoading = false;
                        isLoaded = false;
                        nativeFullAd = null;
                        // adUnitId here is the callback parameter, which shadows the field.
                        mCb.onLoadFail(3, placement, adUnitId, error.getCode() + "-" + error.getMessage());
                    }

                    @Override
                    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd nativeAd) {

                        // The result is dropped when the activity is gone. The previously held
                        // ad and nativeAd are destroyed, and nativeAd is not stored.
                        if (activity != null && activity.isDestroyed()) {
                            if(nativeAdLoader!=null&&nativeFullAd!=null){
                                nativeAdLoader.destroy(nativeFullAd);
                                nativeFullAd = null;
                            }
                            // The new ad is destroyed without being stored, and both flags are
                            // cleared so a later load can start.
                            if(nativeAdLoader!=null) nativeAdLoader.destroy(nativeAd);
                            isLoading = false;
                            isLoaded = false;
                            return;
                        }

                        // A held ad is destroyed before being replaced, so at most one ad is kept.
                        if (nativeFullAd != null)
                            nativeAdLoader.destroy(nativeFullAd);

                        AdsMaxMy.log("full nt " + placement + " onloaded net=" + nativeAd.getNetworkName());
                        isLoading = false;
                        isLoaded = true;
                        nativeFullAd = nativeAd;
                        adUnitId = adsId;
                        mCb.onLoaded(3, placement, adUnitId, nativeFullAd.getNetworkName());

                    }


                });

                nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        AdsMaxMy.log("full nt " + placement + " onPaidEvent=" + ad.getRevenue());
                        // Revenue reports use the ad's own unit id and placement data, not the
                        // adUnitId field.
                        mCb.onPaidEvent(3, placement, ad.getAdUnitId(),
                                ad.getNetworkName(), ad.getFormat().getLabel(), ad.getPlacement(), ad.getNetworkPlacement(), ad.getRevenue());


                    }
                });

            }
            // Each accepted call requests a new ad from the same loader.
            nativeAdLoader.loadAd();
        }else {
            AdsMaxMy.log("full nt " + placement + " load=" + adsId + ", loading=" + isLoading + ", loaded=" + isLoaded);
        }
    }

    /**
     * Clears isLoaded but not isLoading, and drops the dialog reference without dismissing it;
     * callers dismiss first or call this from the dismiss listener. Loader and ad are destroyed
     * and dropped only when both exist.
     */
    public void hideNativeFull(){
        isLoaded = false;

        if(nativeAdLoader!=null&&nativeFullAd!=null){
            nativeAdLoader.destroy(nativeFullAd);
            nativeAdLoader = null;
            nativeFullAd = null;
        }

        mDialogNativeFull = null;

    }

    @Override
    public void onActivityResume(Activity activity) {
        // After a delayed show, the first resume restarts the dialog's count once.
        if(mIsDelay){
            mIsDelay = false;
            reCount();
        }
         // Returning after the first ad click closes the ad automatically
         if(flagClick4AutoClose==1){
             // Uses the calling thread's looper and closes the ad 600 ms later.
             Handler handler = new Handler();
             handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     // Dismissing also fires the dismiss listener, which unregisters this object,
                     // hides the bars and reports onDismissed.
                     if(mDialogNativeFull!=null) mDialogNativeFull.dismiss();
                     hideNativeFull();
                 }
             }, 600);
         }
    }

    int flagClick4AutoClose = 0;

    /**
     * Taken from showWithDialog's isDelay and cleared by the first resume.
     */
    boolean mIsDelay = false;
    /**
     *
     * @param timeShowBtClose time before the close button is shown
     * @param isDelay là hiện trễ đến hàm show của nó
     */
    void showWithDialog(int timeShowBtClose, boolean isDelay) {
        this.timeShowBtClose = timeShowBtClose;
        if (nativeFullAd != null) {
            AdsMaxMy.log("full nt " + placement + " show width dialog");
            // The dialog gets the same loader and ad that hideNativeFull later destroys.
            mDialogNativeFull = new MaxNativeFullView(activity, mAdParent, nativeAdLoader,  nativeFullAd,  this.timeShowBtClose, isDelay);
            // Registration lets onActivityResume run while the dialog is up; the dismiss listener
            // removes it.
            AppOpenManager.Instance.registerMyAppLifecycle(this);
            // The click counter restarts for each show.
            flagClick4AutoClose = 0;

         mIsDelay = isDelay;
            mDialogNativeFull.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Unregistering first keeps a later resume from acting on a dialog that is
                    // already closed.
                    AppOpenManager.Instance.unRegisterMyAppLifecycle(MaxMyNativeFull.this);
                    hideNativeFull();
                    hideBlackSafeAreaView();
                    mCb.onDismissed(3, placement, adUnitId);

                }
            });

            mDialogNativeFull.show();
            mCb.onShowed(3, placement, adUnitId);
            AdsMaxMy.log("full nt " + placement + " show and onAdImpression");

            // Impression total kept in preferences, like the click total.
            if(activity!=null){
                int mem_co_imp = PreUtil.getInt(activity, "mem_co_imp_ntf", 0);
                mem_co_imp++;
                PreUtil.setInt(activity, "mem_co_imp_ntf", mem_co_imp);
            }

            // Re-arms click persistence so the first click of this impression is counted.
            isHandleClick = false;
            // Each show adds one to the counter that a click set to minus ntFullNonAfter.
            MaxNativeFullView.CountAfterClick++;
            mCb.onImpresstion(3, placement, adUnitId);

            // DisplayCutout and layoutInDisplayCutoutMode exist only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                addBg4Ad(activity);
            }

        } else {

            AdsMaxMy.log("full nt " + placement + " show fail not native");
            // No ad: state is cleared and the show failure is reported with the reason "null ad".
            hideNativeFull();
            mCb.onShowFail(3, placement, adUnitId, "null ad");
        }
    }

    boolean isHandleClick = false;




    /**
     * These fields are static, so they are shared by all instances. The views belong to the last
     * activity passed to addBg4Ad.
     */
    static ViewGroup parentBlackSafeAreaView;
    static View blackSafeTop;
    static View blackSafeBottom;
    static View blackSafeLeft;
    static View blackSafeRight;

    static int sSafeTop = -1;
    static int sSafeBottom = -1;
    static int sSafeLeft = -1;
    static int sSafeRight = -1;

    // Covers the display cutout areas with black bars while the ad is shown
    void addBg4Ad(Activity activity){


        // Insets are read only while sSafeTop is still -1; being static, the first successful read
        // serves all later shows and activities. If the window has no insets yet or no cutout, the
        // values stay -1 and the next call tries again.
        if(sSafeTop<0){

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into cutout areas on the short edges, which the
            // bars then cover.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);

            View rootView = activity.getWindow().getDecorView().getRootView();

            WindowInsets windowInsets = rootView.getRootWindowInsets();

            if(windowInsets!=null){
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if(displayCutout!=null){
                    // Pixels each side loses to the cutout, 0 where there is none; e.g. a top
                    // notch of 80 px gives sSafeTop 80 and an 80 px high top bar.
                    sSafeTop = displayCutout.getSafeInsetTop();
                    sSafeBottom = displayCutout.getSafeInsetBottom();
                    sSafeLeft = displayCutout.getSafeInsetLeft();
                    sSafeRight = displayCutout.getSafeInsetRight();
                    Log.d("mysdk", "top="+sSafeTop);
                    Log.d("mysdk", "bottom="+sSafeBottom);
                    Log.d("mysdk", "left="+sSafeLeft);
                    Log.d("mysdk", "right="+sSafeRight);

                }
            }


        }

        // The container is added once per activity over its content, at full size.
        if(parentBlackSafeAreaView!=null&&parentBlackSafeAreaView.getContext()!=activity){
            // Views made for an earlier activity are dropped from the statics; they stay attached
            // to that activity.
            parentBlackSafeAreaView = null;
            blackSafeTop = blackSafeBottom = blackSafeLeft = blackSafeRight = null;
        }
        if(parentBlackSafeAreaView==null&&activity!=null){
            parentBlackSafeAreaView = new RelativeLayout(activity);
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added on top of the activity's existing content.
            activity.addContentView(parentBlackSafeAreaView, lparams);

        }

        // Reached only when activity is null.
        if(parentBlackSafeAreaView==null){
            return;
        }

        parentBlackSafeAreaView.setVisibility(View.VISIBLE);


        // Each bar is created once and afterwards only shown or hidden; a side whose inset is 0,
        // or still -1, gets no visible bar.
        if(sSafeTop>0){
            if(blackSafeTop==null){
                blackSafeTop = new View(activity);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sSafeTop);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                        RelativeLayout.TRUE);
                parentBlackSafeAreaView.addView(blackSafeTop, params);
                blackSafeTop.setBackgroundColor(Color.BLACK);
            }
            blackSafeTop.setVisibility(View.VISIBLE);

        }else{

            if(blackSafeTop!=null) blackSafeTop.setVisibility(View.INVISIBLE);

        }

        // Same rule for the bottom bar, sized by sSafeBottom.
        if(sSafeBottom>0){
            if(blackSafeBottom==null){
                blackSafeBottom = new View(activity);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sSafeBottom);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                        RelativeLayout.TRUE);
                parentBlackSafeAreaView.addView(blackSafeBottom, params);
                blackSafeBottom.setBackgroundColor(Color.BLACK);
            }
            blackSafeBottom.setVisibility(View.VISIBLE);

        }else{

            if(blackSafeBottom!=null) blackSafeBottom.setVisibility(View.INVISIBLE);

        }

        // Same rule for the left bar, whose width is sSafeLeft.
        if(sSafeLeft>0){
            if(blackSafeLeft==null){
                blackSafeLeft = new View(activity);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(sSafeLeft, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.TRUE);
                parentBlackSafeAreaView.addView(blackSafeLeft, params);
                blackSafeLeft.setBackgroundColor(Color.BLACK);
            }
            blackSafeLeft.setVisibility(View.VISIBLE);

        }else{

            if(blackSafeLeft!=null) blackSafeLeft.setVisibility(View.INVISIBLE);

        }

        // Same rule for the right bar, whose width is sSafeRight.
        if(sSafeRight>0){
            if(blackSafeRight==null){
                blackSafeRight = new View(activity);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(sSafeRight, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);
                parentBlackSafeAreaView.addView(blackSafeRight, params);
                blackSafeRight.setBackgroundColor(Color.BLACK);
            }
            blackSafeRight.setVisibility(View.VISIBLE);

        }else{

            if(blackSafeRight!=null) blackSafeRight.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Hides only the container; bars and insets are kept for the next show.
     */
    void hideBlackSafeAreaView(){
        if(parentBlackSafeAreaView!=null){
            parentBlackSafeAreaView.setVisibility(View.INVISIBLE);
        }
    }
}
