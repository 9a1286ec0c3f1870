/*
 * Runs the home menu screen. onCreate sets the locale, layout, ad consent request and banner,
 * binds the buttons and drawer, summarizes the stored virus list by risk level, and either starts
 * the ads-free countdown or offers a free premium trial. Taps on buttons and drawer items start
 * another screen and finish this one, and most of them lock the menu first. startPulseAnimation
 * loops by itself: when the play-button set ends, it posts a restart 3 s later. releaseResources
 * runs from finish, finishAffinity and onDestroy, and clears animationsEnabled so that the loop
 * stops at its next restart.
 */
package com.renretix.software.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.ads.ConsentHolder;
import app.ads.ConsentUpdateListener;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.scanner.AdmobVideoClickListener;
import app.scanner.CountdownThread;
import app.util.LanguageHelper;

import com.renretix.software.R;
import com.renretix.software.admob.AdmobVdo;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Locale;

public class MainMenuHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Only created in onCreate while the ads-free period is still running; releaseResources
     * interrupts it.
     */
    public Thread countdownThread;      // Counts update time ads free version
    public DrawerLayout drawerLayout;
    public Button homeButton;
    public Button playButton;
    public LinearLayout scanMemoryButton;
    public LinearLayout junkButton;
    public LinearLayout protectButton;
    public Button adsVdoButton;
    public Handler handler;
    public View shadow1;
    public View shadow2;
    public View shadow3;
    public AnimatorSet shadowAnimators;
    public AnimatorSet playButtonAnimators;
    public ConsentHolder adsConsentHelper;
    public TextView premiumText;
    /**
     * Timestamp in milliseconds read from ScannerSettings.getAdsTimer; onCreate compares it with
     * currentTime to choose between the countdown and the free-premium offer.
     */
    public long premiumExpiry;
    public long currentTime;
    /**
     * Cleared by releaseResources so that any restart already posted by the play-button listener
     * returns at once from startPulseAnimation.
     */
    public boolean animationsEnabled = true;
    /**
     * Overwritten in onCreate with the localized R.string.day_name.
     */
    public String dayName = " day ";
    public int oneMinuteInMillis = 1000 * 60;
    public int oneHourInMillis = oneMinuteInMillis * 60;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int (limit about 2.1 billion).
     */
    public int oneDayInMillis = oneHourInMillis * 24; //milliseconds
    public int oneSecondInMillis = 1000;

    // Counts virus level
    public int highRiskCount = 0;
    /**
     * Counts stored entries whose risk level is 6 or 7; highRiskCount counts levels above 7. Both
     * are only ever incremented, inside onCreate.
     */
    public int mediumRiskCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed ends this screen, and finishAffinity then closes the rest of the
        // task too. releaseResources runs on both calls, which its guards allow.
        finishAffinity();
    }

    @Override
    public void onClick(View v) {
        Intent mainIntent;
        switch (v.getId()) {
            case R.id.scan_memory:
                // Locking the menu before startActivity keeps a quick second tap from launching
                // another screen before finish takes effect.
                setMenuEnabled(false);
                mainIntent = new Intent(MainMenuHome.this, MemoryClear.class);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.button_protect:
                setMenuEnabled(false);
                mainIntent = new Intent(MainMenuHome.this, ShowListVirus.class);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.button_ads_vdo:
                // Unlike the other launch cases, this one leaves the menu enabled.
                mainIntent = new Intent(MainMenuHome.this, AdmobVdo.class);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.button_junk:
                setMenuEnabled(false);
                mainIntent = new Intent(MainMenuHome.this, JunkClear.class);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.menu_home:
                // Showing Navigation layout
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.play_scan_virus:
                setMenuEnabled(false);
                mainIntent = new Intent(MainMenuHome.this, ProcessorScanner.class);
                startActivity(mainIntent);
                finish();
                break;
        }
    }

    // Drawer menu: opens the screens that only the drawer leads to
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent mainIntent = null;
        switch (item.getItemId()) {
            case R.id.nav_app_manager:
                mainIntent = new Intent(MainMenuHome.this, AppMenager.class);
                break;
            case R.id.nav_lock_apps:
                mainIntent = new Intent(MainMenuHome.this, LockApps.class);
                break;
            case R.id.nav_message_virus:
                mainIntent = new Intent(MainMenuHome.this, MessageVirus.class);
                break;
            case R.id.nav_settings:
                mainIntent = new Intent(MainMenuHome.this, SettingApp.class);
                break;
        }
        // The drawer closes for every item, known or not; returning false for an unknown id tells
        // NavigationView not to mark that item selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (mainIntent == null) {
            return false;
        }
        setMenuEnabled(false);
        startActivity(mainIntent);
        finish();
        return true;
    }

    // Functions what create all instance content  apps controller
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that the resources loaded below use the chosen
        // language.
        LanguageHelper.applyLanguage(this);

        super.onCreate(savedInstanceState);
        //########################################### START INITIALIZATION ##################################################
        if (getIntent().getBooleanExtra("START_UP", false)) {
            // A launch with START_UP closes the screen before any view is bound; releaseResources
            // then finds every field null and skips each step.
            finish();
            return;
        }

        //########################################### END INITIALIZATION ##################################################

        setContentView(R.layout.activity_menu);
        // Crossfade between the previous screen and this one.
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);

        adsConsentHelper = new ConsentHolder(MainMenuHome.this);

        //########################################### Ads LAYOUT ###########################################
        // Ask for ad consent while its status is still unknown
        if (ScannerSettings.getInstance().getConsentStatus().equals("UNKNOWN")
                && AdPolicy.getInstance().isNetworkAvailable(adsConsentHelper.context.getApplicationContext())) {
            // The request runs only while the saved status is "UNKNOWN" and the network is up;
            // ConsentUpdateListener receives the answer through adsConsentHelper.
            ConsentInformation consentInformation = ConsentInformation.getInstance(adsConsentHelper.context);
            String[] publisherIds = {adsConsentHelper.context.getResources().getString(R.string.admob_acc)};
            ConsentUpdateListener consentListener = new ConsentUpdateListener(adsConsentHelper);
            consentInformation.requestConsentInfoUpdate(publisherIds, consentListener);
        }


        dayName = getResources().getString(R.string.day_name);
        // Show Ads in on Main Menu
        if (AdPolicy.getInstance().isNetworkAvailable(this) && System.currentTimeMillis() > (ScannerSettings.getInstance().getAdsTimer())) {
            // A caller can pass SHOW_ADS to also trigger AdUtils.showAds on top of the banner.
            boolean showAds = getIntent().getBooleanExtra("SHOW_ADS", false);
            if (showAds) {
                AdUtils.showAds(getApplicationContext());
            }

            LinearLayout layoutAds = findViewById(R.id.display);
            AdView adView = new AdView(MainMenuHome.this);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner));
            adView.setAdSize(AdUtils.getAdSize(MainMenuHome.this));
            layoutAds.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        //########################################### Ads LAYOUT ###########################################

        drawerLayout = findViewById(R.id.drawer_layout);
        // The runnable waits for the drawer's queued message before storing the screen size in the
        // static ScanDimens fields that other code reads.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                ScanDimens.width = MainMenuHome.this.getResources().getDisplayMetrics().widthPixels;
                ScanDimens.height = MainMenuHome.this.getResources().getDisplayMetrics().heightPixels;
            }
        });

        // setNavigationBarColor needs API 21, so older devices keep their default background and
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Check time for scanning running;
            if (ScannerSettings.getInstance().getScanTime() < System.currentTimeMillis()) {
                drawerLayout.setBackgroundResource(R.drawable.background_processor);
                getWindow().setNavigationBarColor(Color.rgb(255, 152, 0));
            } else {
                drawerLayout.setBackgroundResource(R.drawable.background_screen);
                getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
            }
        }

        handler = new Handler();
        homeButton = findViewById(R.id.menu_home);
        playButton = findViewById(R.id.play_scan_virus);
        shadow1 = findViewById(R.id.viewShadow1);
        shadow2 = findViewById(R.id.viewShadow2);
        shadow3 = findViewById(R.id.viewShadow3);
        NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(MainMenuHome.this);
        scanMemoryButton = findViewById(R.id.scan_memory);
        junkButton = findViewById(R.id.button_junk);
        premiumText = findViewById(R.id.show_runable_time_ads);
        adsVdoButton = findViewById(R.id.button_ads_vdo);

        // Every button routes to onClick, which dispatches on the view id.
        adsVdoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        scanMemoryButton.setOnClickListener(this);
        junkButton.setOnClickListener(this);
        protectButton = findViewById(R.id.button_protect);
        protectButton.setOnClickListener(this);

        // Set running service scanning status for this device
        TextView statusText = findViewById(R.id.run_server_app);

        // Show not work if service app is disabled
        String notWorkingText = "";
        if (!ScannerSettings.getInstance().isRunAppServer())
            notWorkingText = getResources().getString(R.string.sw_not_work);

        // The format string takes the warning text, which stays empty while the app server is
        // running.
        statusText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.status_text_open_run), notWorkingText));
        // White means the server is running; orange flags it as off.
        statusText.setTextColor(ScannerSettings.getInstance().isRunAppServer() ? Color.WHITE : Color.rgb(255, 102, 0));

        // Counts all virus info

        TextView statsVirus = findViewById(R.id.text_show_virus);
        TextView problemStatus = findViewById(R.id.text_stats);
        String statsText = "";
        // Each entry is four "||"-separated fields, with the risk level last, for example
        // "a||b||c||8". The code reads get(0), so the list must hold at least one element.
        ArrayList<String> listVirus = ScannerSettings.getInstance().getVirusList();

        // Counts all level risk for virus
        // Return virus level = 0 if virus found is empty

        // Check empty virus list
        if (!listVirus.get(0).isEmpty()) {
            // Only the first entry is checked for four fields. If it fails that check, no entry is
            // parsed and both counts stay 0.
            if (listVirus.get(0).split("\\|\\|", -1).length == 4) {
                for (String virusEntry : listVirus) {
                    // Skip entries whose virus level is empty
                    if (!(virusEntry.split("\\|\\|", -1)[3] == null) && !(virusEntry.split("\\|\\|", -1)[3].isEmpty())) {
                        // parseInt throws NumberFormatException for a level that is not numeric.
                        int riskLevel = Integer.parseInt(virusEntry.split("\\|\\|")[3]);

                        // Scan high risk
                        if (riskLevel > 7) {
                            highRiskCount++;
                        } else if (riskLevel == 6 || riskLevel == 7) {
                            mediumRiskCount++;
                        }

                        // Set status color for text if virus has high risk.
                        if (riskLevel > 5) {
                            problemStatus.setTextColor(Color.rgb(255, 102, 0));
                            statsVirus.setTextColor(Color.rgb(255, 170, 0));
                        }
                    }
                }
                // All three branches format the same string; only this branch can hold counts
                // above zero.
                statsText = String.format(Locale.getDefault(), getResources().getString(R.string.text_stats_virus_home), highRiskCount, mediumRiskCount);
            } else {
                statsText = String.format(Locale.getDefault(), getResources().getString(R.string.text_stats_virus_home), highRiskCount, mediumRiskCount);
            }
        } else {
            statsText = String.format(Locale.getDefault(), getResources().getString(R.string.text_stats_virus_home), highRiskCount, mediumRiskCount);
        }
        statsVirus.setText(statsText);


        // Counts ads time remaining
        currentTime = System.currentTimeMillis();
        premiumExpiry = ScannerSettings.getInstance().getAdsTimer();

        if (currentTime < premiumExpiry) {
            // Get time from count ads free version
            countdownThread = new CountdownThread(this);
            countdownThread.start();
        } else {
            String timeText = getResources().getString(R.string.get_2_days_premium_for_free);
            premiumText.setText(timeText);
            // Once the ads-free period has run out, premiumText turns into a tap target for the
            // video offer, and the video button is enabled only on this branch.
            AdmobVideoClickListener click = new AdmobVideoClickListener(MainMenuHome.this);
            premiumText.setOnClickListener(click);
            adsVdoButton.setEnabled(true);
        }

        startPulseAnimation();
        // Unlocks the controls once every listener is attached.
        setMenuEnabled(true);
    }

    /**
     * Called from both finish() and finishAffinity(), so it may run more than once. Every step is
     * guarded by a null check or is idempotent.
     * onDestroy calls it too, for a screen that the system destroys without finish().
     */
    public final void releaseResources() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }

        // Cleared before the animator sets are cancelled, because cancel also fires the
        // play-button end listener, whose posted restart must find this flag false.
        animationsEnabled = false;

        if (shadowAnimators != null) {
            shadowAnimators.cancel();
            shadowAnimators = null;
        }

        if (playButton != null) {
            playButton = null;
        }
        if (playButtonAnimators != null) {
            playButtonAnimators.cancel();
            playButtonAnimators = null;
        }
        if (adsConsentHelper != null) {
            if (adsConsentHelper.form != null) {
                // Drops the reference to the consent form along with the helper itself.
                adsConsentHelper.form = null;
            }
            adsConsentHelper = null;
        }
    }

    /**
     * Static entry point for the delayed runnable in startPulseAnimation.
     */
    public static void resumePulseAnimation(MainMenuHome activity) {
        activity.startPulseAnimation();
    }

    @Override
    public void finish() {
        // Cleanup runs before the framework begins tearing the screen down.
        releaseResources();
        super.finish();
    }

    @Override
    public void finishAffinity() {
        releaseResources();
        super.finishAffinity();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Pads single digits: 0 gives "00", 5 gives "05", 12 gives "12"; values of 100 or more are
     * returned unchanged.
     */
    public final String formatTwoDigits(int value) {
        if (value == 0) {
            return "00";
        } else if (value / 10 == 0) {
            return "0" + String.valueOf(value);
        } else {
            return String.valueOf(value);
        }
    }

    public final void startPulseAnimation() {
        // Also stops the 3-second relaunch loop after releaseResources or before the shadows are
        // bound.
        if (!animationsEnabled || shadow1 == null || shadow2 == null || shadow3 == null) {
            return;
        }

        shadowAnimators = new AnimatorSet();

        // Each ring grows from 0.8 to 1.3 over 800 ms and plays twice, for 1,600 ms in all. Ring 2
        // starts 300 ms later and ring 3 600 ms later, which staggers the ripple, so the shadow
        // set ends after 2,200 ms.
        ObjectAnimator pulseAnim1x = ObjectAnimator.ofFloat(shadow1, View.SCALE_X, 0.8f, 1.3f);
        pulseAnim1x.setDuration(800);
        pulseAnim1x.setRepeatMode(ValueAnimator.RESTART);
        pulseAnim1x.setRepeatCount(1);
        pulseAnim1x.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadow1 != null)
                    shadow1.setScaleX(0f);
                super.onAnimationEnd(animation);
            }
        });

        ObjectAnimator pulseAnim1y = ObjectAnimator.ofFloat(shadow1, View.SCALE_Y, 0.8f, 1.3f);
        pulseAnim1y.setDuration(800);
        pulseAnim1y.setRepeatMode(ValueAnimator.RESTART);
        pulseAnim1y.setRepeatCount(1);
        pulseAnim1y.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadow1 != null)
                    shadow1.setScaleY(0f);
                super.onAnimationEnd(animation);
            }
        });

        ObjectAnimator pulseAnim2x = ObjectAnimator.ofFloat(shadow2, View.SCALE_X, 0.8f, 1.3f);
        pulseAnim2x.setDuration(800);
        pulseAnim2x.setStartDelay(300);
        pulseAnim2x.setRepeatMode(ValueAnimator.RESTART);
        pulseAnim2x.setRepeatCount(1);
        pulseAnim2x.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadow2 != null)
                    shadow2.setScaleX(0f);
                super.onAnimationEnd(animation);
            }
        });

        ObjectAnimator pulseAnim2y = ObjectAnimator.ofFloat(shadow2, View.SCALE_Y, 0.8f, 1.3f);
        pulseAnim2y.setDuration(800);
        pulseAnim2y.setStartDelay(300);
        pulseAnim2y.setRepeatMode(ValueAnimator.RESTART);
        pulseAnim2y.setRepeatCount(1);
        pulseAnim2y.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadow2 != null)
                    shadow2.setScaleY(0f);
                super.onAnimationEnd(animation);
            }
        });

        ObjectAnimator pulseAnim3x = ObjectAnimator.ofFloat(shadow3, View.SCALE_X, 0.8f, 1.3f);
        pulseAnim3x.setDuration(800);
        pulseAnim3x.setStartDelay(600);
        pulseAnim3x.setRepeatMode(ValueAnimator.RESTART);
        pulseAnim3x.setRepeatCount(1);
        pulseAnim3x.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadow3 != null)
                    shadow3.setScaleX(0f);
                super.onAnimationEnd(animation);
            }
        });

        ObjectAnimator pulseAnim3y = ObjectAnimator.ofFloat(shadow3, View.SCALE_Y, 0.8f, 1.3f);
        pulseAnim3y.setDuration(800);
        pulseAnim3y.setStartDelay(600);
        pulseAnim3y.setRepeatMode(ValueAnimator.RESTART);
        pulseAnim3y.setRepeatCount(1);
        pulseAnim3y.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadow3 != null)
                    shadow3.setScaleY(0f);
                super.onAnimationEnd(animation);
            }
        });

        shadowAnimators.playTogether(pulseAnim1x, pulseAnim1y,
                pulseAnim2x, pulseAnim2y, pulseAnim3x, pulseAnim3y);
        shadowAnimators.start();

        if (playButton != null) {
            // Alternate background while the button pulses; the end listener restores button_play.
            playButton.setBackgroundResource(R.drawable.button_play_b);
        }

        playButtonAnimators = new AnimatorSet();
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(playButton, View.SCALE_X, 1f, 1.1f);
        // REVERSE with repeatCount 5 gives six 400 ms passes (up, down three times), 2,400 ms in
        // all, ending back at scale 1.0.
        animScaleX.setDuration(400).setRepeatMode(ValueAnimator.REVERSE);
        animScaleX.setRepeatCount(5);

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(playButton, View.SCALE_Y, 1f, 1.1f);
        animScaleY.setDuration(400).setRepeatMode(ValueAnimator.REVERSE);
        animScaleY.setRepeatCount(5);
        playButtonAnimators.playTogether(animScaleX, animScaleY);
        playButtonAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (playButton != null) {
                    playButton.setBackgroundResource(R.drawable.button_play);
                }

                // handler was created in onCreate before the first call here. The cycle is 2,400
                // ms of pulsing plus this 3,000 ms pause, about 5.4 s, keyed to the play-button
                // set and not the shadow set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuHome.resumePulseAnimation(MainMenuHome.this);
                    }
                }, 3000);
            }
        });

        playButtonAnimators.start();
    }

    /**
     * Needs every button field bound, so it is only called after onCreate has looked them up.
     * adsVdoButton is left out and keeps its own enabled state.
     */
    public final void setMenuEnabled(boolean enable) {
        homeButton.setEnabled(enable);
        junkButton.setEnabled(enable);
        protectButton.setEnabled(enable);
        playButton.setEnabled(enable);
        playButton.setClickable(enable);
        scanMemoryButton.setEnabled(enable);
    }
}
