// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK 19.x): only the
// class, the key under which AdRequest.Builder.addNetworkExtrasBundle files AdMob's extras (npa).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
