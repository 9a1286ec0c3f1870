/*
 * Receives the result of the scan client's init. On success it runs the whole scan on a new thread
 * stored in scanner.scanThread. The thread builds an AppInfo for each entry of scanner.packages,
 * sends them to scanClient.scan, then walks the reports, counting viruses and risks while
 * advancing progress. It then shows the virus totals. Next it either starts a ProcessTask over
 * apkPaths, whose ProcessorCallback continues with JunkCleanThread, or goes straight to the junk
 * clear state and clearAppCaches. Each loop step and the final hand-off check scanThread's
 * interrupt flag.
 */
package app.scanner;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;

import app.scan.model.AppInfo;
import app.scan.model.ScanReport;
import app.scan.net.InitCallback;
import app.scan.net.ProcessTask;
import app.scan.net.ScanClient;
import app.scan.net.ScanResponse;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.ProcessorScanner;

import java.util.List;
import java.util.Locale;

public class ScanCallback extends InitCallback {
    public final ProcessorScanner scanner;
    public ScanCallback(ProcessorScanner scanner) {
        this.scanner = scanner;
    }
    /**
     * An init failure is only logged; no scan thread is created, and the loading view stays as it
     * was.
     */
    @Override
    public void onError(int errorCode) {
        Log.d("TL", "init onError, "+errorCode);
    }

