/*
 * Runs the scan screen: it animates two rotating backgrounds and a blinking icon. When a network
 * is available, it gathers the installed applications and packages, walks external storage for
 * .apk files on a background thread, and then starts the scan client through InitTask. A countdown
 * as long as the client's connect timeout swaps the loading view for a connection message when it
 * finishes. clearAppCaches deletes each application's cache files and maps its position onto the
 * top part of the progress bar, then hands off to FinishScanUiTask unless scanThread was
 * interrupted. The activity shares its public fields with the helper classes it passes itself to,
 * and finish() interrupts scanThread and clears canShowResult.
 */
package com.renretix.software.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.prefs.ScannerSettings;
import app.scanner.FinishScanUiTask;
import app.scanner.ScanAnimatorListener;
import app.scanner.ScanCallback;
import app.scan.model.AppInfo;
import app.scan.net.InitTask;
import app.scan.net.ScanClient;
import app.util.LanguageHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.renretix.software.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ScanCallback, ScanAnimatorListener and FinishScanUiTask are each handed this instance, and the
 * fields below are public, so code outside this class can read and change them.
 */
public class ProcessorScanner extends AppCompatActivity {
    
    /**
     * Outer background spin, one turn per 60 s; it repeats forever, so finish() cancels it.
     */
    public ObjectAnimator bgAnimator;
    /**
     * Inner background spin in the opposite direction, one turn per 5 s; also cancelled in
     * finish().
     */
    public ObjectAnimator innerAnimator;
    public LinearLayout playGround;
    
    public ImageView backgroundProIn;
    
    public TextView virusText;
    public TextView riskText;
    public TextView junkText;
    public TextView countText;
    public TextView appText;
    
    public ImageView virusImg;
    public ImageView junkImg;
    public ImageView riskImg;
    
    public ProgressBar progressBar;
    public TextView numberProgress;
    public Vibrator vibrator;
    public ScanClient scanClient;
    /**
     * Must be set before clearAppCaches runs, because that method checks its interrupt flag for
     * every application; finish() interrupts it.
     */
    public Thread scanThread;
    /**
     * These lists are filled in onCreate only when a network is available, so otherwise they stay
     * null.
     */
    public List<PackageInfo> packages;
    public List<AppInfo> appInfos;
    /**
     * clearAppCaches walks this list in order, and an element's list index is the position it
     * displays.
     */
    public List<ApplicationInfo> applications;
    /**
     * Filled by collectApks on the background thread before InitTask starts.
     */
    public List<String> apkPaths;
    public int progressSignature = 0;
    public int progressDetail = 0;
    /**
     * Widens the band that clearAppCaches maps onto: the bar runs from 75 minus this value up to
     * 100.
     */
    public int progressOffset = 0;
    public ImageView iconApps;
    public boolean canShowResult = true;
    public LinearLayout rootLayout;
    public int virusCount = 0;
    public int riskCount = 0;
    public View loadingView;
    /**
     * Started in onCreate with the client's connect timeout as its length; its onFinish replaces
     * the loading view with the connection message.
     */
    public CountDownTimer initTimer;
    
    /**
     * Flashes the display when the scan time has passed and sets the next scan time one day ahead.
     * 
     * @param scanner ProcessorScanner
     */
    public static void updateScanTime(ProcessorScanner scanner) {
        // The flash runs only when the stored scan time has already passed.
        if (ScannerSettings.getInstance().getScanTime() < System.currentTimeMillis()) {
            // REVERSE with one repeat plays the fade from full to half opacity and back, about
            // 1000 ms in all; ScanAnimatorListener is attached with the scanner so it can react to
            // the animation.
            ObjectAnimator animator = ObjectAnimator.ofFloat(scanner.rootLayout, View.ALPHA, 1.0f, 0.5f).setDuration(500);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
            animator.addListener(new ScanAnimatorListener(scanner));
            animator.start();
        }
        // The next scan time is written on both branches, so each call moves it a full day past
        // the current moment, even when the old time had not yet passed.
        ScannerSettings settings = ScannerSettings.getInstance();
        // one day from now.
        long nextScan = System.currentTimeMillis() + 86400000L;
        settings.prefs.edit().putLong("TIME_SCAN", nextScan).apply();
    }
    
    /**
     * Scales value from the range [0, total] to the range [0, range].
     */
    public static int scale(ProcessorScanner scanner, int value, int total, int range) {
        // Multiplying before dividing keeps precision in integer arithmetic, e.g. value 3, total
        // 4, range 100 gives 300 / 4 = 75. The result is truncated; a total of zero (a list of one
        // item) gives the whole range.
        return total == 0 ? range : value * range / total;
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);
        
        this.overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        
        // The display does not time out while this activity is shown, even during a long scan.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        this.setContentView(R.layout.processor_scan);
        
