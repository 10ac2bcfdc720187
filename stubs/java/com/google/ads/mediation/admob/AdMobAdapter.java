// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: the mediation adapter class whose extras
// AdRequest's builder checks for "_emulatorLiveAds". Only its class is used.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationAdapter;

public final class AdMobAdapter implements MediationAdapter {
}
