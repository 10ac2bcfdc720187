// Stand-in for the Google Mobile Ads SDK's internal built request options (obfuscated name
// `ara`): a fixed copy of what an arb gathered, made when AdRequest is built.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ara {
    private final Set<String> testDevices;
    private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras;
    private final Set<String> keywords;
    private final Date birthday;
    private final int gender;
    private final Location location;
    private final boolean firstFlag;
    private final boolean secondFlag;

    public ara(arb builder) {
        this.testDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.testDevices));
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
        this.keywords = Collections.unmodifiableSet(new LinkedHashSet<>(builder.keywords));
        this.birthday = builder.birthday;
        this.gender = builder.gender;
        this.location = builder.location;
        this.firstFlag = builder.firstFlag;
        this.secondFlag = builder.secondFlag;
    }
}
