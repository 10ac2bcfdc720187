/*
 * Deprecated request type that carries a search query string, read through getQuery().
 */
package com.google.android.gms.ads.search;

@Deprecated
public final class SearchAdRequest {
    /**
     * Device ID used for the emulator.
     */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private String query;

    public final String getQuery() {
        return this.query;
    }
}
