package app.scan.net;

import app.scan.model.ScanReport;

import java.util.List;

/**
 * Receives the outcome of ProcessTask on its thread: the reports of the scanned APK files, or the
 * status code of a failed scan.
 */
public abstract class ProcessCallback {

    /**
     * Runs on the task's thread, so screen updates must be posted to the main thread.
     */
    public abstract void onSuccess(List<ScanReport> reports);

    public abstract void onError(int statusCode);
}
