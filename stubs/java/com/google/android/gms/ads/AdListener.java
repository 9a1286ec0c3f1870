// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK 19.x): the ad events,
// each doing nothing unless overridden, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
