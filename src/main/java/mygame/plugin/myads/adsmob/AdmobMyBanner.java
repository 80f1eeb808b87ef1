/*
 * Manages one AdMob banner slot for an activity: normal, collapsible or rectangle. It loads AdView
 * instances and places them in a full-screen RelativeLayout laid over the activity's content. load
 * creates a fresh AdView per request and tracks it in listLoading; its listener makes a successful
 * view viewCurrLoaded and, if show was called earlier, shows it at once. show stores the position
 * and size, swaps the newest loaded view in as viewCurrAdded through addView, and lays it out with
 * setPos. The size picked in load and the collapsible side depend on width and pos from the latest
 * show, so an earlier show changes the next request.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.ArrayList;

import mygame.plugin.openad.AppOpenManager;

public class AdmobMyBanner {
    private Activity activity;

    /**
     * Full-screen RelativeLayout created by addView on first use; it stays attached to the
     * activity and doHide and doDestroy only hide it.
     */
    ViewGroup parentView;
    private IFAdsAdmobMy mCb;
    private int type = 0;//0-normal, 1-collapse, 2-rectangle
    private boolean isLoading = false;
    private boolean isLoaded = false;
    private String placement;
    /**
     * Set true by show; onAdLoaded reads it to choose between showing the newly loaded view and
     * hiding the slot.
     */
    boolean isShow = false;

    //show part
    private boolean iPad = false;
    /**
     * dxCenter and dy are fractions of the screen width and height added to the margins in setPos;
     * dy 0.1 on a 2400 px screen adds 240 px.
     */
    private float dxCenter = 0;
    private float dy = 0f;
    /**
     * 0 aligns the banner to the top, 1 to the bottom, and any other value centres it vertically;
     * for collapsible banners load also turns it into the collapse side.
     */
    private int pos = 0;
    /**
     * Stays -1 until the first show. Negative values select full-screen or default sizes, small
     * positive values act as a scale factor or preset size, and larger values are a width in dp.
     */
    private float width = -1;
    private int orient = 0;

    /**
     * viewCurrAdded is the view currently inside parentView, and viewCurrLoaded is the newest
     * successfully loaded one. They are often the same object, which doDestroy and onAdLoaded
     * check before destroying.
     */
    AdView viewCurrAdded = null;
    AdView viewCurrLoaded = null;

    /**
     * Views with a load request in flight; callbacks from views not listed here are treated as
     * refreshes of an earlier view and skip the state changes.
     */
    ArrayList<AdView> listLoading = new ArrayList<>();

    String namebn = "";

    /**
     * A null or empty placement falls back to a default per type, and namebn only prefixes log
     * lines. Any type other than 0 or 1 is handled as a rectangle.
     */
    public AdmobMyBanner(Activity activity, int type, String placement, boolean iPad, IFAdsAdmobMy mCb) {
        this.activity = activity;
        this.type = type;
        this.iPad = iPad;
        this.mCb = mCb;
        if (placement == null || placement.length() == 0) {
            if (type == 0) {
                this.placement = "bn_default";
                namebn = "bn";
            } else if (type == 1){
                this.placement = "cl_default";
                namebn = "bncl";
            } else {
                this.placement = "rect_default";
                namebn = "rect";
            }
        } else {
            this.placement = placement;
            if (type == 0) {
                namebn = "bn";
            } else if (type == 1){
                namebn = "bncl";
            } else {
                namebn = "rect";
            }
        }
    }

    /**
     * On first use, adds parentView to the activity with MATCH_PARENT params. A different view
     * added earlier is removed, reported through onDesTroyAd and destroyed. Returns true for any
     * non-null view, including one that is already attached.
     */
    boolean addView(AdView view) {
        if (view == null) {
            AdsAdmobMy.log(namebn + " " + placement + " addView null");
            return false;
        }
        AdsAdmobMy.log(namebn + " " + placement + " addBannerView");
        if (parentView == null) {
            parentView = new RelativeLayout(activity);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(parentView, params);
        }
        if (!view.equals(viewCurrAdded)) {
            if (viewCurrAdded != null) {
                mCb.onDesTroyAd(type, placement, viewCurrAdded.getAdUnitId());
                parentView.removeView(viewCurrAdded);
                viewCurrAdded.destroyDrawingCache();
                viewCurrAdded.destroy();
                viewCurrAdded = null;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parentView.addView(view, params);
            viewCurrAdded = view;
        }
        return true;
    }

    /**
     * Removes and destroys both the added and the loaded view, reporting each through onDesTroyAd,
     * then hides parentView, so isAd4Show returns false afterwards. The loading flags and
     * listLoading keep their values.
     */
    public void doDestroy() {
        if(viewCurrAdded != null){
            AdsAdmobMy.log(namebn + " " + placement + " doDestroy curradd=" + viewCurrAdded.getAdUnitId());
            viewCurrAdded.setVisibility(View.INVISIBLE);
            if(parentView != null){
                parentView.removeView(viewCurrAdded);
            }
            mCb.onDesTroyAd(type, placement, viewCurrAdded.getAdUnitId());
            viewCurrAdded.destroyDrawingCache();
            viewCurrAdded.destroy();
            // The loaded view is often the same one, and is then destroyed and reported only once.
            if (viewCurrAdded.equals(viewCurrLoaded)) {
                viewCurrLoaded = null;
            }
            viewCurrAdded = null;
        }
        if (viewCurrLoaded != null) {
            AdsAdmobMy.log(namebn + " " + placement + " doDestroy currload=" + viewCurrLoaded.getAdUnitId());
            mCb.onDesTroyAd(type, placement, viewCurrLoaded.getAdUnitId());
            viewCurrLoaded.destroyDrawingCache();
            viewCurrLoaded.destroy();
            viewCurrLoaded = null;
        }
        if (parentView != null) {
            parentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only hides: the views stay attached and loaded, so a later show makes them visible again
     * without a reload.
     */
    public void doHide() {
        if (parentView != null) {
            AdsAdmobMy.log(namebn + " " + placement + " doHide do1");
            parentView.setVisibility(View.INVISIBLE);
        }
        if(viewCurrAdded != null){
            AdsAdmobMy.log(namebn + " " + placement + " doHide do2");
            viewCurrAdded.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isAd4Show(){
        return viewCurrAdded != null || viewCurrLoaded != null;
    }

    /**
     * Only one load runs at a time: a call while isLoading is true returns without a report. Ids
     * shorter than three characters fail at once through onLoadFail.
     */
    public void load(String id) {
        AdsAdmobMy.log(namebn + " " + placement + " load id=" + id + ", ipd=" + iPad);
        if (id == null || id.length() < 3) {
            mCb.onLoadFail(type, placement, id, "No ads id");
            return;
        }
        if (isLoading) {
            AdsAdmobMy.log(namebn + " " + placement + " isloading");
            return;
        }
        AdView adview = new AdView(activity);
        listLoading.add(adview);
        adview.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // For rectangles, a width of -1 or below gives an inline adaptive size at the full screen
        // width with max height 260. Widths up to 10 give MEDIUM_RECTANGLE, and larger widths are
        // dp with max height 250. Other types need a width below -1 for the full-width size, so
        // the initial -1 gives BANNER, or LEADERBOARD on iPad. A 1080 px screen at density 2.75
        // gives (int)(1080 / 2.75) = 392 dp.
        AdSize adSize = AdSize.BANNER;
        if (type == 2) {
            if (this.width <= -1) {
                int adWidthPixels = displayMetrics.widthPixels;
                int adWidth = (int) (adWidthPixels / displayMetrics.density);
                adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, 260);
            } else if (this.width <= 10) {
                adSize = AdSize.MEDIUM_RECTANGLE;
            } else {
                int wBanner = (int) width;
                int hBanner = 250;
                adSize = AdSize.getInlineAdaptiveBannerAdSize(wBanner, hBanner);
            }
        } else {
            if (this.width < -1) {
                int adWidthPixels = displayMetrics.widthPixels;
                int adWidth = (int) (adWidthPixels / displayMetrics.density);
                adSize = iPad ? AdSize.getInlineAdaptiveBannerAdSize(adWidth, 100) : AdSize.getInlineAdaptiveBannerAdSize(adWidth, 60);
            } else if (this.width <= 10) {
                adSize = iPad ? AdSize.LEADERBOARD : AdSize.BANNER;
            } else {
                int wBanner = (int) width;
                int hBanner = iPad ? 90 : 50;
                adSize = AdSize.getInlineAdaptiveBannerAdSize(wBanner, hBanner);
            }
        }
        adview.setAdSize(adSize);
        adview.setAdUnitId(id);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdsAdmobMy.log(namebn + " " + placement + " onclick");
                mCb.onClick(type, placement, id);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdsAdmobMy.log(namebn + " " + placement + " onclosed");
                mCb.onDismissed(type, placement, id);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AdsAdmobMy.log(namebn + " " + placement + " onload fail=" + adError.getCode() + "-" + adError.getMessage());
                // Cleanup runs only for this view's own load in flight, not for a refresh of an
                // earlier view. onLoadFail is reported either way.
                if (isLoading && listLoading.contains(adview)) {
                    isLoading = false;
                    isLoaded = false;
                    listLoading.remove(adview);
                    if (adview.equals(viewCurrAdded)) {
                        AdsAdmobMy.log(namebn + " " + placement + " onload fail eeeeee1");
                        if (parentView != null) {
                            parentView.removeView(adview);
                        }
                    }
                    adview.destroyDrawingCache();
                    adview.setOnPaidEventListener(null);
                    adview.destroy();
                }
                mCb.onLoadFail(type, placement, id, adError.getCode() + "-" + adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdsAdmobMy.log(namebn + " " + placement + " onimpression");
                mCb.onImpresstion(type, placement, id);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdsAdmobMy.log(namebn + " " + placement + " onloaded isShow=" + isShow + ",id=" + id);
                mCb.onLoaded(type, placement, id);
                // A later onAdLoaded for a view whose own load is over, for example a refresh of
                // a view already shown, only logs here.
                if (isLoading && listLoading.contains(adview)) {
                    listLoading.remove(adview);
                    // A newer view replaces a loaded one that was never added, which is destroyed.
                    if (viewCurrLoaded != null && !viewCurrLoaded.equals(viewCurrAdded)) {
                        mCb.onDesTroyAd(type, placement, viewCurrLoaded.getAdUnitId());
                        viewCurrLoaded.destroy();
                    }
                    viewCurrLoaded = adview;
                    if(adview.equals(viewCurrAdded)){
                        AdsAdmobMy.log(namebn + " " + placement + " onloaded eeeeee");
                    }
                    isLoading = false;
                    isLoaded = true;
                    // show was requested before this load finished, so show runs again with the
                    // stored layout and swaps this view in.
                    if (isShow) {
                        show(pos, orient, width, dxCenter, dy);
                    }
                } else {
                    if (adview != viewCurrLoaded) {
                        AdsAdmobMy.log(namebn + " " + placement + " onloaded currloaded != adview aaaaaa" );
                    }
                    if (viewCurrAdded == null) {
                        AdsAdmobMy.log(namebn + " " + placement + " onloaded not loadind viewCurrAdd null");
                    }
                }

                //hide, neu ko show
                if (!isShow) {
                    doHide();
                } else {
                    // When AppOpenManager asks for it, parentView moves to the front of its parent
                    // so views added later do not cover the banner.
                    if(AppOpenManager.Instance != null && AppOpenManager.Instance.isFixBugBanner()){
                        if (parentView != null && parentView.getParent() != null) {
                            parentView.getParent().bringChildToFront(parentView);
                        }
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdsAdmobMy.log(namebn + " " + placement + " onopened");
                mCb.onShowed(type, placement, id);
            }
        });
        adview.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The micros value is multiplied by 1000 before it reaches the callback, so 2500
                // micros arrive as 2,500,000.
                mCb.onPaidEvent(type, placement, id, adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros() * 1000L);
            }
        });
        AdRequest adRequest = null;
        // Collapsible banners send the "collapsible" extra: "top" when the last show used pos 0,
        // and also before any show, and "bottom" for any other pos.
        if (type == 1) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", pos != 0 ? "bottom" : "top");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adview.loadAd(adRequest);
        isLoading = true;
        isLoaded = false;
    }

    /**
     * Needs the RelativeLayout params that addView sets; without them it logs and returns.
     * Vertical rules come from pos and dy, and horizontal size and margin from width and dxCenter,
     * all in pixels from getRealMetrics.
     */
    void setPos(AdView view, int pos, float width, float dx, float dy){
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (param == null) {
            AdsAdmobMy.log(namebn + " " + placement + " setPos layoutParams null");
            return;
        }
        AdsAdmobMy.log(namebn + " " + placement + " setPos pos=" + pos + ", dy=" + dy + ", dx=" + dx + ", bnw=" + width);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        if (pos == 0) {
            param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.removeRule(RelativeLayout.CENTER_VERTICAL);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            if (dy > 0) {
                param.topMargin = (int) (displayMetrics.heightPixels * dy);
            } else {
                param.topMargin = 0;
            }
        } else if (pos == 1) {
            param.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.removeRule(RelativeLayout.CENTER_VERTICAL);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (dy > 0) {
                param.bottomMargin = (int) (displayMetrics.heightPixels * dy);
                AdsAdmobMy.log(namebn + " " + placement + " setPos pos=1, bottomMargin=" + param.bottomMargin);
            } else {
                param.bottomMargin = 0;
            }
        } else {
            param.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A non-zero dy sets topMargin = (heightPixels - height * density) / 2 + heightPixels
            // * dy. With a 2400 px screen, density 3, a 50 dp banner and dy 0.1, that is 1125 +
            // 240 = 1365 px.
            if (-1e-4 <= dy && dy <= 1e-4) {
                //Ban giua
                param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            } else {
                // a width factor in (0, 5] scales the banner height too
                float height = view.getAdSize().getHeight();
                if (width > 0 && width <= 5) {
                    height = view.getAdSize().getHeight() * width;
                }
                param.removeRule(RelativeLayout.CENTER_VERTICAL);
                param.topMargin = (int) ((displayMetrics.heightPixels - height * displayMetrics.density) / 2f + displayMetrics.heightPixels * dy);
            }
        }
        try {
            // A width of -2 or below fills the screen, and width becomes the screen width in dp
            // for the margin below. Widths from -2 up to 0 use the ad's own width. Widths up to 5
            // scale both width and height by that factor, and larger widths are in dp.
            if (width <= -2) {
                width = displayMetrics.widthPixels;
                if (displayMetrics.density != 0) {
                    width = (int) (displayMetrics.widthPixels / displayMetrics.density);
                }
                param.width = displayMetrics.widthPixels;
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (width <= 0) {
                width = view.getAdSize().getWidth();
                param.width = (int) (width * displayMetrics.density);
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (width <= 5) {
                float height = view.getAdSize().getHeight() * width;
                width = view.getAdSize().getWidth() * width;
                param.width = (int) (width * displayMetrics.density);
                param.height = (int) (height * displayMetrics.density);
            } else {
                param.width = (int) (width * displayMetrics.density);
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Centres the banner, then shifts it by dxCenter of the screen width. A 1080 px screen
            // at density 2.75 with a 320 dp width gives (1080 - 880) / 2 = 100 px before the
            // shift. CENTER_HORIZONTAL stays only when dx is within 1e-4 of zero.
            int left = (int) ((displayMetrics.widthPixels - width * displayMetrics.density) / 2f + displayMetrics.widthPixels * dxCenter);
            if (-1e-4 > dx || dx > 1e-4) {
                param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            param.leftMargin = left;
            if (-1e-4 <= dx && dx <= 1e-4) {
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
        } catch (Exception e) {
            AdsAdmobMy.log(namebn + " " + placement + " setPos err=" + e);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        view.setLayoutParams(param);

    }

    /**
     * Stores the layout arguments for later loads and for onAdLoaded, then swaps in a newer loaded
     * view and destroys the one shown before. Returns false when nothing has loaded yet; isShow
     * stays true, so the next successful load calls show again.
     */
    public boolean show(int pos, int orient, float width, float dx, float dy) {
        AdsAdmobMy.log(namebn + " " + placement + " doShow pos=" + pos+ ", w=" + width + ", dx=" + dx+ ", dy=" + dy);
        isShow = true;
        this.pos = pos;
        this.orient = orient;
        this.width = width;
        this.dxCenter = dx;
        this.dy = dy;

        if (viewCurrLoaded != null && !viewCurrLoaded.equals(viewCurrAdded)) {
            if (viewCurrAdded != null) {
                if (parentView != null) {
                    parentView.removeView(viewCurrAdded);
                }
                mCb.onDesTroyAd(type, placement, viewCurrAdded.getAdUnitId());
                viewCurrAdded.destroy();
                viewCurrAdded = null;
            }

            addView(viewCurrLoaded);
        }

        if (viewCurrAdded != null) {
            AdsAdmobMy.log(namebn + " " + placement + " doShow=" + viewCurrAdded.getAdUnitId());
            // parentView is non-null here, because viewCurrAdded is only set by addView, which
            // creates it.
            parentView.setVisibility(View.VISIBLE);
            viewCurrAdded.setVisibility(View.VISIBLE);

            if(AppOpenManager.Instance != null && AppOpenManager.Instance.isFixBugBanner()){
                if (parentView != null && parentView.getParent() != null) {
                    parentView.getParent().bringChildToFront(parentView);
                }
            }

            setPos(viewCurrAdded, pos, this.width, this.dxCenter, dy);
            return true;
        }

        return false;
    }
}
