/*
 * Holds load state shared by full-screen ad formats: check4Load permits a load only when idle and
 * empty, and clearCurr drops a finished load so another can start.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;

public class AdmobMyBaseFull {
    protected Activity activity;
    protected IFAdsAdmobMy mCb;
    protected String placement;

    protected boolean isLoading = false;
    protected boolean isLoaded = false;

    public boolean check4Load(){
        return !isLoaded && !isLoading;
    }

    public void clearCurr() {
        AdsAdmobMy.log(placement + " clear");
        if(isLoaded && !isLoading){
            isLoaded = false;
        }
    }

    public boolean isAd4Show(){
        return isLoaded;
    }
}
