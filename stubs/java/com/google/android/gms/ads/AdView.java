// Stand-in for the Google Mobile Ads SDK's AdView (ad service, not rebuilt): a view showing a
// plain placeholder banner. loadAd loads it at once (onAdLoaded); a tap on a loaded banner is an
// ad click (onAdClicked, onAdOpened, onAdLeftApplication); destroy() unloads it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinHeight(adSize.getHeightInPixels(density));
        setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidthInPixels(density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        setText("Ad");
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void destroy() {
        loaded = false;
        adListener = null;
        setText("");
    }
}
