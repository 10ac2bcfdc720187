/*
 * Collects ad request settings in a Builder whose setters all forward to one arb, then build()
 * wraps that arb in a new ara held by the AdRequest. Callers make a Builder, chain setters and
 * addNetworkExtrasBundle in any order, and call build() last. The constructor's emulator ID call
 * always runs before any of theirs. Each build() call makes a new AdRequest from the builder's arb
 * as it stands at that moment.
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.MediationAdapter;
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

    private final ara options;

    private AdRequest(Builder builder) {
        // Reads the builder's arb directly, so the builder must be non-null; build() is the only
        // caller and always passes itself.
        this.options = new ara(builder.options);
    }

    public final ara a() {
        return this.options;
    }

    /**
     * Builder for {@link AdRequest} objects.
     */
    public static final class Builder {
        /**
         * One arb serves every setter call of this builder. build() passes it on without resetting
         * it, so setter calls made after build() still reach this same object.
         */
        private final arb options = new arb();

        public Builder() {
            // Every builder passes the emulator ID to arb.b before any caller setting, the same
            // call addTestDevice makes.
            options.b(DEVICE_ID_EMULATOR);
        }

        public final Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass,
                Bundle extras) {
            // Extras are forwarded first for every adapter class; the check below only adds a
            // call.
            options.a(adapterClass, extras);
            // The AdMob adapter may ask for live ads on the emulator
            if (adapterClass.equals(AdMobAdapter.class) && extras.getBoolean("_emulatorLiveAds")) {
                // Runs only when the class is exactly AdMobAdapter (equals, so a subclass does not
                // match) and the bundle's _emulatorLiveAds flag is true; getBoolean reads a
                // missing key as false. Because equals is tested first, a null bundle reaches
                // getBoolean only for AdMobAdapter.
                options.c(AdRequest.DEVICE_ID_EMULATOR);
            }
            
            return this;
        }

        /**
         * Builds a {@link AdRequest} from the values set on this builder.
         */
        public final AdRequest build() {
            // The private constructor is the only way an AdRequest is made, so every instance
            // comes from a builder.
            return new AdRequest(this);
        }

        /**
         * Each setter forwards its value unchanged and returns this so calls can be chained.
         */
        public final Builder a(int value) {
            options.a(value);
            return this;
        }

        public final Builder setBirthday(Date date) {
            options.a(date);
            return this;
        }

        public final Builder a(String value) {
            options.a(value);
            return this;
        }

        public final Builder setLocation(Location location) {
            options.a(location);
            return this;
        }

        public final Builder a(boolean value) {
            options.a(value);
            return this;
        }

        public final Builder addTestDevice(String deviceId) {
            // The constructor makes this same call with the emulator ID, so that ID always goes to
            // arb.b before any ID passed here.
            options.b(deviceId);
            return this;
        }

        public final Builder b(boolean value) {
            options.b(value);
            return this;
        }
    }
}
