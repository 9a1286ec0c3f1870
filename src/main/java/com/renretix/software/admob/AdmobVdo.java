package com.renretix.software.admob;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.b.k.h;

import c.c.b.b.a.c0.c_2;
import c.c.b.b.a.e_2;
import c.c.b.b.f.a.di;
import c.c.b.b.f.a.ok2;
import c.c.b.b.f.a.qh2;
import c.c.b.b.f.a.wh;
import c.c.b.b.f.a.yh;

import app.scan.core.ads.AdUtils;
import app.scan.core.ads.RewardCallback;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.util.Util;

import com.renretix.software.R;
import com.renretix.software.activity.MainMenuHome;
import com.google.ads.mediation.admob.AdMobAdapter;

public class AdmobVdo extends h {

    public ProgressBar progressBar;
    public ImageView timerImage;
    public Button showAdsButton;
    public TextView premiumText;
    /**
     * Loaded once in onCreate; the show button only becomes visible after the load succeeds.
     */
    public c.c.b.b.a.c0.a_2 rewardedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdUtils.setupActivity(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.rgb(10, 10, 10));
        relativeLayout.setGravity(17);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setContentView(relativeLayout);
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        rewardedAd = new c.c.b.b.a.c0.a_2(this, getResources().getString(R.string.admob_rewarded_video));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(layoutParams);
        relativeLayout.addView(progressBar);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(17);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        linearLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.addView(linearLayout);
        timerImage = new ImageView(this);
        timerImage.setBackgroundResource(R.drawable.ic_timer_black_24dp);
        // Sizes scale with ScanDimens.width; for a width of 1080 the icon is 108 by 108.
        timerImage.setLayoutParams(new RelativeLayout.LayoutParams(ScanDimens.width / 10, ScanDimens.width / 10));
        timerImage.setVisibility(View.GONE);
        linearLayout.addView(timerImage);
        premiumText = new TextView(this);
        premiumText.setText(R.string.get_2_days_premium_for_des);
        premiumText.setTextColor(Color.WHITE);
        premiumText.setTextSize(20);
        premiumText.setVisibility(View.GONE);
        premiumText.setGravity(17);
        premiumText.setPadding(ScanDimens.width / 15, ScanDimens.width / 15, ScanDimens.width / 15, ScanDimens.width / 15);
        premiumText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout.addView(premiumText);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
        buttonParams.setMargins(ScanDimens.width / 20, 0, ScanDimens.width / 20, 0);
        showAdsButton = new Button(this);
        showAdsButton.setText(getResources().getString(R.string.button_show_vdo_ads));
        showAdsButton.setTextColor(Color.WHITE);
        showAdsButton.setTextSize(20);
        showAdsButton.setVisibility(View.GONE);
        showAdsButton.setGravity(17);
        showAdsButton.setPadding(ScanDimens.width / 20, ScanDimens.width / 20, ScanDimens.width / 20, ScanDimens.width / 20);
        showAdsButton.setLayoutParams(buttonParams);
        showAdsButton.setBackgroundColor(Color.rgb(51, 153, 255));
        linearLayout.addView(showAdsButton);
        c.c.b.b.a.c0.a_2 adLoad = rewardedAd;
        e_2 adRequest = null;
        // The value "NON_PERSONALIZED" adds the extra npa=1 to the request; any other value sends
        // a plain request.
        if (ScannerSettings.getInstance().getPolicyAdmobEu().equals("NON_PERSONALIZED")) {
            Bundle extra = Util.createStringBundle("npa", "1");
            e_2.a_2 adRequestBuilder = new e_2.a_2();
            adRequestBuilder.a(AdMobAdapter.class, extra);
            adRequest = adRequestBuilder.b();
        } else {
            adRequest = new e_2.a_2().b();
        }
        c_2 rewardedAdLoadCallback = new c_2() {
            @Override
            public void b() {
                // The load succeeded: the spinner is swapped for the offer text, the icon and the
                // button.
                progressBar.setVisibility(View.GONE);
                timerImage.setVisibility(View.VISIBLE);
                premiumText.setVisibility(View.VISIBLE);
                showAdsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                // When the load fails, a toast is shown and the user is sent back to the home menu
                // through onBackPressed.
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.wait_time_ads), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        };
        wh adLoader = adLoad.a;
        ok2 requestData = adRequest.a;
        // A missing loader stops the method with a NullPointerException.
        if (adLoader == null) {
            throw null;
        }
        try {
            // keeps the RemoteException catch valid for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            // A RemoteException from the load call is logged and swallowed, so the spinner stays
            // on screen.
            adLoader.a.U3(qh2.a(adLoader.b, requestData), new di(rewardedAdLoadCallback));
        } catch (RemoteException e) {
            c.c.b.b.c.q.e_2.E2("#007 Could not call remote method.", e);
        }
        showAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdmobVdo activity = AdmobVdo.this;
                c.c.b.b.a.c0.a_2 ad = activity.rewardedAd;
                // RewardCallback is given this activity, and the show call passes the same
                // activity.
                RewardCallback rewardCallback = new RewardCallback(activity);
                wh adShower = ad.a;
                if (adShower == null) {
                    throw null;
                }
                try {
                    // keeps the RemoteException catch valid for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // The reward callback is registered before the ad is shown, so no reward event
                    // is missed.
                    adShower.a.w4(new yh(rewardCallback));
                    adShower.a.G4(new c.c.b.b.d.b_2<>(activity));
                } catch (RemoteException e) {
                    c.c.b.b.c.q.e_2.E2("#007 Could not call remote method.", e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the home menu and closes this screen, whether or not an ad was
        // shown.
        Intent intent = new Intent(this, MainMenuHome.class);
        startActivity(intent);
        finish();
    }
}
