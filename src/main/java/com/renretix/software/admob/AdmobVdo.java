/*
 * Shows a screen built in code that loads a rewarded video ad and lets the user play it once it
 * has loaded. onCreate stacks a centred progress bar under a vertical column holding a timer icon,
 * a text and a button, with all three hidden at first. It then builds an ad request, adding a
 * non-personalised flag when the stored consent status asks for it, and starts loading. The load
 * callback either swaps the spinner for the column or shows a toast and returns to the home menu.
 * The button plays the ad with an AdmobVdoHolder callback.
 */
package com.renretix.software.admob;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdUtils;
import app.ads.AdmobVdoHolder;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.util.Util;

import com.renretix.software.R;
import com.renretix.software.activity.MainMenuHome;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobVdo extends AppCompatActivity {

    /**
     * Shown while the ad loads and hidden by onRewardedAdLoaded; the fields are members so the
     * callback and click listener can reach the views.
     */
    public ProgressBar progressBar;
    /**
     * The timer icon, premiumText and showAdsButton all start as GONE and become visible together,
     * and only once the ad has loaded.
     */
    public ImageView timerImage;
    public Button showAdsButton;
    public TextView premiumText;
    /**
     * Created once in onCreate; the same instance is loaded and later shown by the button.
     */
    public RewardedAd rewardedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdUtils.prepare(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.rgb(10, 10, 10));
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(relativeLayout);
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        // The ad unit id is read from the admob_rewarded_video string resource.
        rewardedAd = new RewardedAd(this, getResources().getString(R.string.admob_rewarded_video));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centring the spinner in the root keeps it in the middle of the screen while the column
        // on top of it is empty.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(layoutParams);
        relativeLayout.addView(progressBar);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.addView(linearLayout);
        timerImage = new ImageView(this);
        timerImage.setBackgroundResource(R.drawable.ic_timer_black_24dp);
        // The icon is a square one tenth of the screen width, with integer division: a width of
        // 1080 gives 108 by 108.
        timerImage.setLayoutParams(new RelativeLayout.LayoutParams(ScanDimens.width / 10, ScanDimens.width / 10));
        timerImage.setVisibility(View.GONE);
        linearLayout.addView(timerImage);
        premiumText = new TextView(this);
        premiumText.setText(R.string.get_2_days_premium_for_des);
        premiumText.setTextColor(Color.WHITE);
        premiumText.setTextSize(20);
        premiumText.setVisibility(View.GONE);
        premiumText.setGravity(Gravity.CENTER);
        // Padding is one fifteenth of the width on every side, so a width of 1080 gives 72.
        premiumText.setPadding(ScanDimens.width / 15, ScanDimens.width / 15, ScanDimens.width / 15, ScanDimens.width / 15);
        premiumText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(premiumText);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins are one twentieth of the width: a width of 1080 gives 54 on the left and
        // right, and none above or below.
        buttonParams.setMargins(ScanDimens.width / 20, 0, ScanDimens.width / 20, 0);
        showAdsButton = new Button(this);
        showAdsButton.setText(getResources().getString(R.string.button_show_vdo_ads));
        showAdsButton.setTextColor(Color.WHITE);
        showAdsButton.setTextSize(20);
        showAdsButton.setVisibility(View.GONE);
        showAdsButton.setGravity(Gravity.CENTER);
        showAdsButton.setPadding(ScanDimens.width / 20, ScanDimens.width / 20, ScanDimens.width / 20, ScanDimens.width / 20);
        showAdsButton.setLayoutParams(buttonParams);
        showAdsButton.setBackgroundColor(Color.rgb(51, 153, 255));
        linearLayout.addView(showAdsButton);
        AdRequest adRequest;
        // Only the exact string "NON_PERSONALIZED" adds the extra; any other status builds a plain
        // request.
        if (ScannerSettings.getInstance().getConsentStatus().equals("NON_PERSONALIZED")) {
            // "npa" set to "1" in the AdMob adapter's extras bundle is the AdMob flag that
            // requests non-personalised ads.
            Bundle extra = Util.createStringBundle("npa", "1");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extra);
            adRequest = adRequestBuilder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Hides the spinner and shows the column in one step, so the button cannot be
                // pressed before the ad is ready.
                progressBar.setVisibility(View.GONE);
                timerImage.setVisibility(View.VISIBLE);
                premiumText.setVisibility(View.VISIBLE);
                showAdsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // The application context keeps the toast on screen after this activity finishes,
                // which happens in the next call.
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.wait_time_ads), Toast.LENGTH_LONG).show();
                // onBackPressed is overridden below, so a failed load opens MainMenuHome and
                // closes this screen.
                onBackPressed();
            }
        };
        // Loading starts only after every view and the callback exist, because the callback
        // touches the views.
        rewardedAd.loadAd(adRequest, rewardedAdLoadCallback);
        showAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AdmobVdoHolder is given this activity, and the show call passes the same
                // activity.
                rewardedAd.show(AdmobVdo.this, new AdmobVdoHolder(AdmobVdo.this));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leads to MainMenuHome, whichever screen opened this one, and this activity
        // is then finished.
        Intent intent = new Intent(this, MainMenuHome.class);
        startActivity(intent);
        finish();
    }
}
