package com.google.android.gms.ads.e;

@Deprecated
public final class a {
    /**
     * Device ID used for the emulator.
     */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private String a;

    public final String a() {
        return this.a;
    }
}
