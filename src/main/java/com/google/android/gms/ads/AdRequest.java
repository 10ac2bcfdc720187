package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.b;
import com.google.android.gms.internal.ads.ara;
import com.google.android.gms.internal.ads.arb;

import java.util.Date;

/**
 * Options are gathered in a builder and handed over once at build time; a() always returns that
 * same ara instance.
 */
public final class AdRequest {
    /**
     * Device ID used for the emulator.
     */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final ara a_4;

    private AdRequest(Builder builder) {
        this.a_4 = new ara(builder.a);
    }

    public final ara a() {
        return this.a_4;
    }

    /**
     * Builder for {@link AdRequest} objects.
     */
    public static final class Builder {
        private final arb a = new arb();

        public Builder() {
            // Every builder passes the emulator ID to arb.b before any caller setting, the same
            // call b(String) makes.
            a.b(DEVICE_ID_EMULATOR);
        }

        public final Builder a(Class<? extends b> adapterClass,
                Bundle extras) {
            // Extras are forwarded first for every adapter class; the check below only adds a
            // call.
            a.a(adapterClass, extras);
            // The AdMob adapter may ask for live ads on the emulator
            if (adapterClass.equals(AdMobAdapter.class) && extras.getBoolean("_emulatorLiveAds")) {
                a.c(AdRequest.DEVICE_ID_EMULATOR);
            }
            
            return this;
        }

        /**
         * Builds a {@link AdRequest} from the values set on this builder.
         */
        public final AdRequest build() {
            return new AdRequest(this);
        }

        /**
         * Each setter forwards its value unchanged and returns this so calls can be chained.
         */
        public final Builder a(int value) {
            a.a(value);
            return this;
        }

        public final Builder a(Date date) {
            a.a(date);
            return this;
        }

        public final Builder a(String value) {
            a.a(value);
            return this;
        }

        public final Builder a(Location location) {
            a.a(location);
            return this;
        }

        public final Builder a(boolean value) {
            a.a(value);
            return this;
        }

        public final Builder b(String deviceId) {
            a.b(deviceId);
            return this;
        }

        public final Builder b(boolean value) {
            a.b(value);
            return this;
        }
    }
}
