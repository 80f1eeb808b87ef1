/*
 * Wraps the Google Mobile Ads SDK for a game host. Load and show requests post their SDK work to
 * the activity's UI thread with runOnUiThread, and results go back through mCb with a type code: 0
 * banner, 1 collapsible banner, 2 rectangle banner, 4 interstitial, 5 rewarded. Interstitial and
 * rewarded ads each keep a single ad in fields guarded by a loading and a loaded flag, which load,
 * show, clear and the SDK callbacks all read and write. App-open, native full-screen and the
 * public banner calls are handed to per-placement objects kept in maps and created on first use.
 * The do* banner methods form a separate view-based path: each banner kind has one parent layout,
 * one attached view and a map of loaded views, and all kinds share listBannerLoading to tell a
 * first load from refreshes.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdsAdmobMy {
    /**
     * Log tag for every message written by log(); the text itself is further prefixed with
     * "myadsmob: ".
     */
    static final String myTag = "mysdk";
    /**
     * Set on the first checkSafeArea call and never cleared in this class, so later calls return
     * without touching the window.
     */
    static boolean ischeckSafe = false;
    /**
     * Static, so setLog on any instance switches logging for all instances. Logging is on by
     * default.
     */
    static boolean _isLog = true;

    private Activity mActivity = null;
    /**
     * Receives every result, with the ad kind as the first argument. It must be non-null before
     * any load, because the SDK callbacks call it without a check.
     */
    private IFAdsAdmobMy mCb = null;
    /**
     * Stores both references and makes no SDK call. mActivity must be non-null before any load or
     * show, since those call it directly.
     */
    public AdsAdmobMy(Activity _activity, IFAdsAdmobMy _cb) {
        mActivity = _activity;
        mCb = _cb;
    }

    static void log(String txt) {
        if (_isLog) {
            Log.d(myTag, "myadsmob: " + txt);
        }
    }

    //region tool
    private void runonOtherThread(Runnable r) {
        if (r != null) {
            Thread th = new Thread(r);
            th.start();
        }
    }
    /**
     * Only writes a log line and calls no SDK method.
     */
    public void Initialize() {
        log("Initialize");
    }
    public void setLog(boolean isLog) {
        _isLog = isLog;
    }

    /**
     * Monitor that handleMessageUnity waits on. A notify on it wakes one wait, and the loop then
     * checks the activity again.
     */
    Object obWait = new Object();
    /**
     * Blocks the calling thread for as long as the activity exists and is not destroyed. Each pass
     * waits on obWait, and after each wake-up the loop checks mActivity again, returning once it
     * is null or destroyed. A destroyed activity is only noticed after a wake-up, so calling this
     * on the UI thread would freeze that thread. Exceptions from wait, including interruption, are
     * printed and the loop goes on.
     */
    void handleMessageUnity() {
        while(true) {
            if (mActivity != null) {
                if (!mActivity.isDestroyed()) {
                    synchronized (obWait) {
                        try { obWait.wait(); } catch(Exception e) { e.printStackTrace(); }
                    }
                    continue;
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }
    }

    /**
     * Needs API 28, and every caller checks SDK_INT first. On the first call it sets the window's
     * cutout mode to short edges, which lets the window lay out into a display cutout on the short
     * screen edges, and then reads the root view's insets. getRootWindowInsets returns null while
     * the view is not attached, so the null check keeps an early call from failing.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private void checkSafeArea(final Activity a) {
        if (!ischeckSafe)
        {
            ischeckSafe = true;
            WindowManager.LayoutParams lp = a.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            a.getWindow().setAttributes(lp);
            View decorView = a.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootView().getRootWindowInsets();
            if (windowInsets != null)
            {
                DisplayCutout dc = windowInsets.getDisplayCutout();
                if (dc != null)
                {
                    int safeBottom = dc.getSafeInsetBottom();
                    int safeTop = dc.getSafeInsetTop();
                }
            }
        }
    }
    /**
     * Converts dp to pixels with rounding. For example, 50 dp at density 2.75 is 137.5, which
     * rounds to 138.
     */
    public int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Splits a comma-separated list and registers the pieces as test device ids for later
     * requests; null changes nothing. Pieces are used as they are, without trimming, so "A, B"
     * yields "A" and " B". The configuration built here holds only the test ids and replaces the
     * global request configuration.
     */
    public void setTestDevices(String devices) {
        if (devices != null) {
            String[] dev = devices.split(",");
            List<String> listDevice = new ArrayList<>();
            if (dev != null) {
                for(int i = 0; i < dev.length; i++) {
                    listDevice.add(dev[i]);
                }

                if (listDevice.size() > 0) {
                    RequestConfiguration requestConfiguration
                            = new RequestConfiguration.Builder()
                            .setTestDeviceIds(listDevice)
                            .build();
                    MobileAds.setRequestConfiguration(requestConfiguration);
                }
            }
        }
    }
    //endregion tool

    //region open ad
    HashMap<String, AdmobMyOpen> mapOpenAd = new HashMap<>();

    /**
     * Keeps one AdmobMyOpen per placement, created on the first call and reused for later loads of
     * any id. The map is touched on the calling thread; only load runs on the UI thread.
     */
    public void loadOpenAd(final String placement, final String id) {
        log("loadOpenAd " + placement + "=" + id);
        AdmobMyOpen openAd = mapOpenAd.computeIfAbsent(placement, p -> new AdmobMyOpen(mActivity, p, mCb));
        mActivity.runOnUiThread(() -> openAd.load(id));
    }

    /**
     * Returns whether the placement has an ad to show. The show itself runs on the UI thread.
     */
    public boolean showOpenAd(final String placement) {
        AdmobMyOpen openAd = mapOpenAd.get(placement);
        // A placement that was never loaded returns false, the same as a placement with no ready
        // ad.
        if (openAd == null || !openAd.isAd4Show()) {
            return false;
        }
        mActivity.runOnUiThread(openAd::show);
        return true;
    }
    //endregion open ad

    //region native full
    /**
     * Read by AdmobMyNativeFull after a click: the impressions that follow it.
     */
    int ntFullNonAfter = 0;
    /**
     * Keyed by placement. Each entry is built with a reference to this object and is never removed
     * here.
     */
    HashMap<String, AdmobMyNativeFull> mapNativeFull = new HashMap<>();

    /**
     * Only minClick is stored, in ntFullNonAfter; key and the other three limits are only logged.
     * A later call overwrites the value for every native full placement, since they all read the
     * same field.
     */
    public void setCfNtFull(int key, int minClick, int minExit, int minBack, int minFloor) {
        log("setCfNtFull key=" + key + ", minClick=" + minClick + ", minExit=" + minExit + ", minBack=" + minBack + ", minFloor=" + minFloor);
        ntFullNonAfter = minClick;
    }

    /**
     * The ad of a placement is made on its first load, with the activity's orientation then.
     */
    public void loadNativeFull(final String placement, final String id) {
        log("loadNativeFull " + placement + "=" + id);
        // The orientation code is 1 for landscape and 0 for portrait or undefined, read from the
        // activity's configuration at creation time.
        AdmobMyNativeFull nativeFull = mapNativeFull.computeIfAbsent(placement, p -> new AdmobMyNativeFull(mActivity, p, this,
                mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0, mCb));
        mActivity.runOnUiThread(() -> nativeFull.load(id));
    }

    /**
     * timeShowBtClose is the seconds before the dialog's close button shows.
     */
    public boolean showNativeFull(final String placement, int orient, final int timeShowBtClose) {
        // orient is not read here. The dialog is shown with timeShowBtClose and false as its
        // second argument.
        AdmobMyNativeFull nativeFull = mapNativeFull.get(placement);
        if (nativeFull == null || !nativeFull.isAd4Show()) {
            return false;
        }
        mActivity.runOnUiThread(() -> nativeFull.showWithDialog(timeShowBtClose, false));
        return true;
    }
    //endregion native full

    //region full
    boolean FullIsLoading = false;
    /**
     * FullIsLoading and FullISLoaded hold the interstitial state. Loading lasts from loadFull
     * until a load callback; loaded lasts from onAdLoaded until a dismiss, a failed show or
     * clearCurrFull. Only one interstitial is held at a time, whatever the placement.
     */
    boolean FullISLoaded = false;
    /**
     * The last loaded interstitial. It is cleared only when a new load starts or a load fails, not
     * after a show, so showFull also has to check FullISLoaded.
     */
    InterstitialAd FullAd = null;
    /**
     * Runs on the UI thread when posted by loadFull. It drops any held ad before the request, so
     * each load starts from an empty state. placement is only carried into the callbacks; the
     * request uses only id.
     */
    void _loadFull(final String placement, final String id) {
        log("_loadFull=" + id);
        FullIsLoading = true;
        FullISLoaded = false;
        FullAd = null;

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mActivity, id, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("full onload fail=" + loadAdError.toString());

                FullIsLoading = false;
                FullISLoaded = false;
                FullAd = null;

                // Type code 4 marks the interstitial in every callback, and the error text is the
                // full LoadAdError string.
                mCb.onLoadFail(4, placement, id, loadAdError.toString());
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                log("full onloaded");

                // The flags and FullAd are set before mCb.onLoaded, so the callback can call
                // showFull at once.
                FullIsLoading = false;
                FullISLoaded = true;
                FullAd = interstitialAd;

                mCb.onLoaded(4, placement, id);

                // Reports revenue for each paid event. The amount passed is getValueMicros
                // multiplied by 1000 as a long, so 2500 micros is passed as 2,500,000. Precision
                // type and currency code are passed through unchanged.
                FullAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        mCb.onPaidEvent(4, placement, id, adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros() * 1000);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread. With FullAd null nothing is shown and nothing is reported, which
     * happens when a new load cleared the ad after showFull posted this. The callbacks report the
     * ad's own unit id, together with the placement given to this show.
     */
    void _showFull(final String placement) {
        log("_showFull");
        if (FullAd != null) {
            final String id = FullAd.getAdUnitId();
            FullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    log("full on dismiss");

                    // Clearing only the loaded flag lets loadFull start a new load. FullAd itself
                    // stays until that load replaces it.
                    FullISLoaded = false;
                    // onDismissed is delivered from a new thread after a 25 ms sleep, so mCb gets
                    // it off the UI thread. The other show callbacks are called directly on the
                    // thread the SDK uses for them.
                    runonOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            try { Thread.sleep(25); } catch (Exception e) { }
                            mCb.onDismissed(4, placement, id);
                        }
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log("full onfail to show=" + adError.toString());
                    // A failed show also frees the slot for a new load; FullIsLoading is left as
                    // it is.
                    FullISLoaded = false;
                    mCb.onShowFail(4, placement, id, adError.toString());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    log("full on impression");
                    mCb.onImpresstion(4, placement, id);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log("full on show");
                    mCb.onShowed(4, placement, id);
                }
            });
            FullAd.show(mActivity);
        }
    }

    /**
     * Ignored while an interstitial is loading or loaded, whatever the placement or id; the log
     * line shows which flag blocked it. To load another id, clearCurrFull or a dismiss must first
     * clear FullISLoaded.
     */
    public void loadFull(final String placement, final String id) {
        log("loadFull=" + id);
        if (FullISLoaded || FullIsLoading) {
            log("loadFull FullISLoaded=" + FullISLoaded + ", FullIsLoading=" + FullIsLoading);
            return;
        }
        // Set here too, so a second call made before the UI task runs is skipped.
        FullIsLoading = true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadFull(placement, id);
            }
        });
    }

    /**
     * Marks the held ad as unavailable, so showFull returns false and loadFull may load again.
     * Nothing changes while a load is in flight or when nothing is loaded. The placement is only
     * logged, and FullAd is kept until the next load.
     */
    public void clearCurrFull(String placement) {
        log("clearCurrFull " + placement);
        if (FullISLoaded)
        {
            if (!FullIsLoading) {
                FullISLoaded = false;
            }
        }
    }

    /**
     * Returns true as soon as a show has been posted to the UI thread. A later failure arrives
     * only through onShowFail. AdMob does not use orient.
     */
    public boolean showFull(final String placement, int orient) {
        log("showFull");
        // Both checks are needed, because FullAd stays set after a show while FullISLoaded goes
        // false on dismiss.
        if (FullAd != null && FullISLoaded) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _showFull(placement);
                }
            });
            // FullIsLoading is cleared, but FullISLoaded stays true until the dismiss or
            // show-failure callback or clearCurrFull, so loadFull still returns early until then.
            FullIsLoading = false;
            return true;
        }
        else {
            return false;
        }
    }
    //endregion full

    //region gift
    boolean GiftIsLoading = false;
    /**
     * Rewarded state, kept like the interstitial's. One ad serves all placements; loading lasts
     * from loadGift until a load callback, and loaded lasts until a dismiss, a failed show or
     * clearCurrGift.
     */
    boolean GiftISLoaded = false;
    /**
     * Cleared only at the start of a load or on a load failure, not after a show.
     */
    RewardedAd GiftAd = null;

    /**
     * Runs on the UI thread when posted by loadGift and drops any held ad first. Failures report
     * type 5 through onLoadFail with the error string.
     */
    void _loadGift(final String placement, final String id) {
        log("_loadGift=" + id);
        GiftIsLoading = true;
        GiftISLoaded = false;
        GiftAd = null;

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(mActivity, id, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("gift onload fail=" + loadAdError.toString());

                GiftISLoaded = false;
                GiftIsLoading = false;
                GiftAd = null;

                mCb.onLoadFail(5, placement, id, loadAdError.toString());
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                log("gift onloaded");

                // The state is set before mCb.onLoaded, so the callback may call showGift
                // immediately.
                GiftISLoaded = true;
                GiftIsLoading = false;
                GiftAd = rewardedAd;

                mCb.onLoaded(5, placement, id);

                GiftAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        // Same scaling as the interstitial: the micros value is multiplied by
                        // 1000.
                        mCb.onPaidEvent(5, placement, id, adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros() *1000);
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no ad is held. The callbacks report the ad's own unit id with the
     * placement given to this show. Unlike the interstitial, onDismissed is called directly on the
     * SDK's callback thread.
     */
    void _showGift(final String placement) {
        log("_showGift");
        if (GiftAd != null) {
            final String id = GiftAd.getAdUnitId();
            GiftAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    log("gift ondismiss");

                    // Frees the slot so loadGift can run again. The held ad stays until that load
                    // replaces it.
                    GiftISLoaded = false;

                    mCb.onDismissed(5, placement, id);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log("gift onfail to show=" + adError.toString());

                    GiftISLoaded = false;
                    mCb.onShowFail(5, placement, id, adError.toString());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    log("gift onimpression");

                    mCb.onImpresstion(5, placement, id);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log("gift on show");
                    mCb.onShowed(5, placement, id);
                }
            });

            // The reward is reported through onRewarded only from this listener, and separately
            // from onDismissed.
            GiftAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mCb.onRewarded(5, placement, id);

                    log("gift on earn rw");
                }
            });
        }
    }

    /**
     * Returns early while a rewarded ad is loading or loaded, whatever the id. The loading flag is
     * set before the post, so a second call made before the UI task runs is skipped too.
     */
    public void loadGift(final String placement, final String id) {
        log("loadGift=" + id);
        if (GiftISLoaded || GiftIsLoading) {
            log("loadGift GiftISLoaded=" + GiftISLoaded + ", GiftIsLoading=" + GiftIsLoading);
            return;
        }
        GiftIsLoading = true;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadGift(placement, id);
            }
        });
    }

    /**
     * Same rule as clearCurrFull: an ad is marked unavailable only when it is loaded and not
     * loading. The placement is only logged.
     */
    public void clearCurrGift(String placement) {
        log("clearCurrGift " + placement);
        if (GiftISLoaded)
        {
            if (!GiftIsLoading)
            {
                GiftISLoaded = false;
            }
        }
    }

    /**
     * Returns true once the show is posted. The rewarded flags are not changed here, so loadGift
     * stays blocked until the dismiss or failure callback clears GiftISLoaded.
     */
    public boolean showGift(final String placement) {
        log("showGift");

        if (GiftAd != null && GiftISLoaded) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _showGift(placement);
                }
            });
            return true;
        }
        else {
            return false;
        }
    }

    //endregion gift

    //region banner
    boolean BNIsLoading = false;
    /**
     * Set by the plain banner's first successful load and cleared when a load starts or its first
     * load fails.
     */
    boolean BNIsLoaded = false;
    /**
     * The wanted visibility of the plain banner. showBanner sets it; hideBanner and destroyBanner
     * clear it. The load callbacks read it to decide whether to show or hide the view.
     */
    boolean BNIsShow = false;

    /**
     * The iPad flag from the last showBanner or showBannerCl call. loadBanner(id) and
     * loadBannerCl(id) use it, so a load after a show uses the same size choice.
     */
    boolean BNiPad = false;
    /**
     * Horizontal offset as a fraction of screen width, added to the centred left margin. A value
     * near zero keeps the view centred.
     */
    float BNDxCenter = 0;
    /**
     * 0 puts banners at the top and any other value at the bottom. It also picks the side named in
     * a collapsible banner request.
     */
    int BNPos = 0;
    /**
     * Width code for setPosBannerView: -2 means full screen width, up to 10 means the ad size's
     * own width, and larger values are a width in dp. The default -1 falls in the ad-size range.
     */
    int BNWidth = -1;
    int BNOrien = 0;
    /**
     * Created on first use by addBannerView as a full-size RelativeLayout over the activity
     * content. It is never removed, only hidden.
     */
    ViewGroup BNParentView = null;
    AdView bnViewCurrAdd = null; // load thanh cong thi no moi dc add vao
    /**
     * Loaded plain banners keyed by ad unit id. An entry appears on the first successful load of
     * that id and is removed by doDestroyBanner.
     */
    HashMap<String, BannerPlacement> mapBannerLoaded = new HashMap<>();

    /**
     * Makes bn the only attached view in BNParentView and detaches the previous one; passing the
     * same view again, or null, does nothing. When the banner is not meant to be shown, the parent
     * and the view are made invisible before the view is attached. The RelativeLayout params given
     * here are what setPosBannerView later casts and edits.
     */
    void addBannerView(AdView bn) {
        log("banner addBannerView");
        if (bnViewCurrAdd != bn) {
            if (bn != null) {
                log("banner addBannerView 1");

                if (BNParentView == null) {
                    BNParentView = new RelativeLayout(mActivity);
                    ViewGroup.LayoutParams lpPr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mActivity.addContentView(BNParentView, lpPr);
                }

                if (bnViewCurrAdd != null) {
                    BNParentView.removeView(bnViewCurrAdd);
                }

                if (!BNIsShow){
                    log("banner addBannerView hide");
                    BNParentView.setVisibility(View.INVISIBLE);
                    bn.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                BNParentView.addView(bn, parentParams);
                bnViewCurrAdd = bn;
            }
        }
    }

    /**
     * Anchors the view to the top for pos 0 and to the bottom otherwise, then sets its width and
     * left margin. Example with widthPixels 1080, density 2.625 and width -1: the 320 dp BANNER
     * gives a width of 840 px and a margin of (1080 - 840) / 2 = 120, plus BNDxCenter * 1080, so
     * an offset of 0.1 gives 228. The offset uses the field BNDxCenter while the centring rule
     * uses the argument; both callers pass the field.
     */
    void setPosBannerView(AdView bn, int pos, int width, float dxCenter)
    {
        RelativeLayout.LayoutParams layoutParamsView = (RelativeLayout.LayoutParams) bn.getLayoutParams();
        // Layout params are null until the view has a parent, so a view not attached by
        // addBannerView is left unchanged.
        if ( layoutParamsView == null )
        {
            log("doShowBanner layoutParams null");
            return;
        }

        if ( pos == 0 )
        {
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        else
        {
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        try {
            DisplayMetrics outMetrics = new DisplayMetrics ();
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

            int w = width;
            // For -2, w becomes the screen width in dp: 1080 px at density 2.625 gives 411 dp, so
            // the centring margin below rounds to 0 before the offset is added.
            if (width == -2) {
                w = outMetrics.widthPixels;
                if (outMetrics.density != 0) {
                    w = (int) (outMetrics.widthPixels / outMetrics.density);
                }
                layoutParamsView.width = outMetrics.widthPixels;
            } else if (width <= 10) {
                w = bn.getAdSize().getWidth();

                layoutParamsView.width = (int) (w * outMetrics.density);
            }
            else {
                layoutParamsView.width = (int) (w * outMetrics.density);
            }

            float f = (outMetrics.widthPixels - w * outMetrics.density)/2.0f + BNDxCenter*outMetrics.widthPixels;

            // The rule is removed before an offset show and added back for a centred one, so a
            // view reused across shows keeps only the rule that fits the current offset.
            if ((-0.0001 <= dxCenter) && (dxCenter <= 0.0001)) { } else { layoutParamsView.removeRule(RelativeLayout.CENTER_HORIZONTAL); }

            layoutParamsView.leftMargin = (int) f;

            if ((-0.0001 <= dxCenter) && (dxCenter <= 0.0001)) { layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); }
        }
        catch (Exception e) {
            log("banner on set dc center err=" + e.toString());
            layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }


        bn.setLayoutParams(layoutParamsView);
    }

    /**
     * Hides the parent and the attached view but leaves both attached, so doShowBanner can make
     * them visible again without a reload.
     */
    void doHideBanner() {
        if (BNParentView != null) {
            log("hideBanner do1");
            BNParentView.setVisibility(View.INVISIBLE);
        }
        if (bnViewCurrAdd != null) {
            log("hideBanner do2");
            bnViewCurrAdd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attaches the loaded banner for id, makes parent and view visible, and then positions the
     * view with BNPos, BNWidth and BNDxCenter. Positioning has to follow addBannerView, because
     * only an attached view has params to edit. A null or empty id, or an id with no loaded entry,
     * is only logged.
     */
    void doShowBanner(final String id)
    {
        log("doShowBanner adsId=" + id);
        if (id != null && id.length() > 0 && mapBannerLoaded.containsKey(id)) {
            BannerPlacement bp = mapBannerLoaded.get(id);
            if (bp.adView != null) {
                addBannerView(bp.adView);
                
                log("doShowBanner show");

                BNParentView.setVisibility(View.VISIBLE);
                bp.adView.setVisibility(View.VISIBLE);

                setPosBannerView(bp.adView, BNPos, BNWidth, BNDxCenter);
            }
            else {
                log("doShowBanner adview null");
            }

        } else if (!mapBannerLoaded.containsKey(id)) {
            log("doShowBanner map not has");
        }
    }

    /**
     * AdViews whose first load has been requested and not yet answered, shared by the plain,
     * rectangle and collapsible banners. Being in this list is what marks a view's first result
     * apart from its later refreshes. A view is removed on its first load or failure callback.
     */
    ArrayList<AdView> listBannerLoading = new ArrayList<>();

    /**
     * Must run on a thread with a Looper, because it creates a Handler at the end. Only one plain
     * banner load runs at a time: while BNIsLoading is set, calls return without reporting
     * anything.
     */
    void doLoadBanner(final String id, boolean IPad) {
        log("loadBanner id=" + id + ", ipd=" + IPad);

        // An ad unit id shorter than 3 characters, or null, is rejected at once through
        // onLoadFail.
        if (id == null || id.length() < 3) {

            mCb.onLoadFail(0, id, id, "No ads id");
            return;
        }

        if (BNIsLoading) {
            log("loadbanner banner isloading");
            return;
        }

        // A new AdView for each load. It goes into listBannerLoading before the request, so the
        // listener can recognise its first result.
        final AdView adView = new AdView(mActivity);
        listBannerLoading.add(adView);
        // LEADERBOARD is 728x90 dp and BANNER is 320x50 dp. The chosen size stays fixed for the
        // life of this view.
        if (IPad) {
            adView.setAdSize(AdSize.LEADERBOARD);
        }
        else {
            adView.setAdSize(AdSize.BANNER);
        }

        adView.setAdUnitId(id);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log("banner onclick");
                // Banner callbacks report the ad unit id as both placement and id, with type 0.
                mCb.onClick(0, id, id);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("banner onclosed");
                mCb.onDismissed(0, id, id);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log("banner on impression");
                mCb.onImpresstion(0, id, id);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // onAdLoaded also fires for every automatic refresh of an AdView. In that case
                // the view is no longer in listBannerLoading and only onLoaded is reported. The
                // map and the attached view change only for the first load that this call started.
                log("banner onloaded BNIsShow=" + BNIsShow + ",id=" + id);
                mCb.onLoaded(0, id, id);

                if (BNIsLoading && listBannerLoading.contains(adView)) {
                    listBannerLoading.remove(adView);

                    if (mapBannerLoaded.containsKey(id)) {
                        log("banner onloaded has map");

                        BannerPlacement bp = mapBannerLoaded.get(id);
                        // A placement that already holds this same view is only logged; in either
                        // case the placement now points at this view.
                        if (bp.adView == adView)
                        {
                            log("banner onloaded has map problem");
                        }

                        bp.adView = adView;
                    }
                    else {
                        log("banner onloaded no map");

                        BannerPlacement bp = new BannerPlacement(id);
                        bp.adView = adView;
                        bp.isLoading = false;
                        bp.isLoaded = true;

                        // The new placement copies the wanted visibility at the moment it is
                        // created.
                        bp.isShow = BNIsShow;

                        mapBannerLoaded.put(id,bp);
                    }

                    BNIsLoading = false;
                    BNIsLoaded = true;

                    // If a show was requested before the load finished, the banner appears now.
                    if (BNIsShow) {
                        doShowBanner(id);
                    }
                }
                else {
                    if (bnViewCurrAdd == null) {
                        log("banner onloaded not loadind bnViewCurrAdd null");
                    }
                }

                // Runs after each load and refresh, so a banner hidden in the meantime is hidden
                // again when its refresh arrives.
                if (!BNIsShow) {
                    doHideBanner();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("banner onload fail=" + loadAdError.toString());

                // Only the failure of this view's initial load resets the state and destroys the
                // view. Failures of later refreshes, of this or another view, are only reported.
                if (BNIsLoading && listBannerLoading.contains(adView)) {
                    BNIsLoading = false;
                    BNIsLoaded = false;

                    listBannerLoading.remove(adView);

                    // A view whose id is not in the map but which is attached is detached here,
                    // and bnViewCurrAdd is cleared. If the id is in the map, nothing is detached,
                    // and the view is destroyed below in both cases.
                    if (!mapBannerLoaded.containsKey(id)) {
                        if ( adView == bnViewCurrAdd ) {
                            log("banner onload fail eeeeee");
                            if ( BNParentView != null ) {
                                BNParentView.removeView(adView);
                                bnViewCurrAdd = null;
                            }
                        }
                    }
                    else {
                        log("banner onload fail eeeeee111111");
                    }

                    adView.setOnPaidEventListener(null);
                    adView.destroy();
                }

                // Reported for every failure, whether of the first load or of a refresh.
                mCb.onLoadFail(0, id, id, loadAdError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log("banner on opened");
                mCb.onShowed(0, id, id);
            }
        });

        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                mCb.onPaidEvent(0, id, id,
                        adValue.getPrecisionType(),
                        adValue.getCurrencyCode(),
                        adValue.getValueMicros() * 1000);
            }
        });

        // A plain request with no extras, unlike the collapsible banner's.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The flags are set after loadAd has been called. The listener reads BNIsLoading and
        // listBannerLoading to tell this load apart from later refreshes.
        BNIsLoading = true;
        BNIsLoaded = false;

        // This Handler binds to the calling thread's looper. loadBanner always calls doLoadBanner
        // from the UI thread. checkSafeArea does its work at most once per process, because
        // ischeckSafe is static.
        new Handler().postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.P)
            @Override
            public void run() {
                // The runtime check guards the API 28 call, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);


    }


    /**
     * The ad unit id stands for the placement. The ad size is fixed when the load starts:
     * LEADERBOARD if BNiPad is set, otherwise BANNER.
     */
    public void loadBanner(final String id) {
        log("loadBanner id=" + id);
        // Goes through the per-placement path with the id as the placement, not through
        // doLoadBanner.
        loadBanner(id, id, BNiPad);
    }

    /**
     * The iPad flag counts only when this placement's AdmobMyBanner is first created.
     */
    public void loadBanner(final String placement, final String id, boolean iPad) {
        loadBannerOf(0, placement, id, iPad);
    }

    /**
     * Clears the wanted state, then destroys each plain banner placement on the UI thread unless a
     * show comes in first. The placements stay in mapBanners.
     */
    public void destroyBanner() {
        log("destroyBanner");
        BNIsShow = false;
        hideBannersOf(0, true);
    }

    /**
     * The settings are kept by the placement's banner even before its load, and apply when it
     * loads. Returns whether that banner has a view to show.
     */
    public boolean showBanner(final String adId, int pos, int width, int orien, boolean iPad, float dxCenter) {
        log("showBanner id=" + adId + ", pos=" + pos + ", orien=" + orien + ", ipd=" + iPad + ", dxCenter=" + dxCenter);

        // These fields feed the view-based path (doShowBanner, setPosBannerView, doLoadBannerCl)
        // and loadBanner(id). The same values also go straight to showBannerOf.
        BNIsShow = true;
        BNPos = pos;
        BNWidth = width;
        BNOrien = orien;
        BNDxCenter = dxCenter;

        BNiPad = iPad;

        // width becomes a float for showBannerOf, and the vertical offset is 0 for a plain banner.
        return showBannerOf(0, adId, iPad, pos, orien, width, dxCenter, 0);
    }

    /**
     * Hides without destroying, so a later showBanner can reuse the loaded placements.
     */
    public void hideBanner() {
        log("hideBanner");
        BNIsShow = false;
        hideBannersOf(0, false);
    }

    /**
     * One AdmobMyBanner per placement for each type: 0 normal, 1 collapsible, 2 rectangle.
     */
    List<HashMap<String, AdmobMyBanner>> mapBanners = Arrays.asList(new HashMap<>(), new HashMap<>(), new HashMap<>());

    /**
     * type must be 0, 1 or 2, or the fixed-size list throws. An existing placement is returned as
     * it is, so iPad counts only at its first creation.
     */
    AdmobMyBanner getBanner(int type, String placement, boolean iPad) {
        return mapBanners.get(type).computeIfAbsent(placement, p -> new AdmobMyBanner(mActivity, type, p, iPad, mCb));
    }

    /**
     * The banner object is fetched on the calling thread; only its load runs on the UI thread.
     */
    void loadBannerOf(int type, String placement, final String id, boolean iPad) {
        log("loadBanner type=" + type + ", placement=" + placement + ", id=" + id + ", ipd=" + iPad);
        AdmobMyBanner banner = getBanner(type, placement, iPad);
        mActivity.runOnUiThread(() -> banner.load(id));
    }

    /**
     * isShow is set at once and checked again on the UI thread, so of a show and a hide the later
     * call wins.
     */
    boolean showBannerOf(int type, String placement, boolean iPad, int pos, int orient, float width, float dx, float dy) {
        // isAd4Show is read now, before the posted show runs, so the result tells whether an ad
        // was ready at the time of the call.
        AdmobMyBanner banner = getBanner(type, placement, iPad);
        banner.isShow = true;
        mActivity.runOnUiThread(() -> {
            if (banner.isShow) {
                banner.show(pos, orient, width, dx, dy);
            }
        });
        return banner.isAd4Show();
    }

    /**
     * Hides, or destroys, every banner of the type, unless a show comes in before the UI task.
     */
    void hideBannersOf(int type, boolean destroy) {
        // Each placement gets its own UI task that checks its own flag, so a show for one
        // placement made in between keeps only that one on screen.
        for (AdmobMyBanner banner : mapBanners.get(type).values()) {
            banner.isShow = false;
            mActivity.runOnUiThread(() -> {
                if (!banner.isShow) {
                    if (destroy) {
                        banner.doDestroy();
                    } else {
                        banner.doHide();
                    }
                }
            });
        }
    }

    /**
     * Tears down only the attached view. It hides it, detaches it, drops its map entry by ad unit
     * id (the key doLoadBanner stored), and destroys it. The parent layout stays, hidden, and
     * loaded views that are not attached stay in the map.
     */
    void doDestroyBanner()
    {
        log("doDestroyBanner bnid=" + (bnViewCurrAdd != null ? bnViewCurrAdd.getAdUnitId() : null));
        if (bnViewCurrAdd != null)
        {
            bnViewCurrAdd.setVisibility(View.INVISIBLE);
            if (BNParentView != null)
            {
                BNParentView.removeView(bnViewCurrAdd);
            }

            mapBannerLoaded.remove(bnViewCurrAdd.getAdUnitId());

            bnViewCurrAdd.destroy();

            bnViewCurrAdd = null;
        }

        if (BNParentView != null) {
            BNParentView.setVisibility(View.INVISIBLE);
        }
    }
    //endregion


    //region banner Rect
    boolean BNRectIsLoading = false;
    /**
     * Rectangle banner state, parallel to the plain banner's but with its own parent layout,
     * attached view and map.
     */
    boolean BNRectIsLoaded = false;
    boolean BNRectIsShow = false;

    float BNRectDxCenter = 0;
    /**
     * Vertical offset as a fraction of screen height. How it is applied depends on BNRectPos.
     */
    float BNRectDyVertical = 0;
    int BNRectPos = 0;
    /**
     * Holds the ratio passed to showBannerRect: a scale factor for the 300x250 dp rectangle, where
     * 0 or below means no scaling.
     */
    float BNRectWidth = 1;
    ViewGroup BNRectParentView = null;
    AdView bnRectViewCurrAdd = null; // load thanh cong thi no moi dc add vao
    HashMap<String, BannerPlacement> mapBannerRectLoaded = new HashMap<>();

    /**
     * Same as addBannerView but for the rectangle; the previous view reference is also cleared
     * right after it is detached.
     */
    void addBannerRectView(AdView bn) {
        log("bannerRect addBannerRectView");
        if (bnRectViewCurrAdd != bn) {
            if (bn != null) {
                log("bannerRect addBannerRectView 1");

                if (BNRectParentView == null) {
                    BNRectParentView = new RelativeLayout(mActivity);
                    ViewGroup.LayoutParams lpPr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mActivity.addContentView(BNRectParentView, lpPr);
                }

                if (bnRectViewCurrAdd != null) {
                    BNRectParentView.removeView(bnRectViewCurrAdd);
                    bnRectViewCurrAdd = null;
                }

                if (!BNRectIsShow){
                    log("bannerRect addBannerRectView hide");
                    BNRectParentView.setVisibility(View.INVISIBLE);
                    bn.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                BNRectParentView.addView(bn, parentParams);
                bnRectViewCurrAdd = bn;
            }
        }
    }

    /**
     * pos 0 anchors to the top with a margin of DyVertical times the screen height, pos 1 anchors
     * to the bottom with the same margin, pos 2 centres vertically, and any other pos places the
     * view at DyVertical across the free height. Example for the last case: heightPixels 2400 and
     * a 250 dp height at density 3 leave 1650 px, so DyVertical 0.5 gives a top margin of 825.
     * Each branch removes the other branches' rules, so a reused view keeps one vertical anchor.
     */
    void setPosBannerRectView(AdView bn, int pos, float ratio, float DxCenter, float DyVertical) {
        RelativeLayout.LayoutParams layoutParamsView = (RelativeLayout.LayoutParams) bn.getLayoutParams();
        if ( layoutParamsView == null )
        {
            log("setPosBannerRectView layoutParams null");
            return;
        }

        DisplayMetrics outMetrics = new DisplayMetrics ();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

        float w = bn.getAdSize().getWidth();
        float h = bn.getAdSize().getHeight();
        // The height the view is given below, once ratio has scaled it.
        float hShown = ratio > 0 ? h*ratio : h;

        if ( pos == 0 ) // top
        {
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.removeRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);

            if (DyVertical > 0) {
                // For example, 2400 px of height and DyVertical 0.05 give a 120 px margin; a value
                // of 0 or below resets the margin to 0.
                layoutParamsView.topMargin = (int)(outMetrics.heightPixels * DyVertical);
            }
            else {
                layoutParamsView.topMargin = 0;
            }
        }
        else if ( pos == 1 ) { //bottom
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.removeRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

            if (DyVertical > 0) {
                layoutParamsView.bottomMargin = (int)(outMetrics.heightPixels*DyVertical);
            }
            else
            {
                layoutParamsView.bottomMargin = 0;
            }
        }
        else if ( pos == 2 ) { // center
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            if ((-0.0001 <= DyVertical) && (DyVertical <= 0.0001)) {
                layoutParamsView.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            } else {
                layoutParamsView.removeRule(RelativeLayout.CENTER_VERTICAL);
                // Centre position with a vertical shift. Example: heightPixels 2400, h 250 dp,
                // density 3 gives (2400 - 750) / 2 = 825; DyVertical 0.1 adds 240, for a topMargin
                // of 1065. The height is scaled by ratio, as the view is further down.
                layoutParamsView.topMargin = (int) ((outMetrics.heightPixels - hShown*outMetrics.density)/2.0f + DyVertical*outMetrics.heightPixels);
            }

        }
        else
        {
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.removeRule(RelativeLayout.CENTER_VERTICAL);

            layoutParamsView.topMargin = (int) ((outMetrics.heightPixels - hShown*outMetrics.density)* DyVertical);
        }

        try {
            // ratio scales both sides before they become pixels: 1.2 turns 300x250 dp into 360x300
            // dp, which is 1080x900 px at density 3. With ratio above 0 and density 0, the params
            // keep their earlier size.
            if (ratio > 0) {
                w = w*ratio;
                h = h*ratio;
                if (outMetrics.density != 0) {
                    layoutParamsView.width =  (int) (w * outMetrics.density);
                    layoutParamsView.height = (int) (h * outMetrics.density);
                }
            } else {
                layoutParamsView.width = (int) (w * outMetrics.density);
                layoutParamsView.height = (int) (h * outMetrics.density);
            }

            // Uses the scaled width, so a larger rectangle gets a smaller centring margin. A 1080
            // px screen and a 1080 px view give 0, plus DxCenter times the screen width.
            float f = (outMetrics.widthPixels - w * outMetrics.density)/2.0f + DxCenter*outMetrics.widthPixels;

            if ((-0.0001 <= DxCenter) && (DxCenter <= 0.0001)) { } else { layoutParamsView.removeRule(RelativeLayout.CENTER_HORIZONTAL); }

            layoutParamsView.leftMargin = (int) f;

            if ((-0.0001 <= DxCenter) && (DxCenter <= 0.0001)) { layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); }
        }
        catch (Exception e) {
            log("doShowBannerRect on set dc center err=" + e.toString());
            layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        bn.setLayoutParams(layoutParamsView);

    }

    void doHideBannerRect() {
        if (BNRectParentView != null) {
            log("hideBannerRect do1");
            BNRectParentView.setVisibility(View.INVISIBLE);
        }
        if (bnRectViewCurrAdd != null) {
            log("hideBannerRect do2");
            bnRectViewCurrAdd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attaches and shows the loaded rectangle for id, then positions it with BNRectPos,
     * BNRectWidth as the ratio, BNRectDxCenter and BNRectDyVertical.
     */
    void doShowBannerRect(final String id)
    {
        log("doShowBannerRect");

        if (id != null && id.length() > 0 && mapBannerRectLoaded.containsKey(id)) {
            BannerPlacement bp = mapBannerRectLoaded.get(id);
            if (bp.adView != null) {
                addBannerRectView(bp.adView);

                log("doShowBannerRect show");

                BNRectParentView.setVisibility(View.VISIBLE);
                bp.adView.setVisibility(View.VISIBLE);

                setPosBannerRectView(bp.adView, BNRectPos, BNRectWidth, BNRectDxCenter, BNRectDyVertical);
             }
            else {
                log("doShowBannerRect adview null");
            }

        } else if (!mapBannerLoaded.containsKey(id)) {
            log("doShowBannerRect map not has");
        }
    }

    /**
     * Same flow as doLoadBanner, with type 2 and the fixed MEDIUM_RECTANGLE size of 300x250 dp. It
     * has its own BNRectIsLoading guard but shares listBannerLoading.
     */
    void doLoadBannerRect(final String id) {
        log("loadBannerRect id=" + id);
        if (id == null || id.length() < 3) {

            mCb.onLoadFail(2, id, id, "No ads id");
            return;
        }

        if (BNRectIsLoading) {
            log("loadbannerRect bannerRect isloading");
            return;
        }

        final AdView adView = new AdView(mActivity);
        listBannerLoading.add(adView);

        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adView.setAdUnitId(id);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log("bannerRect onclick");
                mCb.onClick(2, id, id);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("bannerRect onclosed");
                mCb.onDismissed(2, id, id);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log("bannerRect on impression");
                mCb.onImpresstion(2, id, id);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log("bannerRect onloaded BNRectIsShow=" + BNRectIsShow + ",id=" + id);
                mCb.onLoaded(2, id, id);

                if (BNRectIsLoading && listBannerLoading.contains(adView)) {
                    listBannerLoading.remove(adView);

                    if (mapBannerRectLoaded.containsKey(id)) {
                        log("bannerRect onloaded has map");

                        BannerPlacement bp = mapBannerRectLoaded.get(id);
                        if (bp.adView == adView)
                        {
                            log("bannerRect onloaded has map problem");
                        }

                        bp.adView = adView;
                    }
                    else {
                        log("bannerRect onloaded no map");

                        BannerPlacement bp = new BannerPlacement(id);
                        bp.adView = adView;
                        bp.isLoading = false;
                        bp.isLoaded = true;

                        // The new placement copies the rectangle's wanted visibility at creation.
                        bp.isShow = BNRectIsShow;

                        mapBannerRectLoaded.put(id,bp);
                    }

                    BNRectIsLoading = false;
                    BNRectIsLoaded = true;

                    if (BNRectIsShow) {
                        doShowBannerRect(id);
                    }
                }
                else {
                    if (bnRectViewCurrAdd == null) {
                        log("bannerRect onloaded not loadind bnViewCurrAdd null");
                    }
                }

                if (!BNRectIsShow) {
                    doHideBannerRect();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("bannerRect onload fail=" + loadAdError.toString());

                if (BNRectIsLoading && listBannerLoading.contains(adView)) {
                    BNRectIsLoading = false;
                    BNRectIsLoaded = false;

                    listBannerLoading.remove(adView);

                    if (!mapBannerRectLoaded.containsKey(id)) {
                        if ( adView == bnRectViewCurrAdd ) {
                            log("bannerRect onload fail eeeeeee");
                            if ( BNRectParentView != null ) {
                                BNRectParentView.removeView(adView);
                                bnRectViewCurrAdd = null;
                            }

                        }
                    }
                    else {
                        log("bannerRect onload fail eeeeeee 111111");
                    }

                    adView.setOnPaidEventListener(null);
                    adView.destroy();
                }

                // Reported with type 2 for every failure, whether of the first load or of a
                // refresh.
                mCb.onLoadFail(2, id, id, loadAdError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log("bannerRect on opened");
                mCb.onShowed(2, id, id);
            }
        });

        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                mCb.onPaidEvent(2, id, id,
                        adValue.getPrecisionType(),
                        adValue.getCurrencyCode(),
                        adValue.getValueMicros() * 1000);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        BNRectIsLoading = true;
        BNRectIsLoaded = false;

        new Handler().postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.P)
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);


    }


    /**
     * Load and view work always run on the UI thread. The ad unit id stands for the placement.
     */
    public void loadBannerRect(final String id) {
        log("loadBannerRect id=" + id);
        loadBannerRect(id, id);
    }

    /**
     * Rectangles are always created with iPad false.
     */
    public void loadBannerRect(final String placement, final String id) {
        loadBannerOf(2, placement, id, false);
    }

    /**
     * Clears the wanted state and destroys each rectangle placement on the UI thread, unless a
     * show comes in first.
     */
    public void destroyBannerRect() {
        log("destroyBannerRect");
        BNRectIsShow = false;
        hideBannersOf(2, true);
    }

    /**
     * ratio is passed as the width argument and DyVertical as dy, with orientation fixed at 0. The
     * fields stored here serve doShowBannerRect.
     */
    public boolean showBannerRect(final String adId, int pos,  float ratio, float dxCenter, float DyVertical) {
        log("showBannerRect id=" + adId + ", pos=" + pos + ", dxCenter=" + dxCenter);

        BNRectIsShow = true;
        BNRectPos = pos;
        BNRectWidth = ratio;
        BNRectDxCenter = dxCenter;
        BNRectDyVertical = DyVertical;

        return showBannerOf(2, adId, false, pos, 0, ratio, dxCenter, DyVertical);
    }

    public void hideBannerRect() {
        log("hideBannerRect");
        BNRectIsShow = false;
        hideBannersOf(2, false);
    }

    /**
     * Same teardown as doDestroyBanner, for the rectangle's attached view and map.
     */
    void doDestroyBannerRect()
    {
        log("doDestroyBannerRect bnid=" + (bnRectViewCurrAdd != null ? bnRectViewCurrAdd.getAdUnitId() : null));
        if (bnRectViewCurrAdd != null)
        {
            bnRectViewCurrAdd.setVisibility(View.INVISIBLE);
            if (BNRectParentView != null)
            {
                BNRectParentView.removeView(bnRectViewCurrAdd);
            }

            mapBannerRectLoaded.remove(bnRectViewCurrAdd.getAdUnitId());

            bnRectViewCurrAdd.destroy();

            bnRectViewCurrAdd = null;
        }

        if (BNRectParentView != null) {
            BNRectParentView.setVisibility(View.INVISIBLE);
        }
    }
    //endregion


    //region banner PRect
    boolean BNPRectIsLoading = false;
    boolean BNPRectIsLoaded = false;
    boolean BNPRectIsShow = false;

    float BNPRectDxCenter = 0;
    float BNPRectDyVeertical = 0;
    int BNPRectPos = 0;
    float BNPRectWidth = 1;
    ViewGroup BNPRectParentView = null;
    AdView bnPRectViewCurrAdd = null;
    Button btClosePRect = null;
    HashMap<String, BannerPlacement> mapBannerPRectLoaded = new HashMap<>();
    //endregion


    //region banner collapse
    boolean BNClIsLoading = false;
    boolean BNClIsLoaded = false;
    /**
     * The wanted visibility of the collapsible banner. Its position, width and offset come from
     * the plain banner's BNPos, BNWidth and BNDxCenter, which showBannerCl overwrites.
     */
    boolean BNClIsShow = false;

    ViewGroup BNClParentView = null;
    AdView bnClViewCurrAdd = null; // load thanh cong thi no moi dc add vao
    HashMap<String, BannerPlacement> mapBannerClLoaded = new HashMap<>();

    /**
     * Same as addBannerView, but on BNClParentView, a separate full-size layout added over the
     * content.
     */
    void addBannerClView(AdView bn) {
        log("bannerCl addBannerView");
        if (bnClViewCurrAdd != bn) {

            if (bn != null) {
                log("bannerCl addBannerView 1");

                if (BNClParentView == null) {
                    BNClParentView = new RelativeLayout(mActivity);
                    ViewGroup.LayoutParams lpPr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mActivity.addContentView(BNClParentView, lpPr);
                }

                if (bnClViewCurrAdd != null) {
                    BNClParentView.removeView(bnClViewCurrAdd);
                }

                if (!BNClIsShow){
                    log("bannerCl addBannerView hide");
                    BNClParentView.setVisibility(View.INVISIBLE);
                    bn.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                BNClParentView.addView(bn, parentParams);
                bnClViewCurrAdd = bn;
            }
        }
    }

    void doHideBannerCl() {

        if (BNClParentView != null) {
            BNClParentView.setVisibility(View.INVISIBLE);
        }

        if (bnClViewCurrAdd != null) {
            bnClViewCurrAdd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Positions the view through setPosBannerView with the shared plain-banner settings, so the
     * last showBanner or showBannerCl call decides where both kinds appear.
     */
    void doShowBannerCl(final String id)
    {
        log("doshowBannerCl id=" + id);
        if (id != null && id.length() > 0 && mapBannerClLoaded.containsKey(id)) {
            BannerPlacement bp = mapBannerClLoaded.get(id);
            if (bp.adView != null) {
                log("doShowBannerCl show");

                addBannerClView(bp.adView);

                BNClParentView.setVisibility(View.VISIBLE);
                bp.adView.setVisibility(View.VISIBLE);

                setPosBannerView(bp.adView, BNPos, BNWidth, BNDxCenter);
            }
            else {
                log("doShowBannerCl adview null");
            }

        } else if (!mapBannerLoaded.containsKey(id)) {
            log("doShowBannerCl map not has");
        }
    }

    /**
     * Same flow as doLoadBanner, with type 1, its own loading guard, and a request that asks for a
     * collapsible banner.
     */
    void doLoadBannerCl(final String id, boolean IPad) {
        log("loadBannerCl id=" + id + ", ipd=" + IPad);

        if (id == null || id.length() < 3) {

            mCb.onLoadFail(1, id, id, "No ads id");
            return;
        }

        if (BNClIsLoading) {
            log("loadbannerCl bannerCl isloading");
            return;
        }

        final AdView adView = new AdView(mActivity);
        listBannerLoading.add(adView);
        if (IPad) {
            adView.setAdSize(AdSize.LEADERBOARD);
        }
        else {
            adView.setAdSize(AdSize.BANNER);
        }

        adView.setAdUnitId(id);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log("bannerCl onclick");
                mCb.onClick(1, id, id);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("bannerCl onclosed");
                mCb.onDismissed(1, id, id);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log("bannerCl on impression");
                mCb.onImpresstion(1, id, id);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log("bannerCl onloaded BNClIsShow=" + BNClIsShow + ",id=" + id);
                mCb.onLoaded(1, id, id);

                if (BNClIsLoading && listBannerLoading.contains(adView)) {
                    listBannerLoading.remove(adView);

                    if (mapBannerClLoaded.containsKey(id)) {
                        log("bannerCl onloaded has map");

                        BannerPlacement bp = mapBannerClLoaded.get(id);
                        if (bp.adView == adView)
                        {
                            log("bannerCl onloaded has map problem");
                        }

                        bp.adView = adView;
                    }
                    else {
                        log("bannerCl onloaded no map");

                        BannerPlacement bp = new BannerPlacement(id);
                        bp.adView = adView;
                        bp.isLoading = false;
                        bp.isLoaded = true;

                        bp.isShow = BNClIsShow;

                        mapBannerClLoaded.put(id,bp);
                    }

                    BNClIsLoading = false;
                    BNClIsLoaded = true;

                    if (BNClIsShow) {
                        doShowBannerCl(id);
                    }
                }
                else {
                    if (bnClViewCurrAdd == null) {
                        log("bannerCl onloaded not loadind bnViewCurrAdd null");
                    }
                }

                if (!BNClIsShow) {
                    doHideBannerCl();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("bannerCl onload fail=" + loadAdError.toString());

                if (BNClIsLoading && listBannerLoading.contains(adView)) {
                    BNClIsLoading = false;
                    BNClIsLoaded = false;

                    listBannerLoading.remove(adView);

                    if (!mapBannerClLoaded.containsKey(id)) {
                        if ( adView == bnClViewCurrAdd ) {
                            log("bannerCl onload fail eeeeee");
                            if ( BNClParentView != null ) {
                                BNClParentView.removeView(adView);
                                bnClViewCurrAdd = null;
                            }
                        }
                    }
                    else {
                        log("bannerCl onload fail eeeeee 111111");
                    }

                    adView.setOnPaidEventListener(null);
                    adView.destroy();
                }

                mCb.onLoadFail(1, id, id, loadAdError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log("bannerCl on opened");
                mCb.onShowed(1, id, id);
            }
        });

        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                mCb.onPaidEvent(1, id, id,
                        adValue.getPrecisionType(),
                        adValue.getCurrencyCode(),
                        adValue.getValueMicros() * 1000);
            }
        });

        // request a collapsible banner anchored on the side given by the banner position
        Bundle extras = new Bundle();
        // BNPos is read when the request is built, so a showBannerCl with another pos after the
        // load does not change the side.
        extras.putString("collapsible", BNPos != 0 ? "bottom" : "top");

        // The extras reach AdMob through AdMobAdapter, the adapter class that carries AdMob's own
        // network extras.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);

        BNClIsLoading = true;
        BNClIsLoaded = false;

        new Handler().postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.P)
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);


    }


    /**
     * The ad unit id stands for the placement.
     */
    public void loadBannerCl(final String id) {
        log("loadBannerCl id=" + id);
        // Uses BNiPad from the last banner show, as loadBanner(id) does.
        loadBannerCl(id, id, BNiPad);
    }

    public void loadBannerCl(final String placement, final String id, boolean iPad) {
        loadBannerOf(1, placement, id, iPad);
    }

    /**
     * Clears the wanted state and destroys each collapsible placement on the UI thread, unless a
     * show comes in first.
     */
    public void destroyBannerCl() {
        log("destroyBannerCl");
        BNClIsShow = false;
        hideBannersOf(1, true);
    }

    /**
     * Writes the same BNPos, BNWidth, BNOrien, BNDxCenter and BNiPad fields as showBanner, so it
     * also moves a plain banner shown later through doShowBanner.
     */
    public boolean showBannerCl(final String adId, int pos, int width, int orien, boolean iPad, float dxCenter) {
        log("showBannerCl id=" + adId + ", pos=" + pos + ", orien=" + orien + ", ipd=" + iPad + ", dxCenter=" + dxCenter);

        BNClIsShow = true;
        BNPos = pos;
        BNWidth = width;
        BNOrien = orien;
        BNDxCenter = dxCenter;

        BNiPad = iPad;

        return showBannerOf(1, adId, iPad, pos, orien, width, dxCenter, 0);
    }

    /**
     * Hides each collapsible placement but keeps it loaded for a later show.
     */
    public void hideBannerCl() {
        log("hideBannerCl");
        BNClIsShow = false;
        hideBannersOf(1, false);
    }

    /**
     * Same teardown as doDestroyBanner, for the collapsible banner's attached view and map.
     */
    void doDestroyBannerCl()
    {
        log("doDestroyBannerCl bnid=" + (bnClViewCurrAdd != null ? bnClViewCurrAdd.getAdUnitId() : null));
        if (bnClViewCurrAdd != null)
        {
            bnClViewCurrAdd.setVisibility(View.INVISIBLE);
            if (BNClParentView != null)
            {
                BNClParentView.removeView(bnClViewCurrAdd);
            }

            mapBannerClLoaded.remove(bnClViewCurrAdd.getAdUnitId());

            bnClViewCurrAdd.destroy();

            bnClViewCurrAdd = null;
        }

        if (BNClParentView != null) {
            BNClParentView.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

}
