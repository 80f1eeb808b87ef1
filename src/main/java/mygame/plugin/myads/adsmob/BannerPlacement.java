package mygame.plugin.myads.adsmob;

import com.google.android.gms.ads.AdView;

/**
 * One loaded banner of the single-slot banner code in AdsAdmobMy, kept by its ad unit id.
 */
public class BannerPlacement {
    String id;
    AdView adView = null;
    boolean issLoading = false;
    boolean issLoaded = false;
    boolean issShow = false;

    public BannerPlacement(String id) {
        this.id = id;
    }
}
