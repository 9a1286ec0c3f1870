// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK 19.x): loads
// like the interstitial stand-in, without a network; showing reports the ad opened and closed and
// shows nothing. It never grants the reward: onUserEarnedReward is not called from here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedAd {

    private static final int ERROR_CODE_NOT_READY = 2;

    private final InterstitialAd ad;
    private RewardedAdCallback showCallback;

    public RewardedAd(Context context, String adUnitId) {
        ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadCallback.onRewardedAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadCallback.onRewardedAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                showCallback.onRewardedAdOpened();
            }

            @Override
            public void onAdClosed() {
                showCallback.onRewardedAdClosed();
            }
        });
        ad.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!ad.isLoaded()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY));
            return;
        }
        showCallback = callback;
        ad.show();
    }
}
