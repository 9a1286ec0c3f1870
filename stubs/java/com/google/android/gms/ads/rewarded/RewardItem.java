// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK 19.x): the
// reward handed to RewardedAdCallback.onUserEarnedReward. The stand-in never creates one.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
