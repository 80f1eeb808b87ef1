package mygame.plugin.myads.adsmob;

/**
 * Receives every ad result. The first argument is the ad type: 0 banner, 1 collapsible banner,
 * 2 rectangle banner, 3 native full, 4 interstitial, 5 rewarded, 6 native collapse, 7 app open.
 */
public interface IFAdsAdmobMy {
    void onDismissed(int key, String placement, String id);

    void onPaidEvent(int key, String placement, String id, int precisionType, String currencyCode, long valueMicros);

    void onClick(int key, String placement, String id);

    void onLoaded(int key, String placement, String id);

    void onLoadFail(int key, String placement, String id, String message);

    void onImpresstion(int key, String placement, String id);

    void onShowed(int key, String placement, String id);

    void onShowFail(int key, String placement, String id, String message);

    void onDesTroyAd(int key, String placement, String id);

    void onRewarded(int key, String placement, String id);
}
