/*
 * Static entry point that forwards ad calls to one of two AdsAdmobMy instances chosen by key. It
 * implements IFAdsAdmobMy so those instances can report back to it. init must run before any other
 * static method, because each one reads Instance. It also creates an AppOpenManager when none
 * exists yet. The two AdsAdmobMy instances are built lazily from mActivity the first time their
 * key is used.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;

import mygame.plugin.openad.AppOpenManager;

public class AdmobMyBridge implements IFAdsAdmobMy {

    public Activity mActivity;
    static AdmobMyBridge Instance;

    AdsAdmobMy admob;
    AdsAdmobMy lowAdmob;
    /**
     * Repeat calls reuse the same bridge and only replace mActivity; AdsAdmobMy objects created
     * earlier keep the activity they were built with.
     */
    public static void init(Activity activity) {
        if (Instance == null) {
            Instance = new AdmobMyBridge();
        }
        Instance.mActivity = activity;
        if (AppOpenManager.Instance == null) {
            new AppOpenManager(activity.getApplication());
        }
    }
    /**
     * Key 0 selects admob and every other key selects lowAdmob, so keys 1 and 5 share one
     * instance. Each instance is created with this bridge as its callback.
     */
    AdsAdmobMy getAd(int type){
        if (type == 0) {
            if (admob == null) {
                admob = new AdsAdmobMy(mActivity, this);
            }
            return admob;
        } else {
            if (lowAdmob == null) {
                lowAdmob = new AdsAdmobMy(mActivity, this);
            }
            return lowAdmob;
        }
    }

    public static void loadOpenAd(int key, String placement, String id){
        Instance.getAd(key).loadOpenAd(placement, id);
    }
    public static boolean showOpenAd(int key, String placement, int orient){
        return Instance.getAd(key).showOpenAd(placement);
    }

    /**
     * Always configures the key-0 instance; key is passed on as a value rather than used to choose
     * the instance.
     */
    public static void setCfNtFull(int key, int minClick, int minExit, int minBack, int minFloor) {
        Instance.getAd(0).setCfNtFull(key, minClick, minExit, minBack, minFloor);
    }

    public static void loadFull(int key, String placement, String id) {
        Instance.getAd(key).loadFull(placement, id);
    }

    /**
     * Returns whatever the chosen instance's showFull reports; the bridge keeps no state of its
     * own about shown ads.
     */
    public static boolean showFull(int key, String placement, int orient) {
        return Instance.getAd(key).showFull(placement, orient);
    }

    public static void clearCurrFull(int key, String placement){
        Instance.getAd(key).clearCurrFull(placement);
    }

    public static void loadNativeFull(int key, String placement, String id, int numBtn) {
        Instance.getAd(key).loadNativeFull(placement, id);
    }

    public static boolean showNativeFull(int key, String placement, int orient, int numbtnCheck, boolean inHeightDp) {
        return Instance.getAd(key).showNativeFull(placement, orient, numbtnCheck);
    }


    public static void loadGift(int key, String placement, String id) {
        Instance.getAd(key).loadGift(placement, id);
    }

    public static boolean showGift(int key, String placement) {
        return Instance.getAd(key).showGift(placement);
    }

    public static void clearCurrGift(int key, String placement){
        Instance.getAd(key).clearCurrGift(placement);
    }


    public static void loadBanner(int key, String placement, boolean isIPad, String adId, boolean smart) {
        Instance.getAd(key).loadBanner(placement, adId, smart);
    }

    public static boolean showBanner(int key, String placement, boolean top, int animate, int extra, int orient, boolean inHeightDp, float dy) {
        return Instance.getAd(key).showBanner(placement, animate, extra, orient, inHeightDp, dy);
    }

    public static void hideBanner(int key) {
        Instance.getAd(key).hideBanner();
    }

    public static void destroyBanner(int key) {
        Instance.getAd(key).destroyBanner();
    }

    public static void loadBannerCl(int key, String placement, String adId, boolean inHeightDp) {
        Instance.getAd(key).loadBannerCl(placement, adId, inHeightDp);
    }

    public static boolean showBannerCl(int key, String placement, int top, int animate, int extra, boolean inHeightDp, float dy) {
        return Instance.getAd(key).showBannerCl(placement, top, animate, extra, inHeightDp, dy);
    }

    public static void hideBannerCl(int key) {
        Instance.getAd(key).hideBannerCl();
    }

    public static void destroyBannerCl(int key) {
        Instance.getAd(key).destroyBannerCl();
    }

    public static void loadBannerRect(int key, String placement, String adId) {
        Instance.getAd(key).loadBannerRect(placement, adId);
    }

    public static boolean showBannerRect(int key, String placement, int pos, float width, float dx, float dy) {
        return Instance.getAd(key).showBannerRect(placement, pos, width, dx, dy);
    }

    public static void hideBannerRect(int key) {
        Instance.getAd(key).hideBannerRect();
    }

    public static void destroyBannerRect(int key) {
        Instance.getAd(key).destroyBannerRect();
    }

    /////////
    ///////start callback

    @Override
    public void onDismissed(int key, String placement, String id) {

    }

    @Override
    public void onPaidEvent(int key, String placement, String id, int precisionType, String currencyCode, long valueMicros) {

    }

    @Override
    public void onClick(int key, String placement, String id) {

    }

    @Override
    public void onLoaded(int key, String placement, String id) {

    }

    @Override
    public void onLoadFail(int key, String placement, String id, String message) {

    }

    @Override
    public void onImpresstion(int key, String placement, String id) {

    }

    @Override
    public void onShowed(int key, String placement, String id) {

    }

    @Override
    public void onShowFail(int key, String placement, String id, String message) {

    }

    @Override
    public void onDesTroyAd(int key, String placement, String id) {

    }

    @Override
    public void onRewarded(int key, String placement, String id) {

    }
}
