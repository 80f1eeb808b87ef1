/*
 * Wraps the myTarget SDK's interstitial, rewarded and banner ads for one Android activity and
 * forwards load, show, dismiss, click and reward events to the IFAdsMyTarget callback given at
 * construction. The public entry points (loadFull, loadGift, showFull, showGift, showBanner,
 * hideBanner) record the request and post the SDK work to the UI thread with runOnUiThread, where
 * the underscore-prefixed helpers and loadBanner create, load and show the ads. Per-kind loading
 * and loaded flags are shared between those entry points and the SDK listeners, and they decide
 * whether a repeat load or a show goes ahead. Loaded banners are cached by numeric slot id, so
 * switching back to a slot reuses its view instead of loading again. Every banner sits in one
 * full-screen RelativeLayout that is laid over the activity content on the first banner load.
 */
package mygame.plugin.myads.mytarget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetConfig;
import com.my.target.common.MyTargetManager;

import java.util.HashMap;

public class AdsMyTarget {
    /**
     * Log tag shared by log() and by checkSafeArea, which writes with it directly and so ignores
     * _isLog.
     */
    static final String myTag = "mysdk";
    boolean _isLog = true;
    private Activity mActivity;
    /**
     * Full-screen RelativeLayout that loadBanner creates once and adds over the activity content;
     * it holds every banner view, cached or pending, and hideBanner hides it as a whole.
     */
    ViewGroup BNParentView;
    /**
     * The banner currently shown or loading; it may also be stored in mapBannerECPM, and only
     * views that are not in the map get destroyed when replaced.
     */
    private MyTargetView BNView;
    /**
     * BNIsLoading stays true from BNView.load() until onLoad or onNoAd; BNIsShow is the last
     * requested visibility, which onLoad applies when the load finishes.
     */
    boolean BNIsLoading = false;
    boolean BNIsLoaded = false;
    boolean BNIsShow = false;
    /**
     * Horizontal offset as a fraction of half the screen width; values within ±0.0001 count as
     * zero, which means centered.
     */
    float BNDxCenter = 0;
    /**
     * 0 places the banner at the top of the parent; any other value places it at the bottom.
     */
    int BNPos = 0;
    int BNWidth = -1;
    int BNOrien = 0;
    float BNSquareX;
    float BNSquareY;
    float BNSquareW;
    float BNSquareH;
    /**
     * Slot id to loaded banner view; entries are added only in onLoad, so a key being present
     * means that slot already has a loaded view to reuse.
     */
    HashMap<Integer, MyTargetView> mapBannerECPM = new HashMap<>();

    boolean FullIsLoading = false;
    boolean FullISLoaded = false;
    /**
     * Set to null by onNoAd, so showFull returns false until a later load succeeds.
     */
    private InterstitialAd FullAd = null;

    boolean GiftIsLoading = false;
    boolean GiftISLoaded = false;
    private RewardedAd GiftAd = null;

    private IFAdsMyTarget mCb;
    /**
     * The activity is used to create SDK ads, to post work to the UI thread and to read display
     * metrics.
     */
    public AdsMyTarget(Activity ac, IFAdsMyTarget cb) {
        mActivity = ac;
        mCb = cb;
    }

    private void log(String txt) {
        if(_isLog) {
            Log.d(myTag, "mytarget: " + txt);
        }
    }

    /**
     * Only logs; ads are created lazily by the load methods.
     */
    public void Initialize() {
        log("Initialize");
    }

