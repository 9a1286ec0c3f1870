/*
 * Shows device RAM figures, then walks every installed package on a background thread, asking the
 * system to kill its background processes and reporting progress as a percentage while a
 * background image spins. onCreate wires the views, starts the endless rotation, optionally adds a
 * banner ad, fills the three memory lines through formatMemoryText and starts scanThread. Each
 * loop step posts a UI update that derives the percentage from the item's list position and
 * lastIndex. Reaching 100 % refreshes the memory lines and runs the closing animations. finish()
 * stops the thread and the rotation, and both navigation paths go through it.
 */
package com.renretix.software.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.util.LanguageHelper;

import com.renretix.software.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Memory View Class
 */
public class MemoryClear extends Activity {

    /**
     * Position of the final entry in installedApps, used as the progress divisor. It is -1 for an
     * empty list, and then the loop never runs, so no division happens.
     */
    public int lastIndex;

    /* UI Element */
    public ObjectAnimator rotateAnimator;
    /**
     * Hidden at first and made visible only when progress reaches 100 %.
     */
    public View boostIcon;
    public TextView numberProgress;

    public ProgressBar progressBar;
    public TextView finishText;
    public TextView totalText;
    public TextView usedText;
    public TextView freeText;

    public LinearLayout playGroundLayout;
    public LinearLayout bottomLayout;
    /* End UI Element */

    public ActivityManager activityManager;
    /**
     * Filled in onCreate and then read by scanThread and its UI callbacks, so it must be set
     * before the thread starts.
     */
    public List<ApplicationInfo> installedApps;

    /**
     * Started once in onCreate; interrupting it stops the loop at the next item.
     */
    public Thread scanThread;