        this.rootLayout = findViewById(R.id.display);
        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        
        // setNavigationBarColor exists from API 21, so older devices keep their default colours;
        // orange marks an overdue scan and blue one not yet due, by the same test updateScanTime
        // uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ScannerSettings.getInstance().getScanTime() < System.currentTimeMillis()) {
                this.rootLayout.setBackgroundResource(R.drawable.background_processor);
                this.getWindow().setNavigationBarColor(Color.rgb(255, 152, 0));
            } else {
                this.rootLayout.setBackgroundResource(R.drawable.background_screen);
                this.getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
            }
        }
        
        final LinearLayout labelTop = findViewById(R.id.labelTop);
        this.virusText = findViewById(R.id.textVirus);
        this.riskText = findViewById(R.id.textRisk);
        this.junkText = findViewById(R.id.textJunk);
        this.countText = findViewById(R.id.text_count);
        this.backgroundProIn = findViewById(R.id.background_pro_in);
        this.playGround = findViewById(R.id.play_ground);
        this.iconApps = findViewById(R.id.icon_apps);
        this.iconApps.setVisibility(View.VISIBLE);
        this.virusImg = findViewById(R.id.virusImg);
        this.riskImg = findViewById(R.id.riskImg);
        this.junkImg = findViewById(R.id.jumkImg);
        this.numberProgress = findViewById(R.id.number_progress);
        ImageView background = findViewById(R.id.background_pro);
        Button btnBack = findViewById(R.id.back_home);
        this.appText = findViewById(R.id.text_App);
        this.loadingView = findViewById(R.id.loading_view);
        // background rotation.
        bgAnimator = ObjectAnimator.ofFloat(background, View.ROTATION, 0f, 360f).setDuration(60000);
        // Linear interpolation with infinite RESTART gives a steady turn of 6 degrees per second
        // (360 over 60000 ms) with no easing at the seam.
        bgAnimator.setRepeatMode(ValueAnimator.RESTART);
        bgAnimator.setInterpolator(new LinearInterpolator());
        bgAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bgAnimator.start();
        // inner background rotation.
        this.innerAnimator = ObjectAnimator.ofFloat(this.backgroundProIn, View.ROTATION, 0f, -360f).setDuration(5000);
        // Counter-rotates at 72 degrees per second (360 over 5000 ms).
        innerAnimator.setRepeatMode(ValueAnimator.RESTART);
        innerAnimator.setInterpolator(new LinearInterpolator());
        innerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        innerAnimator.start();
        // get StatusBarHeight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight;
        // getIdentifier returns 0 when no such resource exists, so the top margin then falls back
        // to zero.
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 0;
        }
        // move labelTop below the status bar.
        params.setMargins(0, statusBarHeight, 0, 0);
        labelTop.setLayoutParams(params);
        // Unlike onBackPressed, this path adds SHOW_ADS true to the home intent.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ProcessorScanner.this.startActivity(new Intent(ProcessorScanner.this, MainMenuHome.class).putExtra("SHOW_ADS", true));
                ProcessorScanner.this.finish();
            }
        });
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.setProgress(0);
        // The bar works in whole percentages, matching the values clearAppCaches computes.
        this.progressBar.setMax(100);
        
        // Without a network nothing is gathered or started: applications, scanClient and initTimer
        // stay null, and only the connection message is shown.
        if (AdPolicy.getInstance().isNetworkAvailable(this)) {
            // The banner is added only once the stored ads timer has passed, and it goes at the
            // end of rootLayout.
            if (System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
                // create banner ads.
                AdView adView = new AdView(this);
                adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
                adView.setAdSize(AdUtils.getAdSize(this));
                this.rootLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            
            this.blink(this.virusImg);
            // The walk starts from the external storage root; if listFiles returns null there,
            // collectApks does nothing and apkPaths stays empty.
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File root = new File(sdcardPath);
            this.apkPaths = new ArrayList<>();
            
            // Both lists carry metadata; applications is the list clearAppCaches later walks.
            this.applications = this.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            this.appInfos = new ArrayList<>();
            this.packages = this.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
            // The callback is registered here, before the thread below starts, so it is in place
            // by the time InitTask runs.
            this.scanClient = new ScanClient(this, 30000, 30000);
            this.scanClient.initCallback = new ScanCallback(this);
            // Shown while the client starts; if it has not called back within its connect timeout,
            // the user is told to check the connection. ScanCallback cancels the timer on success.
            this.loadingView.setVisibility(View.VISIBLE);
            // Length and tick interval are both the connect timeout, so there is no tick between
            // the start and the single onFinish.
            this.initTimer = new CountDownTimer(this.scanClient.connectTimeout, this.scanClient.connectTimeout) {
                @Override public void onTick(long millisUntilFinished) {
                    // only the end of the timeout matters
                }
                // CountDownTimer calls back on the thread that started it, here the main thread,
                // so views can be changed directly.
                @Override public void onFinish() {
                    ProcessorScanner.this.loadingView.setVisibility(View.GONE);
                    ProcessorScanner.this.appText.setText(ProcessorScanner.this.getResources().getString(R.string.connet_internet));
                }
            }.start();
            // The client runs on its own thread; its results come back through the ScanCallback
            // registered above.
            // The storage walk runs first on that thread, off the screen's.
            new Thread(() -> {
                // collectApks finishes before InitTask starts, so apkPaths is complete by then.
                this.collectApks(root.listFiles());
                new InitTask(this.scanClient).run();
            }).start();
        } else {
            this.appText.setText(this.getResources().getString(R.string.connet_internet));
        }
    }
    
    /**
     * Clears the cache directories of all installed applications and shows the progress.
     */
    public final void clearAppCaches() {
        // Precondition: applications and scanThread are set. Once scanThread is interrupted, the
        // remaining applications are passed over without work, and FinishScanUiTask is not posted.
        for (ApplicationInfo info : this.applications) {
            if (!this.scanThread.isInterrupted()) {
                try {
                    // CONTEXT_IGNORE_SECURITY lets a context be made for another package to reach
                    // its cache directory; a package no longer installed throws
                    // NameNotFoundException, which is logged and skipped.
                    File cacheDir = this.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY).getCacheDir();
                    // The package named android is passed over, as are packages whose context has
                    // no cache directory.
                    if (cacheDir != null && !info.packageName.equals("android")) {
                        final String clearedPath = this.clearDir(cacheDir);
                        // indexOf finds the first equal element by linear search; the index is
                        // captured as final for the UI runnable.
                        final int index = this.applications.indexOf(info);
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // Positions are zero-based, so with 101 applications the counter
                                // ends at [100 / 100].
                                countText.setText(String.format(Locale.getDefault(), "[%d / %d]", index, applications.size() - 1));
                                int progress = applications.size() - 1;
                                // Maps the index onto the band from 75 - progressOffset to 100.
                                // Example with offset 0 and 101 applications: the total is 100, so
                                // index 50 gives 75 + 50 * 25 / 100 = 87 and index 100 gives 100.
                                // With offset 10 the band starts at 65. With a single application
                                // the total is 0, so scale returns the full range and the bar
                                // jumps to 100.
                                progress = (75 - progressOffset) + scale(ProcessorScanner.this, index, progress, 25 + progressOffset);
                                progressBar.setProgress(progress);
                                String progressText = progress + " %";
                                SpannableString ss = new SpannableString(progressText);
                                // The span covers every character but the last, so in "87 %" the
                                // digits and space are drawn three times larger while the percent
                                // sign stays normal size.
                                ss.setSpan(new RelativeSizeSpan(3f), 0, progressText.length() - 1, 0);
                                numberProgress.setText(ss);
                                appText.setText(clearedPath);
                            }
                        });
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's flag; setting it again
                    // keeps the interrupt visible to later checks.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Results are posted only if scanThread was not interrupted, so a screen closed through
        // finish() does not get them.
        if (!this.scanThread.isInterrupted()) {
            this.runOnUiThread(new FinishScanUiTask(this));
        }
    }
    
    @Override public void finish() {
        super.finish();
        // Clearing canShowResult and interrupting the scan thread stop background work after the
        // activity has gone.
        this.canShowResult = false;
        if (this.scanThread != null) {
            this.scanThread.interrupt();
        }
        // The null checks let finish() run even if the animators were never created.
        if (this.bgAnimator != null && this.bgAnimator.isRunning()) {
            this.bgAnimator.cancel();
        }
        if (this.innerAnimator != null && this.innerAnimator.isRunning()) {
            this.innerAnimator.cancel();
        }
    }
    
    /**
     * Back opens the home menu without the SHOW_ADS extra that the on-screen back button adds.
     */
    @Override public void onBackPressed() {
        this.startActivity(new Intent(this, MainMenuHome.class));
        this.finish();
    }
    
    /**
     * 
     * @param view ImageView
     */
    public final void blink(ImageView view) {
        // One fade from opaque to invisible takes 300 ms; REVERSE with INFINITE repeats makes a
        // 600 ms off-and-on cycle that lasts until the view's animation is cleared.
        AlphaAnimation blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blinkAnimation);
    }
    
    /**
     * Deletes all files below the given directory, keeping the directories.
     * 
     * @param dir File
     * @return dir.getAbsolutePath() String
     */
    public String clearDir(final File dir)
    {
        // listFiles returns null for a path that is not a readable directory; then nothing is
        // deleted and only the path comes back.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Failed deletions are silent and only successes are logged; subdirectories are
                // emptied recursively but left in place.
                if (file.exists() && file.isFile()) {
                    if (file.delete()) {
                        Log.d("TL", "DELETE FILE: " + file);
                    }
                } else if (file.isDirectory()) {
                    this.clearDir(file);
                }
            }
        }
        // The returned path is what clearAppCaches shows in appText.
        return  dir.getAbsolutePath();
    }
    
    /**
     * Depth-first walk that appends every file whose name ends in .apk to apkPaths; the match is
     * case-sensitive, and a null array, as from an unreadable directory, is skipped.
     */
    public final void collectApks(File[] files) {
        if (files != null) {
            for (File child: files) {
                if (child.isDirectory()) {
                    collectApks(child.listFiles());
                } else if (child.getName().endsWith(".apk")) {
                    String path = child.getPath();
                    this.apkPaths.add(path);
                }
            }
        }
    }
}
