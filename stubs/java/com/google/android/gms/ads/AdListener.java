// Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks that AdView and
// InterstitialAd report their ad's events to. Every callback is empty; callers override the ones
// they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
