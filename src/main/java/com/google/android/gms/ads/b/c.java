package com.google.android.gms.ads.b;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class c {
    /**
     * Asset identifier of the ad choices container view.
     */
    public static final String ASSET_ADCHOICES_CONTAINER_VIEW = "1098";

    public abstract static class a {}

    /**
     * An image asset.
     */
    public abstract static class b {
        public abstract Drawable a();

        public abstract Uri b();

        public abstract double c();
    }

    protected abstract Object a();
}
