package com.google.android.gms.ads.b;

public interface i {

    String a();

    interface b {
        void a(i ad);
    }

    interface a {
        void a(i ad, String name);
    }

    /**
     * Asset name of the video media view.
     */
    String ASSET_NAME_VIDEO = "_videoMediaView";
}
