package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import mygame.unity.plugin.R;

/**
 * Shows one native ad full screen. Its close button appears timeShowBtClose seconds after the
 * countdown starts: at once, or with isDelay only when reCount() is called.
 */
public class NativeFullView extends Dialog {
    /**
     * Set negative on a click and raised by each impression, by AdmobMyNativeFull.
     */
    static int CountAfterClick = 0;

    private final int timeShowBtClose;
    private final Button btClose;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showBtClose = new Runnable() {
        @Override
        public void run() {
            btClose.setVisibility(View.VISIBLE);
        }
    };

    public NativeFullView(Activity activity, AdsAdmobMy adParent, NativeAd nativeAd, int timeShowBtClose, boolean isDelay) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.timeShowBtClose = timeShowBtClose;
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_full, null);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setMediaContent(nativeAd.getMediaContent());
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        adView.setBodyView(setText(adView.findViewById(R.id.ad_body), nativeAd.getBody()));
        adView.setCallToActionView(setText(adView.findViewById(R.id.ad_call_to_action), nativeAd.getCallToAction()));
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setIconView(icon);
        adView.setNativeAd(nativeAd);

        btClose = adView.findViewById(R.id.ad_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btClose.setVisibility(View.INVISIBLE);
        setContentView(adView);
        if (!isDelay) {
            reCount();
        }
    }

    /**
     * A text asset that the ad lacks leaves its view invisible.
     */
    private static TextView setText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
        }
        return view;
    }

    /**
     * Hides the close button and starts its countdown again from the full time.
     */
    public void reCount() {
        handler.removeCallbacks(showBtClose);
        btClose.setVisibility(View.INVISIBLE);
        handler.postDelayed(showBtClose, timeShowBtClose * 1000L);
    }
}
