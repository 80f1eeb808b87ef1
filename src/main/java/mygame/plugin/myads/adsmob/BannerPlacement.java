package mygame.plugin.myads.adsmob;

import com.google.android.gms.ads.AdView;

/**
 * One loaded banner of the single-slot banner code in AdsAdmobMy, kept by its ad unit id.
 */
public class BannerPlacement {
    String id;
    AdView adView = null;
    boolean isLoading = false;
    boolean isLoaded = false;
    boolean isShow = false;

    public BannerPlacement(String id) {
        this.id = id;
    }
}
