/*
 * Declares the abstract native ad model: an image asset contract (drawable, URI, scale), an empty
 * AdChoicesInfo type, and a protected a() hook for subclasses, plus the asset key of the ad
 * choices container.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    /**
     * Asset identifier of the ad choices container view.
     */
    public static final String ASSET_ADCHOICES_CONTAINER_VIEW = "1098";

    public abstract static class AdChoicesInfo {}

    /**
     * An image asset.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    protected abstract Object a();
}