    /**
     * Runs on the UI thread, posted by loadFull. Each call builds a fresh InterstitialAd that
     * replaces the previous one, attaches a listener that keeps the flags and the callback in
     * step, and starts the load.
     */
    void _loadFull(String adsId) {
        log("_loadFull="+adsId);
        int fsid = 0;
        try {
            fsid = Integer.parseInt(adsId);
        } catch (Exception ex) {
            log("_loadFull err slotid ex="+ex.toString());
        }
        FullIsLoading = true;
        FullISLoaded = false;
        FullAd = new InterstitialAd(fsid, mActivity);
        FullAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(InterstitialAd ad) {
                log("full onloaded");
                FullIsLoading = false;
                FullISLoaded = true;
                mCb.onFullLoaded();
            }

            @Override
            public void onNoAd(String reason, InterstitialAd ad) {
                log("full onload fail="+reason);
                FullIsLoading = false;
                FullISLoaded = false;
                FullAd = null;
                mCb.onFullLoadFail(reason);
            }

            @Override
            public void onClick(InterstitialAd ad) {
            }

            @Override
            public void onDismiss(InterstitialAd ad) {
                log("full on dismiss");
                // Clearing the loaded flag lets the next loadFull pass its guard; FullAd is kept,
                // but showFull refuses it without the flag.
                FullISLoaded = false;
                // onFullDismissed therefore arrives on a new background thread about 25 ms after
                // the dismiss, not on the UI thread.
                runonOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(25);
                        }catch (Exception ex) {

                        }
                        mCb.onFullDismissed();
                    }
                });
            }

            @Override
            public void onDisplay(InterstitialAd ad) {
                log("full on show");
                mCb.onFullShowed();
            }

            @Override
            public void onVideoCompleted(InterstitialAd ad) {
                log("full on onVideoCompleted");
            }
        });

        FullAd.load();
    }

    /**
     * Same flow as _loadFull, for a RewardedAd; posted to the UI thread by loadGift.
     */
    void _loadGift(String adsId) {
        log("_loadGift="+adsId);
        int fsid = 0;
        try {
            fsid = Integer.parseInt(adsId);
        } catch (Exception ex) {
            log("_loadFull err slotid ex="+ex.toString());
        }
        GiftIsLoading = true;
        GiftISLoaded = false;
        GiftAd = new RewardedAd(fsid, mActivity);
        GiftAd.setListener(new RewardedAd.RewardedAdListener() {
            @Override
            public void onLoad(RewardedAd ad) {
                log("gift onloaded");
                GiftISLoaded = true;
                GiftIsLoading = false;
                mCb.onGiftLoaded();
            }

            @Override
            public void onNoAd(String reason, RewardedAd ad) {
                log("gift onload fail="+reason);
                GiftISLoaded = false;
                GiftIsLoading = false;
                // A null GiftAd makes showGift return false until a new load succeeds.
                GiftAd = null;
                mCb.onGiftLoadFail(reason);
            }

            @Override
            public void onReward(Reward reward, RewardedAd ad) {
                // The reward is reported on its own; whether it comes before or after onDismiss is
                // decided by the SDK.
                mCb.onGiftReward();
                log("gift on earn rw");
            }

            @Override
            public void onDismiss(RewardedAd ad) {
                log("gift ondismiss");
                // Lets the next loadGift proceed; GiftAd is kept but can't be shown again without
                // a new successful load.
                GiftISLoaded = false;
                mCb.onGiftDismissed();
            }

            @Override
            public void onDisplay(RewardedAd ad) {
                log("gift on show");
                mCb.onGiftShowed();
            }

            @Override
            public void onClick(RewardedAd ad) {

            }
        });

        GiftAd.load();
    }

    /**
     * FullAd is checked again because onNoAd may clear it after showFull's check and before this
     * posted task runs.
     */
    void _showFull() {
        log("_showFull");
        if(FullAd != null) {
            FullAd.show(mActivity);
        }
    }

    void _showGift() {
        log("_showGift");
        if(GiftAd != null) {
            GiftAd.show();
        }
    }

    // logs the display cutout safe insets
    @TargetApi(Build.VERSION_CODES.P)
    private void checkSafeArea(Activity activity) {
        // This sets the window's attributes to allow drawing into short-edge cutouts.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This changes the window layout for the whole activity, not only what is logged.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);

        // Root window insets can be null when the view is not attached, hence the check;
        // loadBanner calls this 2 s after starting a load.
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootView().getRootWindowInsets();
        if(windowInsets != null) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if(cutout != null) {
                int bot = cutout.getSafeInsetBottom();
                Log.d(myTag, "top="+cutout.getSafeInsetTop());
                Log.d(myTag, "bottom="+bot);
            }
        }
    }

    /**
     * Converts density-independent pixels using the display density, rounding to the nearest
     * pixel; for example, 50 dp at density 2.75 gives 137.5, which rounds to 138 px.
     */
    public int dpToPx(Context c, int dp) {
        float density = c.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    void loadBannerSquare(String adsId) {

    }

    /**
     * Must run on the UI thread; showBanner posts it. In order, it rejects short ids, hides the
     * current banner, reuses a cached view for the slot, skips if a load is pending, discards the
     * current view if it is uncached, then builds, positions and loads a new view.
     */
    void loadBanner(String adsId, boolean isLarge) {
        log("loadBanner id="+adsId+", ipd="+isLarge);
        // An id such as "12" (shorter than 3 chars) is reported as a load failure and leaves the
        // current banner untouched.
        if(adsId == null || adsId.length() < 3) {
            mCb.onBannerLoadFail("No ads id");
            return;
        }
        int fsid = 0;
        try {
            fsid = Integer.parseInt(adsId);
        } catch (Exception ex) {
            log("loadBanner err slotid ex="+ex.toString());
        }
        // This runs before the pending-load check, so a call made during a load also hides the
        // pending view until its onLoad applies BNIsShow.
        if(BNView != null) {
            BNView.setVisibility(View.INVISIBLE);
        }

        // A cached view is already a child of BNParentView; showBanner re-applies the current
        // position and offset, and no load or onBannerLoaded callback follows.
        if(mapBannerECPM.containsKey(fsid)) {
            BNView = mapBannerECPM.get(fsid);
            showBanner();
            return;
        }

        // While a load is pending, this call returns without starting a second one, and the
        // pending view stays current.
        if (BNIsLoading) {
            log("loadbanner banner isloading");
            return;
        }

        // Cached views stay in the parent, invisible, so they can be reused later; only a view
        // missing from the map is removed and destroyed.
        if(BNView != null) {
            log("loadBanner curr not with id");
            if(!mapBannerECPM.containsValue(BNView)) { // curr banner not save
                log("loadBanner curr not with id and not save to map");
                if (BNParentView != null) {
                    BNParentView.removeView(BNView);
                    BNView.destroy();
                }
            }
        }
        BNView = null;

        if (BNView == null) {
            log("loadBanner load");
            // A tablet-size request gets 728x90; otherwise the banner is 320x50.
            BNView = new MyTargetView(mActivity);
            if(isLarge) {
                BNView.setAdSize(MyTargetView.AdSize.ADSIZE_728x90);
            }else {
                BNView.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
            }

            BNView.setSlotId(fsid);
            // The slot is captured so the listener caches the result under this load's slot even
            // after BNView points to another view.
            final int slotId = fsid;
            BNView.setListener(new MyTargetView.MyTargetViewListener() {
                @Override
                public void onLoad(MyTargetView result) {
                    log("banner onloaded BNIsShow="+BNIsShow);
                    mCb.onBannerLoaded();
                    BNIsLoading = false;
                    BNIsLoaded = true;

                    // save the loaded banner with id to map; the current view may be another
                    if(!mapBannerECPM.containsValue(result)) { // not save
                        mapBannerECPM.put(slotId, result);
                    }else { // saved
                        // A view in the map is only ever stored under its own slot, so the replace
                        // branch runs only when that slot holds a different view, which is then
                        // removed and destroyed.
                        MyTargetView bnViewPre = mapBannerECPM.get(slotId);
                        if(bnViewPre != result) { // value with id not the same with curr
                            log("banner onloaded map include curr but value with curr id != curr");
                            mapBannerECPM.remove(slotId);
                            mapBannerECPM.put(slotId, result);
                            if(BNParentView != null) {
                                BNParentView.removeView(bnViewPre);
                                bnViewPre.destroy();
                            }
                        }
                    }
                    // Applies the latest request; if hideBanner ran during the load the banner
                    // stays hidden. showBanner acts on BNView, which may not be this result.
                    if(BNIsShow) {
                        showBanner();
                    }else {
                        hideBanner();
                    }
                }

                @Override
                public void onNoAd(String reason, MyTargetView result) {
                    log("banner onload fail=" + reason);
                    // Cleanup runs only for a pending load, on the view that failed, which may no
                    // longer be the current one. The view is kept if its slot is already cached,
                    // and the failure is reported in every case.
                    if (BNIsLoading) {
                        BNIsLoading = false;
                        BNIsLoaded = false;
                        if (result != null) {
                            // remove the failed view if not save with any id
                            if(!mapBannerECPM.containsKey(slotId)) {
                                if (BNParentView != null) {
                                    BNParentView.removeView(result);
                                    result.destroy();
                                    if (BNView == result) BNView = null;
                                }
                            }
                        }
                    }
                    // Reported even when no load was pending or the view was kept because its slot
                    // is cached.
                    mCb.onBannerLoadFail(reason);
                }

                @Override
                public void onClick(MyTargetView result) {
                    log("banner onclick");
                    mCb.onBannerClick();
                }

                @Override
                public void onShow(MyTargetView bannerAd) {
                    log("banner on opened");
                    mCb.onBannerOpen();
                }
            });

            if(BNParentView == null) {
                // Created once and never recreated, so every later banner shares this container.
                BNParentView = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(BNParentView, params2);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(BNPos == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }else{
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

                int width = displayMetrics.widthPixels;
                // a1 centers the banner and a2 shifts it; for example, a 1080 px wide screen with
                // a 320 dp banner at density 3 (960 px) gives a1 = 60, and BNDxCenter 0.5 adds a2
                // = 270, so the left margin is 330 px.
                float a1 = (width - BNView.getSize().getWidth()*displayMetrics.density)/2;
                float a2 = BNDxCenter*width/2;
                float marginLeft = a1 + a2;
                if (-0.0001 > BNDxCenter || BNDxCenter > 0.0001) {
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                params.leftMargin = (int)marginLeft;
                if (-0.0001 <= BNDxCenter && BNDxCenter <= 0.0001) {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            } catch (Exception e) {
                log("banner on set dc center err=" + e.toString());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            BNParentView.addView(BNView, params);
            BNView.load();
            // The flags are set after load() is called; the listener clears BNIsLoading when the
            // result arrives.
            BNIsLoading = true;
            BNIsLoaded = false;
            // The Handler binds to the UI thread's looper; the safe-area check runs only on API 28
            // and above because it uses DisplayCutout.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        checkSafeArea(mActivity);
                    }
                }
            }, 2000);

        } else {
            log("loadBanner bn != null");
        }
    }

    /**
     * Safe to call from any thread. BNIsShow is cleared at once so a load that finishes later
     * stays hidden, and the container is hidden along with the view.
     */
    public void hideBanner() {
        log("hideBanner");
        BNIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(BNParentView != null) {
                    BNParentView.setVisibility(View.INVISIBLE);
                }
                if(BNView != null) {
                    BNView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Must run on the UI thread; it repeats loadBanner's positioning on the existing layout params
     * so a cached view picks up the current BNPos and BNDxCenter.
     */
    void showBanner() {
        log("showBanner");
        if(BNView != null) {
            BNParentView.setVisibility(View.VISIBLE);
            BNView.setVisibility(View.VISIBLE);
            // The cast holds because loadBanner added the view with RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)BNView.getLayoutParams();
            // The opposite alignment rule is removed first because a cached view keeps the rules
            // from when it was last placed.
            if(BNPos == 0) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }else{
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                float a1 = (width - BNView.getSize().getWidth()*displayMetrics.density)/2;
                float a2 = BNDxCenter*width/2;
                float marginLeft = a1 + a2;
                if (-0.0001 > BNDxCenter || BNDxCenter > 0.0001) {
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                params.leftMargin = (int)marginLeft;
                if (-0.0001 <= BNDxCenter && BNDxCenter <= 0.0001) {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            } catch (Exception e) {
                log("banner on set dc center err=" + e.toString());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            BNView.setLayoutParams(params);
        }else{
            log("showBanner BNView = null");
        }
    }
    /**
     * Stores position and offset and sets BNIsShow before posting, so the banner appears whether
     * it comes from the cache now or from onLoad later; BNIsShow stays true until hideBanner.
     */
    public void showBanner(String adsId, int pos, int width, int orien, boolean isPad, float dcx) {
        log("showBanner id="+adsId+", pos="+pos+", orien="+orien+", ipd="+isPad+", dxCenter="+dcx);
        BNIsShow = true;
        BNPos = pos;
        BNOrien = orien;
        BNWidth = width;
        BNDxCenter = dcx;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                loadBanner(adsId, isPad);
            }
        });

    }

    /**
     * Only stores the rectangle and posts loadBannerSquare to the UI thread.
     */
    public void showBannerSquare(String adsId, float x, float y, float w, float h) {
        BNSquareX = x;
        BNSquareY = y;
        BNSquareW = w;
        BNSquareH = h;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                loadBannerSquare(adsId);
            }
        });
    }

    /**
     * Skips when an ad is already loaded or loading; a failed load clears both flags, so a retry
     * is allowed.
     */
    public void loadFull(String adsId) {
        log("loadFull="+adsId);
        if(FullISLoaded || FullIsLoading) {
            log("loadFull FullISLoaded="+FullISLoaded+", FullIsLoading="+FullIsLoading);
            return;
        }
        // Set here too, so a second call made before the UI task runs is skipped.
        FullIsLoading = true;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _loadFull(adsId);
            }
        });

    }

    public void loadGift(String adsId) {
        log("loadGift="+adsId);
        if(GiftISLoaded || GiftIsLoading) {
            log("loadGift GiftISLoaded="+GiftISLoaded+", GiftIsLoading="+GiftIsLoading);
            return;
        }
        // Set early for the same reason as in loadFull, so a call made before the UI task runs is
        // skipped.
        GiftIsLoading = true;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _loadGift(adsId);
            }
        });
    }

    public void setLog(boolean isLog) {
        _isLog = isLog;
    }

    public void setTestMode(boolean isTest) {
        log("setTestMode="+isTest);
        // Passes the flag straight to the SDK's debug mode.
        MyTargetManager.setDebugMode(isTest);
    }

    /**
     * Ids of 3 chars or fewer are ignored; each accepted call builds a config that lists only this
     * device.
     */
    public void addTestDevice(String deviceId) {
        if(deviceId != null && deviceId.length() > 3) {
            MyTargetConfig config = new MyTargetConfig.Builder()
                    .withTestDevices(deviceId).build();
            MyTargetManager.setSdkConfig(config);
        }
    }

    /**
     * Only clears the loaded flag when no load is pending, which lets the next loadFull start a
     * new load; FullAd itself is kept.
     */
    public void clearCurrFull() {
        log("clearCurrFull");
        if(FullISLoaded && !FullIsLoading) {
            FullISLoaded = false;

        }

    }

    public void clearCurrGift() {
        log("clearCurrGift");
        if(GiftISLoaded && !GiftIsLoading) {
            GiftISLoaded = false;
        }
    }

    /**
     * Returns true once the show is posted, not once it is on screen; onFullShowed reports the
     * actual display.
     */
    public boolean showFull() {
        log("showFull");
        if(FullAd == null || !FullISLoaded) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _showFull();
            }
        });
        FullIsLoading = false;
        return true;
    }

    /**
     * Same contract as showFull: true means the show was posted.
     */
    public boolean showGift() {
        log("showGift");
        if(GiftAd == null || !GiftISLoaded) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _showGift();
            }
        });
        return true;
    }

    Object obWait = new Object();
    Thread threadTranferCB = null;
    /**
     * Blocks the calling thread; each notify on obWait only wakes it to check again whether the
     * activity is destroyed, so it returns only after destruction and a wake-up.
     */
    void handleMessageUnity() {
        while (mActivity != null && !mActivity.isDestroyed()) {
            synchronized (obWait) {
                try {
                    obWait.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a new thread for each call; a null runnable is ignored.
     */
    private void runonOtherThread(final Runnable runnable) {
        if (runnable != null) {
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }
}