    /**
     *
     * Get Memory format MB GB TB
     *  @param title String text before memory number
     * @param type Integer  0 => total memory | 1 => memory use | 2 => memory free
     */
    public final SpannableString formatMemoryText(String title, int type) {
        // Builds title plus size plus unit and styles only the part after the title. Each call
        // reads a fresh ActivityManager.MemoryInfo, so repeated calls reflect current memory.
        StringBuilder text = new StringBuilder(title);
        // Fallback when the activity service is unavailable; because it is only three characters,
        // the colour span below then covers nothing.
        String number = "0 B";
        ActivityManager manager =
                (ActivityManager) this.getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        if (manager != null) {
            manager.getMemoryInfo(memoryInfo);

            // Keeps at most two decimals and drops trailing zeros, so 1.5 prints as "1.5" and 3.0
            // as "3".
            DecimalFormat decimalFormat = new DecimalFormat("#.##");

            double bytes;
            if (type == 0) { //total memory
                bytes = memoryInfo.totalMem;
            } else if (type == 1) {//total memory use
                // Used memory is derived rather than read: total minus what the system reports as
                // available.
                bytes = memoryInfo.totalMem - memoryInfo.availMem;
            }
            else {//total memory free
                bytes = memoryInfo.availMem;
            }

            // Each unit divides by 1024, e.g. 3,221,225,472 bytes gives 3,145,728 KB, 3072 MB and
            // 3 GB.
            double kb = bytes / 1024D;
            double mb = kb / 1024D;
            double gb = mb / 1024D;
            double tb = gb / 1024D;

            // Units are tested from largest down with a strict greater-than-1, so the first unit
            // above 1 wins; exactly 1 GiB gives gb = 1.0, falls through and prints as "1024 MB".
            if (tb > 1) {
                number = decimalFormat.format(tb).concat(" TB");
            } else if (gb > 1) {
                number = decimalFormat.format(gb).concat(" GB");
            } else if (mb > 1) {
                number = decimalFormat.format(mb).concat(" MB");
            } else if (kb > 1) {
                number = decimalFormat.format(kb).concat(" KB");
            } else {
                // Two spaces keep the suffix three characters long like " KB", which the colour
                // span's end below relies on.
                number = decimalFormat.format(bytes).concat("  B");
            }
        }

        text.append(number);

        SpannableString spannableString = new SpannableString(text.toString());
        // The size span covers number and unit. The bold span stops one character early, and the
        // colour span stops before the three-character unit suffix so only the number is coloured.
        // The colour follows type: pale yellow for total, green for used, yellow for free.
        spannableString.setSpan(new RelativeSizeSpan(1.1F), title.length(), text.length(), 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), title.length(), text.length() - 1, 0);
        spannableString.setSpan(type == 0 ? new ForegroundColorSpan(Color.rgb(255, 255, 230)) : (type == 1 ? new ForegroundColorSpan(Color.rgb(102, 255, 51)) : new ForegroundColorSpan(Color.rgb(255, 255, 0))), title.length(),
                text.length() - 3, 0);
        return spannableString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language is applied before the superclass setup and before any layout or string resource
        // is loaded.
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);

        // View content
        this.setContentView(R.layout.memory_scan);
        // Animation View
        this.overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
        }

        //------------Seton Display Content
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The platform's status bar height is looked up by name; getIdentifier returns 0 when it
        // is absent, which leaves a zero top margin.
        int heightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int heightStatus = 0;
        if (heightId > 0) {
            heightStatus = this.getResources().getDimensionPixelSize(heightId);
        }

        topParams.setMargins(0, heightStatus, 0, 0);

        View labelTopMemory = this.findViewById(R.id.labelTops);
        labelTopMemory.setLayoutParams(topParams);

        this.playGroundLayout = this.findViewById(R.id.play_ground_m);
        this.bottomLayout = this.findViewById(R.id.bottom_layout);

        // Create rotate background
        ImageView backgroundSpinProcess = this.findViewById(R.id.background_pro_m);
        // One full turn every 60 seconds, restarting forever with a linear interpolator so the
        // speed stays constant; finish() cancels it.
        this.rotateAnimator =
                ObjectAnimator.ofFloat(backgroundSpinProcess, View.ROTATION, 0, 360).setDuration(60000);
        this.rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.setRepeatCount(Animation.INFINITE);
        this.rotateAnimator.start();

        // The banner is added only when a network is available and the current time is past the
        // stored ads timer.
        if (AdPolicy.getInstance().isNetworkAvailable(this) ) {

            long timer = ScannerSettings.getInstance().getAdsTimer();
            if (System.currentTimeMillis() > timer) {
                LinearLayout adsLayout = this.findViewById(R.id.display);

                AdView adView = new AdView(this);

                adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
                adView.setAdSize(AdUtils.getAdSize(this));
                adsLayout.addView(adView);

                // Load AdMob
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        this.boostIcon = this.findViewById(R.id.icon_boots);
        this.numberProgress = this.findViewById(R.id.number_progress_m);
        this.progressBar = this.findViewById(R.id.progressBar_m);

        this.finishText = this.findViewById(R.id.text_finish);
        this.totalText = this.findViewById(R.id.text_total);
        this.usedText = this.findViewById(R.id.text_use);
        this.freeText = this.findViewById(R.id.text_free);

        Button goToMenu = this.findViewById(R.id.back_home_menu);
        goToMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Leaving through this button adds the SHOW_ADS extra, unlike onBackPressed.
                MemoryClear.this.startActivity(new Intent(MemoryClear.this, MainMenuHome.class).putExtra("SHOW_ADS",true));
                finish();
            }
        });

        // Setup text memory
        this.totalText.setText(formatMemoryText(this.getResources().getString(R.string.totel_memory), 0));
        // These initial figures, like the total line above, are rewritten with fresh values at 100
        // %, so the lines show memory before and after killing.
        this.usedText.setText(formatMemoryText(this.getResources().getString(R.string.totel_memory_use), 1));
        this.freeText.setText(formatMemoryText(this.getResources().getString(R.string.totel_memory_use_free), 2));

        /* Scanner Running and kill task app
         *============================================*/
        this.installedApps = this.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        this.activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        // Must be set before start(), since the UI callbacks divide by it.
        this.lastIndex = this.installedApps.size() - 1;

        //Create thread
        this.scanThread = new Thread() {
            @Override
            public void run() {

                try {
                    // One-second pause before the first kill. If interrupted here, the flag is set
                    // again on scanThread, so the loop exits at its first check instead of
                    // running.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    scanThread.interrupt();
                }

                // Loop kill task
                for (final ApplicationInfo appInfo : installedApps) {
                    // Checked before each package, so an interrupt from finish() stops the work
                    // after at most the current item.
                    if(scanThread.isInterrupted()){
                        break;
                    }

                    // Skips the app's own package.
                    if (!appInfo.packageName.equals(MemoryClear.this.getPackageName()) && activityManager != null) {
                        activityManager.killBackgroundProcesses(appInfo.packageName);
                    }

                    // Views may only be touched on the UI thread, so each step posts its update
                    // there; a posted update may run after the loop has moved on.
                    MemoryClear.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Progress is the position in the full list, not a count of kills.
                            // For example, index 50 with lastIndex 200 gives 25 %.
                            // A list of this app alone is done at its one step.
                            int index = installedApps.indexOf(appInfo);
                            int totalProgress = lastIndex == 0 ? 100 : (index * 100) / lastIndex;
                            progressBar.setProgress(totalProgress);
                            String progressText = totalProgress + " %";
                            SpannableString spannableString = new SpannableString(progressText);
                            spannableString.setSpan(new RelativeSizeSpan(3f), 0, progressText.length() - 1, 0);
                            numberProgress.setText(spannableString);

                            // Integer division reaches 100 only when index equals lastIndex (index
                            // 199 of lastIndex 200 gives 99), so this block runs once, at the
                            // final entry, unless the loop was interrupted earlier.
                            if (totalProgress == 100) {

                                boostIcon.setVisibility(View.VISIBLE);
                                finishText.setVisibility(View.VISIBLE);

                                MemoryClear.this.totalText.setText(formatMemoryText("Memory Total : ", 0));
                                MemoryClear.this.usedText.setText(formatMemoryText("Memory Use : ", 1));
                                MemoryClear.this.freeText.setText(formatMemoryText("Memory Free : ", 2));

                                ObjectAnimator boostIconAnim =
                                        ObjectAnimator.ofFloat(boostIcon, View.ROTATION_Y, 0, 360).setDuration(1000);
                                boostIconAnim.start();


                                ObjectAnimator alphaAllAnim = ObjectAnimator.ofFloat(playGroundLayout, View.ALPHA, 0, 0).setDuration(500);
                                alphaAllAnim.setRepeatMode(ValueAnimator.REVERSE);
                                alphaAllAnim.setRepeatCount(2);
                                alphaAllAnim.start();

                                // The play area slides up by the full ScanDimens.height over two
                                // seconds, while the bottom block rises a third of that in one
                                // second.
                                ObjectAnimator.ofFloat(playGroundLayout, View.TRANSLATION_Y, 1, 0 - ScanDimens.height).setDuration(2000).start();
                                ObjectAnimator.ofFloat(bottomLayout, View.TRANSLATION_Y, 0, -(ScanDimens.height / 3)).setDuration(1000).start();

                                //------------------
                                ObjectAnimator.ofFloat(finishText, View.SCALE_X, 1f, 1.3f).setDuration(1000).start();
                                ObjectAnimator.ofFloat(finishText, View.SCALE_Y, 1f, 1.3F).setDuration(1000).start();

                                ObjectAnimator.ofFloat(bottomLayout, View.SCALE_X, 1f, 1.3f).setDuration(1000).start();
                                ObjectAnimator.ofFloat(bottomLayout, View.SCALE_Y, 1f, 1.3F).setDuration(1000).start();

                                // The total and used lines shrink to 60 % while the finish text
                                // and the bottom block grow to 130 %.
                                ObjectAnimator.ofFloat(totalText, View.SCALE_X, 1f, 0.6F).setDuration(1000).start();
                                ObjectAnimator.ofFloat(totalText, View.SCALE_Y, 1f, 0.6F).setDuration(1000).start();

                                ObjectAnimator.ofFloat(usedText, View.SCALE_X, 1f, 0.6F).setDuration(1000).start();
                                ObjectAnimator.ofFloat(usedText, View.SCALE_Y, 1f, 0.6F).setDuration(1000).start();

                                ObjectAnimator.ofFloat(finishText, View.ALPHA, 0, 1f).setDuration(1000).start();
                            }

                        }
                    });

                    try {
                        // A short pause between packages paces the progress display; an interrupt
                        // caught here restores the flag so the next loop check breaks out.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

            }


        };
        this.scanThread.start();
    }

    @Override
    public void finish() {
        // The null checks cover finish() being called before onCreate has created the thread or
        // the animator.
        if (this.scanThread != null) {
            this.scanThread.interrupt();
        }

        if (this.rotateAnimator != null) {
            // Cancelled and cleared, so a second finish() call leaves it alone.
            this.rotateAnimator.cancel();
            this.rotateAnimator = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Returns to the main menu without the SHOW_ADS extra, then runs finish() so the thread
        // and the animation stop.
        startActivity(new Intent(this, MainMenuHome.class));
        finish();
    }


}
