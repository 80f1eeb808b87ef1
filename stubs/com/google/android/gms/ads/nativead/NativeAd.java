// Stand-in for the Google Mobile Ads SDK (an ad service): a native ad with plain placeholder assets.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    final AdListener listener;
    private final Image icon = new Image(new ColorDrawable(Color.rgb(0x2E, 0x7D, 0x32)));
    private final MediaContent mediaContent = new MediaContent(new ColorDrawable(Color.rgb(0x15, 0x65, 0xC0)));

    /** listener: the loader's, which hears this ad's impressions and clicks. */
    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "Stand-in ad headline";
    }

    public String getBody() {
        return "Stand-in ad body";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** No revenue is ever paid here. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
