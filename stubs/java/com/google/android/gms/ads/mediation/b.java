// Stand-in for the Google Mobile Ads SDK's mediation adapter type (obfuscated name `b`): the type
// AdRequest's builder keys network extras by (Class<? extends b>). No caller calls a member.
package com.google.android.gms.ads.mediation;

public interface b {
}
