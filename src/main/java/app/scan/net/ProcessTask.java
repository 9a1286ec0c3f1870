package app.scan.net;

import app.scan.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans APK files found on storage (install = true) in one request and reports the result to the
 * ProcessCallback. A file that is not a readable package is named by its path.
 */
public class ProcessTask implements Runnable {

    public final ScanClient client;
    public final ProcessCallback callback;
    public final List<String> apkPaths;

    public ProcessTask(ScanClient client, ProcessCallback callback, List<String> apkPaths) {
        this.client = client;
        this.callback = callback;
        this.apkPaths = apkPaths;
    }

    @Override
    public void run() {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (String path : apkPaths) {
            // The path is given as both arguments, so a file that is not a readable package still
            // gets an entry named by its path.
            appInfos.add(client.getAppInfo(path, path, true));
        }
        // All files go in one request; an empty path list still sends a scan.
        ScanResponse response = client.scan(appInfos, true);
        if (response.success) {
            callback.onSuccess(response.reports);
        } else {
            callback.onError(response.statusCode);
        }
    }
}
