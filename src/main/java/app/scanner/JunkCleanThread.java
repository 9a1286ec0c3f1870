/*
 * Walks the reports returned for the APK paths on a worker thread. For each report it posts a UI
 * update that counts viruses and risks, records them in ScannerSettings, vibrates for a hit and
 * moves the progress bar. Work stops being posted once the scanner's scanThread is interrupted.
 * After the last report it shows the junk clear state, waits a second and calls clearAppCaches.
 */
package app.scanner;

import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import app.scan.model.ScanReport;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.ProcessorScanner;

import java.util.List;
import java.util.Locale;

public class JunkCleanThread extends Thread {
    /**
     * Holds the ProcessorScanner whose views, counters, vibrator and scanThread flag every step
     * here uses.
     */
    public final ProcessorCallback callback;
    public final List<ScanReport> items;
    public JunkCleanThread(ProcessorCallback callback, List<ScanReport> items) {
        this.callback = callback;
        this.items = items;
    }
    @Override
    public void run() {
        for (final ScanReport report: items){
            // Cancellation is read from scanner.scanThread, not from this thread; after a cancel
            // the loop still runs through the remaining items but does nothing for them.
            if(!callback.scanner.scanThread.isInterrupted()) {
                // Update UI
                callback.scanner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Benign reports skip only the tally and vibration; they still update the
                        // counter text and progress below.
                        if (!report.virusName.equals("Android.Benign")) {
                            // Update counter virus
                            if (report.virusScore > 7) {
                                // Scores over 7 count as a virus and scores over 5 up to 7 as a
                                // risk; both are stored with the APK path and false, where
                                // ScanCallback passes a package name and true.
                                callback.scanner.virusText.setText(String.valueOf(++callback.scanner.virusCount));
                                ScannerSettings.getInstance().addVirus(report.apkPath, report.virusName, String.valueOf(report.virusScore), false);
                            }
                            else if (report.virusScore > 5) {
                                callback.scanner.riskText.setText(String.valueOf(++callback.scanner.riskCount));
                                ScannerSettings.getInstance().addVirus(report.apkPath, report.virusName, String.valueOf(report.virusScore), false);
                            }
                            if (report.virusScore > 5) {
                                // Virus found - vibrate device
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    callback.scanner.vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    callback.scanner.vibrator.vibrate(500);
                                }
                            }
                        }

                        // Update UI
                        callback.scanner.countText.setText(String.format(Locale.getDefault(), "[%d / %d]", items.indexOf(report), items.size()-1));
                        // This stage adds 50 to ProcessorScanner.scale with 25. ScanCallback's
                        // stages use scale with 30, then 30 plus scale with 20.
                        int progress = 50+ProcessorScanner.scale(callback.scanner, items.indexOf(report),items.size()-1,25);
                        callback.scanner.progressBar.setProgress(progress);
                        String progressText = String.valueOf(progress) + " %";
                        SpannableString ss = new SpannableString(progressText);
                        // The span stops one character short, so the number is drawn three times
                        // larger than the trailing %.
                        ss.setSpan(new RelativeSizeSpan(3f), 0, progressText.length()-1, 0);
                        callback.scanner.numberProgress.setText(ss);
                        callback.scanner.appText.setText(report.apkPath);
                    }
                });
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Also reached with an empty items list, which goes straight to the junk clear state.
        if(!callback.scanner.scanThread.isInterrupted()) {
            // Update UI
            callback.scanner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same updates as JunkClearUiTask: the risk total is shown in bold, the
                    // risk icon is stopped and the junk icon starts blinking.
                    callback.scanner.countText.setText("[Junk Clear]");
                    callback.scanner.riskText.setText(String.valueOf(callback.scanner.riskCount));
                    callback.scanner.riskText.setTypeface(callback.scanner.virusText.getTypeface(), Typeface.BOLD);
                    callback.scanner.riskText.setTextSize(18);
                    callback.scanner.riskImg.clearAnimation();
                    callback.scanner.blink(callback.scanner.junkImg);
                    callback.scanner.appText.setText("");
                }
            });
            try {
                // The one-second pause lets the junk clear state show before clearAppCaches runs;
                // clearAppCaches is then called from this worker thread, not through
                // runOnUiThread.
                sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            callback.scanner.clearAppCaches();
        }
    }
}
