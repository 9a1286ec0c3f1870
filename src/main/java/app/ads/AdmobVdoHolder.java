package app.ads;

import app.scan.prefs.ScannerSettings;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.renretix.software.admob.AdmobVdo;

/**
 * Keeps the AdmobVdo it was created with; the field never changes.
 */
public class AdmobVdoHolder extends RewardedAdCallback
{
  public final AdmobVdo vdo;
  
  public AdmobVdoHolder(AdmobVdo vdo)
  {
    this.vdo = vdo;
  }

  /**
   * The reward is two days without ads: the ads timer moves to now + 2 days.
   */
  @Override
  public void onUserEarnedReward(RewardItem rewardItem)
  {
    long twoDays = 2L * 24 * 60 * 60 * 1000;
    ScannerSettings.getInstance().prefs.edit().putLong("ads_timer_get", System.currentTimeMillis() + twoDays).apply();
  }

  /**
   * A closed ad goes back to the home menu, as AdmobVdo's back does.
   */
  @Override
  public void onRewardedAdClosed()
  {
    this.vdo.onBackPressed();
  }
}