    @Override
    public void onSuccess() {
        Log.d("TL", "init onSuccess");

        // Init succeeded, hide the loading state
        scanner.initTimer.cancel();
        scanner.loadingView.setVisibility(View.GONE);

        // Generate scan virus thread
        scanner.scanThread = new Thread(){
            // The body checks scanner.scanThread rather than itself, which works because the
            // thread is stored there before start() is called at the end of onSuccess.
            @Override
            public void run() {
                super.run();
                // Create app info list
                for (PackageInfo info: scanner.packages) {
                    // A cancel skips the remaining packages instead of breaking out, and skipped
                    // packages add nothing to appInfos.
                    if (!scanner.scanThread.isInterrupted()) {

                        // Get app info
                        final AppInfo appInfo = scanner.scanClient.getAppInfo(info.packageName, info.applicationInfo.publicSourceDir, false);
                        // appInfos grows on this thread while the UI runnables call indexOf on it,
                        // so the index shown is the AppInfo's position when the runnable runs.
                        scanner.appInfos.add(appInfo);
                        // The icon is loaded here, off the UI thread, and only handed to the image
                        // view in the runnable.
                        final Drawable appIcon = info.applicationInfo.loadIcon(scanner.getPackageManager());

                        // Update UI
                        scanner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The counter shows the zero-based index over the last index, so
                                // 10 packages run from [0 / 9] to [9 / 9].
                                scanner.countText.setText(String.format(Locale.getDefault(), "[%d / %d]", scanner.appInfos.indexOf(appInfo), scanner.packages.size()-1));
                                scanner.appText.setText(appInfo.packageName);
                                // ProcessorScanner.scale gets the position, the last index and 30
                                // for this first stage; the later stages add 30 to scale with 20
                                // and 50 to scale with 25.
                                int progress = ProcessorScanner.scale(scanner, scanner.appInfos.indexOf(appInfo), scanner.packages.size()-1, 30);
                                scanner.progressBar.setProgress(progress);
                                final String progressText = String.valueOf(progress)+" %";
                                final SpannableString ss = new SpannableString(progressText);
                                ss.setSpan(new RelativeSizeSpan(3f), 0, progressText.length()-1, 0);
                                scanner.numberProgress.setText(ss);
                                scanner.iconApps.setImageDrawable(appIcon);
                            }
                        });
                    }
                }
                if (!scanner.scanThread.isInterrupted()) {
                    // Get scan response
                    final ScanResponse response = scanner.scanClient.scan(scanner.appInfos, false);
                    // A null response or one with success false skips the report loop but still
                    // falls through to the totals and the junk step below.
                    if (response != null && response.success) {
                        final List<ScanReport> reports = response.reports;

                        for (final ScanReport report: reports) {
                            if (!scanner.scanThread.isInterrupted()) {
                                // Check virus - update counter virus
                                if (!report.virusName.equals("Android.Benign")) {
                                    scanner.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (report.virusScore > 7) {
                                                scanner.virusText.setText(String.valueOf(++scanner.virusCount));
                                                ScannerSettings.getInstance().addVirus(report.packageName, report.virusName, String.valueOf(report.virusScore), true);
                                            }
                                            else if (report.virusScore > 5) {
                                                // Risks are counted here but their label is not
                                                // refreshed until the junk clear step.
                                                scanner.riskCount++;
                                                ScannerSettings.getInstance().addVirus(report.packageName, report.virusName, String.valueOf(report.virusScore), true);
                                            }
                                            // Both viruses and risks vibrate for 500 ms; from API
                                            // 26 the VibrationEffect form is used, and older
                                            // devices use the long overload.
                                            if (report.virusScore > 5) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    scanner.vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                                } else {
                                                    scanner.vibrator.vibrate(500);
                                                }
                                            }
                                        }
                                    });
                                }
                                // Update UI
                                scanner.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanner.countText.setText(String.format(Locale.getDefault(), "[%d / %d]", reports.indexOf(report), reports.size()-1));
                                        scanner.appText.setText(report.packageName);
                                        int progress = ProcessorScanner.scale(scanner, reports.indexOf(report), reports.size()-1, 20)+30;
                                        scanner.progressBar.setProgress(progress);
                                        String progressText = String.valueOf(progress) + " %";
                                        SpannableString ss = new SpannableString(progressText);
                                        ss.setSpan(new RelativeSizeSpan(3f), 0, progressText.length()-1, 0);
                                        scanner.numberProgress.setText(ss);
                                        try {
                                            // The icon is looked up by package name on the UI
                                            // thread; a name the package manager cannot find
                                            // clears the icon instead of failing the update.
                                            Drawable icon = scanner.getPackageManager().getApplicationIcon(report.packageName);
                                            scanner.iconApps.setImageDrawable(icon);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            scanner.iconApps.setImageDrawable(null);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Posted even when the scan response failed, so the virus total, bold label
                    // and hidden app icon appear either way.
                    scanner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Update UI
                            ProcessorScanner.updateScanTime(scanner);
                            scanner.countText.setText("Wait... Check Virus!");
                            scanner.appText.setText("");
                            scanner.virusText.setText(String.valueOf(scanner.virusCount));
                            scanner.virusText.setTypeface(scanner.virusText.getTypeface(), Typeface.BOLD);
                            scanner.virusText.setTextSize(18);
                            scanner.virusImg.clearAnimation();
                            // Blinking moves from the virus icon to the risk icon; JunkClearUiTask
                            // later stops the risk icon and blinks the junk icon.
                            scanner.blink(scanner.riskImg);
                            scanner.iconApps.setVisibility(View.GONE);
                        }
                    });
                    try {
                        // The pause lets the totals show before the clean stage; if it is
                        // interrupted, the flag is set again so the checks that follow see it.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // With any package to clean, cleaning is handed to ProcessTask and
                    // ProcessorCallback finishes the scan; otherwise the junk step is shown here
                    // directly. A cancelled scan does neither.
                    if(!scanner.apkPaths.isEmpty() && !scanner.scanThread.isInterrupted()){
                        // If need clear virus
                        ScanClient client = scanner.scanClient;
                        // ProcessTask runs on its own new thread, so this scan thread ends right
                        // after starting it, while ProcessorCallback and JunkCleanThread keep
                        // reading scanner.scanThread for cancels.
                        ProcessorCallback callback = new ProcessorCallback(scanner);
                        new Thread(new ProcessTask(client, callback, scanner.apkPaths)).start();
                    } else if(!scanner.scanThread.isInterrupted()) {
                        // Update UI
                        scanner.progressOffset = 25;
                        // progressOffset is set to 25 before the junk clear task, as
                        // ProcessorCallback.onError does when cleaning fails.
                        scanner.runOnUiThread(new JunkClearUiTask(scanner));
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        // Update UI
                        scanner.clearAppCaches();
                    }
                }
            }
        };
        // start() comes after the assignment above, so the interrupt checks inside run() find
        // scanThread set.
        scanner.scanThread.start();
    }



}
