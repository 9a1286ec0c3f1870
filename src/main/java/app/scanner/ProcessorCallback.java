package app.scanner;

import android.util.Log;

import app.scan.model.ScanReport;
import app.scan.net.ProcessCallback;

import com.renretix.software.activity.ProcessorScanner;

import java.util.List;

/**
 * Keeps the scanner so the cleaning results can update its UI.
 */
public class ProcessorCallback extends ProcessCallback {
    public final ProcessorScanner scanner;
    public ProcessorCallback(ProcessorScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onSuccess(List<ScanReport> reports) {
        new JunkCleanThread(this, reports).start();
    }

    @Override
    public void onError(int statusCode) {
        // The APK files could not be scanned: the junk step is shown as done and the scan finishes.
        Log.d("TL", "process onError, " + statusCode);
        if (!scanner.scanThread.isInterrupted()) {
            scanner.progressOffset = 25;
            scanner.runOnUiThread(new JunkClearUiTask(scanner));
            scanner.clearAppCaches();
        }
    }
}
