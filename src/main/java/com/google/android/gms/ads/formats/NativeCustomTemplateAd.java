/*
 * Contract for a template-based ad that reports its template ID, with callbacks for when such an
 * ad loads and for a click on a named asset.
 */
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {

    String getCustomTemplateId();

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String name);
    }

    /**
     * Asset name of the video media view.
     */
    String ASSET_NAME_VIDEO = "_videoMediaView";
}
