// Stand-in for the Google Mobile Ads SDK's internal request options builder (obfuscated name
// `arb`): keeps what AdRequest's builder hands it, which ara then takes over.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class arb {
    final Set<String> testDevices = new LinkedHashSet<>();
    final Map<Class<? extends MediationAdapter>, Bundle> networkExtras = new HashMap<>();
    final Set<String> keywords = new LinkedHashSet<>();
    Date birthday;
    int gender = -1;
    Location location;
    boolean firstFlag;
    boolean secondFlag;

    /** Adds a test device ID. */
    public final void b(String deviceId) {
        testDevices.add(deviceId);
    }

    /** Removes a test device ID again, so that device gets live ads. */
    public final void c(String deviceId) {
        testDevices.remove(deviceId);
    }

    /** Keeps the extras for a mediation adapter class, replacing earlier ones for that class. */
    public final void a(Class<? extends MediationAdapter> adapterClass, Bundle extras) {
        networkExtras.put(adapterClass, extras);
    }

    /** Adds a keyword. */
    public final void a(String keyword) {
        keywords.add(keyword);
    }

    public final void a(Date birthday) {
        this.birthday = birthday;
    }

    public final void a(int gender) {
        this.gender = gender;
    }

    public final void a(Location location) {
        this.location = location;
    }

    /** The flag AdRequest's builder sets with a(boolean). */
    public final void a(boolean value) {
        this.firstFlag = value;
    }

    /** The flag AdRequest's builder sets with b(boolean). */
    public final void b(boolean value) {
        this.secondFlag = value;
    }
}
