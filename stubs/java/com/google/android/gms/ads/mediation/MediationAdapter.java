// Stand-in for the Google Mobile Ads SDK's mediation adapter type: the type AdRequest's builder
// keys network extras by (Class<? extends MediationAdapter>). No caller calls a member.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
