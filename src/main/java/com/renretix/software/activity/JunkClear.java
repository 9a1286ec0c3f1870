/*
 * Finds the cache folders of installed apps, totals their file sizes, then deletes those files
 * while showing progress, and ends on a result screen with an optional native ad. onCreate sets up
 * the views, a banner and two endless rotation animations. Unless both storage permissions are
 * denied, it then starts cacheThread. That worker runs two passes over cacheDirs and posts every
 * view change through runOnUiThread. scanCacheSize does the folder walking and keeps the running
 * total in the shared totalSize field. finish() destroys the banner and interrupts the worker,
 * which checks that flag at each step.
 */
package com.renretix.software.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.util.LanguageHelper;
import app.util.Util;

import com.renretix.software.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class JunkClear extends AppCompatActivity {
    public TextView titleText;
    public LinearLayout playGround;
    public ImageView backgroundProIn;
    public ProgressBar progressBar;
    public TextView numberProgress;
    public TextView pathFile;
    /**
     * Kept as a field because the scan pass cancels it when it ends; the outer animator is local
     * and is never stopped.
     */
    public ObjectAnimator rotateAnimator;
    public LinearLayout bottomBar;
    public LinearLayout bottomBarAds;
    /**
     * Every step of both passes checks isInterrupted(), and finish() interrupts it, so leaving the
     * screen stops the work between folders.
     */
    public Thread cacheThread;
    /**
     * Set only when a banner was created. finish() destroys it and sets it to null, and the result
     * screen hides it only if it is still set.
     */
    public AdView adView;
    /**
     * Filled by the first pass, read by the second and cleared at the end, all on cacheThread.
     */
    public List<File> cacheDirs;
    public List<ApplicationInfo> installedApps;
    /**
     * Running byte count shared by every scanCacheSize call. The scan pass adds file lengths, and
     * the delete pass subtracts the length of each file it actually removes. After both passes it
     * therefore holds what was counted but not deleted.
     */
    public long totalSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_clear);
        // Keeps the screen on while the scan and delete passes run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.rgb(0, 142, 255));
        }

        titleText = findViewById(R.id.title_template);
        // Push the top bar below the status bar
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        params.setMargins(0, resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0, 0, 0);
        findViewById(R.id.labelTops).setLayoutParams(params);
        // These views are kept in fields because the worker's posted runnables update them later.
        playGround = findViewById(R.id.play_ground);
        ImageView backgroundPro = findViewById(R.id.background_pro);
        backgroundProIn = findViewById(R.id.background_pro_in);
        progressBar = findViewById(R.id.progressBar);
        numberProgress = findViewById(R.id.number_progress);
        pathFile = findViewById(R.id.path_file);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBarAds = findViewById(R.id.bottom_bar_ads);
        // Same test as the native ad on the result screen: a network must be available and the
        // current time must be past the ads timer.
        if (AdPolicy.getInstance().isNetworkAvailable(this)) {
            if (System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
                LinearLayout display = findViewById(R.id.display);
                adView = new AdView(this);
                adView.setAdUnitId(getResources().getString(R.string.admob_banner));
                adView.setAdSize(AdUtils.getAdSize(this));
                display.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
        findViewById(R.id.back_home_menus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SHOW_ADS is true here, whereas the system back key sends false.
                startActivity(new Intent(JunkClear.this, MainMenuHome.class).putExtra("SHOW_ADS", true));
                finish();
            }
        });

        // The inner ring turns once counter-clockwise every 1.5 s and restarts forever. The linear
        // interpolator keeps the speed steady across repeats.
        rotateAnimator = ObjectAnimator
                .ofFloat(backgroundProIn, View.ROTATION, 0, -360).setDuration(1500);

        rotateAnimator.setRepeatCount(Animation.INFINITE);

        rotateAnimator.setInterpolator(new LinearInterpolator());


        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);

        rotateAnimator.start();
        // The outer ring turns the other way, once per 60 s, and nothing cancels it.
        ObjectAnimator outerAnimator = ObjectAnimator
                .ofFloat(backgroundPro, View.ROTATION, 0, 360).setDuration(60000);

        //Repeat the animation indefinitely
        outerAnimator.setRepeatMode(ObjectAnimator.RESTART);

        outerAnimator.setInterpolator(new LinearInterpolator());

        outerAnimator.setRepeatCount(Animation.INFINITE);

        outerAnimator.start();



        cacheDirs = new ArrayList<>();
        // These are the apps whose cache directories the first pass looks up.
        installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // The request is made only when both storage permissions are denied. The answer comes back
        // in onRequestPermissionsResult under code 191, and in that case this instance never
        // starts the worker.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, 191);
        } else {
            // Inside run() the current thread is cacheThread, so the isInterrupted() checks see
            // the flag that finish() sets.
            cacheThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (!cacheThread.isInterrupted()) {
                        // First pass: collect the cache folders of installed apps and sum their size
                        for (final ApplicationInfo installedApp : installedApps) {
                            if (!cacheThread.isInterrupted()) {
                                try {
                                    // A package context that ignores security restrictions, so its
                                    // cache directory path can be read.
                                    final File cacheDir = createPackageContext(installedApp.packageName, CONTEXT_IGNORE_SECURITY).getCacheDir();

                                    // The package named "android" is skipped, and so is a null
                                    // cache dir; both only write a log line.
                                    if (cacheDir != null && !installedApp.packageName.equals("android")) {
                                        cacheDirs.add(cacheDir);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // scanCacheSize runs inside the posted runnable, so
                                                // this size walk happens on the main thread. It adds
                                                // the folder's files to totalSize, and the title
                                                // shows the running total.
                                                titleText.setText(scanCacheSize(cacheDir, true));
                                                pathFile.setText(cacheDir.getAbsolutePath());
                                            }
                                        });
                                    } else {
                                        Log.v("TEST_READ_CACHE", "NULL FILE!!!");
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    // An app that cannot be found any more is logged and skipped,
                                    // and the loop moves on.
                                    e.printStackTrace();
                                }

                                try {
                                    // Each app gets a 10 ms pause. Catching InterruptedException
                                    // clears the flag, so it is set again here, and the next
                                    // isInterrupted() check then ends the loop.
                                    Thread.sleep(10);
                                } catch (InterruptedException ie) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }

                        // With an empty cacheDirs, or after an interrupt, the thread ends here and
                        // never reaches the delete or result steps.
                        if (!cacheThread.isInterrupted() && cacheDirs.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks the switch from scanning to clearing: the inner ring
                                    // stops and is hidden, and the title changes colour.
                                    progressBar.setProgress(1);
                                    rotateAnimator.cancel();
                                    backgroundProIn.setVisibility(View.GONE);
                                    titleText.setTextColor(Color.rgb(255, 85, 0));
                                    pathFile.setText(R.string.clear_mode);
                                }
                            });

                            try {
                                // A one-second pause between the end of scanning and the first
                                // deletion.
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }
                            // Second pass: delete the collected cache files and report progress
                            for (int i = 0; i < cacheDirs.size(); i++) {
                                if (!cacheThread.isInterrupted()) {
                                    if(cacheDirs.get(i) != null){ 
                                        // Computed on the worker thread, so the runnable only
                                        // receives finished values. With needScan false this call
                                        // deletes the files and returns the total after the
                                        // subtraction.
                                        final String sizeText = scanCacheSize(cacheDirs.get(i), false);
                                        // Maps index 0..size-1 onto 0..100; with 5 folders, i=2
                                        // gives 2*100/4 = 50. A single folder goes straight to 100.
                                        final int progress = cacheDirs.size() > 1 ? i * 100 / (cacheDirs.size() - 1) : 100;
                                        // Copied into final locals because the runnable runs later
                                        // and an anonymous class cannot read the changing loop
                                        // index.
                                        final String path = cacheDirs.get(i).getAbsolutePath();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                titleText.setText(sizeText);
                                                progressBar.setProgress(progress);
                                                String progressText = progress + " %";
                                                SpannableString spanString = new SpannableString(progressText);
                                                // The span stops one character short of the end, so
                                                // only the number and the space are enlarged. For
                                                // "50 %" it covers "50 " and leaves "%" at normal
                                                // size.
                                                spanString.setSpan(new RelativeSizeSpan(3f), 0, progressText.length() - 1, 0);
                                                numberProgress.setText(spanString);
                                                pathFile.setText(path);
                                            }
                                        });
                                    }
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException ie) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                            // The result screen is posted only when the delete pass finished
                            // without an interrupt.
                            if (!cacheThread.isInterrupted()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final View icon = findViewById(R.id.icon_clear_junk);
                                        icon.setVisibility(View.VISIBLE);
                                        bottomBarAds.setVisibility(View.VISIBLE);
                                        pathFile.setText(R.string.successfully);
                                        pathFile.setTypeface(pathFile.getTypeface(), Typeface.BOLD);
                                        titleText.setTextColor(Color.WHITE);
                                        // adView is null if no banner was created or if finish()
                                        // has already destroyed it.
                                        if (adView != null) {
                                            adView.setVisibility(View.GONE);
                                        }
                                        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                        bottomBar.setGravity(Gravity.CENTER);
                                        // Fades out the scan area while the bottom bar slides from
                                        // ScanDimens.height to a tenth of it. At the same time the
                                        // icon spins once around Y and the status text grows to
                                        // 1.5 times its size.
                                        ObjectAnimator.ofFloat(playGround, View.ALPHA, 1, 0).setDuration(500).start();
                                        ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, ScanDimens.height, ScanDimens.height / 10).setDuration(1000).start();
                                        ObjectAnimator.ofFloat(icon, View.ROTATION_Y, 0, 360).setDuration(1300).start();
                                        ObjectAnimator.ofFloat(pathFile, View.SCALE_X, 1, 1.5f).setDuration(1000).start();
                                        ObjectAnimator.ofFloat(pathFile, View.SCALE_Y, 1, 1.5f).setDuration(1000).start();
                                        if (AdPolicy.getInstance().isNetworkAvailable(JunkClear.this)) {
                                            if (System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
                                                JunkClear activity = JunkClear.this;
                                                String nativeAdUnitId = activity.getResources().getString(R.string.admob_native_advanced);
                                                // Inside this listener the local adView is the
                                                // inflated native ad layout, not the banner field.
                                                UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                                    @Override
                                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                                        // Inflated with no parent and attached to
                                                        // bottomBarAds only at the end, once every asset
                                                        // view is bound.
                                                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                                                .inflate(R.layout.native_ad_layout, null);
                                                        // Bind the native ad assets to the inflated layout, hiding missing ones
                                                        adView.setMediaView(adView.findViewById(R.id.ad_media));
                                                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                                                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                                                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                                                        adView.setIconView(adView.findViewById(R.id.ad_icon));
                                                        adView.setPriceView(adView.findViewById(R.id.ad_price));
                                                        adView.setStarRatingView(adView.findViewById(R.id.ad_rating));
                                                        adView.setStoreView(adView.findViewById(R.id.ad_store));
                                                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                                                        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                                                        if (unifiedNativeAd.getBody() == null) {
                                                            adView.getBodyView().setVisibility(View.GONE);
                                                        } else {
                                                            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                                                        }
                                                        if (unifiedNativeAd.getCallToAction() == null) {
                                                            adView.getCallToActionView().setVisibility(View.GONE);
                                                        } else {
                                                            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                                        }
                                                        if (unifiedNativeAd.getIcon() == null) {
                                                            adView.getIconView().setVisibility(View.GONE);
                                                        } else {
                                                            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                                        }
                                                        if (unifiedNativeAd.getPrice() == null) {
                                                            adView.getPriceView().setVisibility(View.GONE);
                                                        } else {
                                                            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                                                        }
                                                        if (unifiedNativeAd.getStarRating() == null) {
                                                            adView.getStarRatingView().setVisibility(View.GONE);
                                                        } else {
                                                            ((RatingBar) adView.getStarRatingView())
                                                                    .setRating(unifiedNativeAd.getStarRating().floatValue());
                                                        }
                                                        if (unifiedNativeAd.getStore() == null) {
                                                            adView.getStoreView().setVisibility(View.GONE);
                                                        } else {
                                                            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                                                        }
                                                        if (unifiedNativeAd.getAdvertiser() == null) {
                                                            adView.getAdvertiserView().setVisibility(View.GONE);
                                                        } else {
                                                            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                                                        }
                                                        // setNativeAd is called after all asset views have
                                                        // been registered and filled, and before the view is
                                                        // attached.
                                                        adView.setNativeAd(unifiedNativeAd);
                                                        bottomBarAds.addView(adView);
                                                    }
                                                };
                                                AdLoader adLoader = new AdLoader.Builder(activity, nativeAdUnitId).forUnifiedNativeAd(nativeAdListener).build();
                                                // When the stored consent status is
                                                // "NON_PERSONALIZED", the request carries the npa=1
                                                // extras bundle for the AdMob adapter, which asks
                                                // for non-personalized ads. Any other status sends a
                                                // plain request.
                                                if (ScannerSettings.getInstance().getConsentStatus().equals("NON_PERSONALIZED")) {
                                                    Bundle extras = Util.createStringBundle("npa", "1");
                                                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                                                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                                                    adLoader.loadAd(requestBuilder.build());
                                                } else {
                                                    adLoader.loadAd(new AdRequest.Builder().build());
                                                }
                                            }
                                        }
                                    }
                                });
                                // Cleared after the result runnable is posted; that runnable only
                                // touches views, not this list.
                                cacheDirs.clear();
                            }
                        }

                    }
                }
            };
            // Started only on the branch where the storage permissions are not both denied.
            cacheThread.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denial in the first answer (code 191) leads to one more request under code 535 and
        // returns. A denial in the 535 answer is not requested again.
        if (requestCode == 191) {
            boolean denied = false;
            // An empty grantResults, as when the request is cancelled, leaves denied false.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }
            if (denied) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 535);
                return;
            }
        }
        // Once the second request answers with a permission granted, the activity is rebuilt so
        // onCreate checks the permissions again.
        if (requestCode == 535 && IntStream.of(grantResults).anyMatch(r -> r == PackageManager.PERMISSION_GRANTED)) {
            recreate();
        }
    }

    /**
     * Walks a folder recursively. With needScan true it adds every file's length to totalSize;
     * with false it deletes each file and subtracts the length only when delete() succeeds.
     * Folders themselves are never removed. The returned string is the shared totalSize, not this
     * folder's size alone, formatted by repeated integer division by 1024.
     */
    public String scanCacheSize(File fileOrDirectory, boolean needScan) {
        File[] files = fileOrDirectory.listFiles();
        // listFiles returns null for a path that is not a folder or cannot be read, and then only
        // the formatting runs.
        if (files != null) {
            for (File f : files) {
                if (f.exists() && f.isFile()) {
                    long size = f.length();
                    if (needScan) {
                        totalSize += size;
                    } else {
                        Log.d("TEST_READ_CACHE", "DELETE: " + f.getAbsolutePath());
                        boolean deleted = f.delete();
                        if (deleted) totalSize -= size;
                    }
                } else if (f.isDirectory())
                    scanCacheSize(f, needScan);

            }
        }
        String finalSize;
        long amount = totalSize;
        String unit = " B";
        // The unit steps up only while the value is above 1024. For example, 5,000,000 bytes gives
        // 4882 KB, then 4 MB, because 4882/1024 truncates to 4.
        if (amount > 1024) {
            amount = amount / 1024;
            unit = " KB";
            if (amount > 1024) {
                amount = amount / 1024;
                unit = " MB";
                if (amount > 1024) {
                    amount = amount / 1024;
                    unit = " GB";
                }
            }
            finalSize = amount + unit;
        } else {
            // Any total of 1024 bytes or less, including zero or a negative total, is shown as "0
            // B".
            finalSize = 0 + unit;
        }
        return finalSize;
    }

    @Override
    public void finish() {
        // Both exits in this class go through finish(), so the banner is released and the worker
        // is told to stop before the activity closes.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (cacheThread != null) cacheThread.interrupt();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar button, the back key passes SHOW_ADS false.
        startActivity(new Intent(JunkClear.this, MainMenuHome.class).putExtra("SHOW_ADS", false));
        finish();
    }
}
