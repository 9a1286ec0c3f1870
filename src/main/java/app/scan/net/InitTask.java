package app.scan.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts the client: asks the server's health, then the SDK info, and reports to the client's
 * InitCallback on the main thread.
 */
public class InitTask implements Runnable {

    /**
     * Error code reported when the server does not answer its health check with 200.
     */
    public static final int ERROR_SERVER_UNAVAILABLE = 1;

    public final ScanClient client;

    public InitTask(ScanClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        String url = client.getServerUrl();
        // The requests run on this task's thread; only the callback is posted to the main thread.
        final boolean healthy = client.isServerHealthy(url + ScanClient.PATH_HEALTH);
        if (healthy) {
            // SDK info is asked only after a healthy answer, and its outcome does not change the
            // success reported.
            client.fetchSdkInfo(url + ScanClient.PATH_SDK_INFO);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (healthy) {
                    client.initCallback.onSuccess();
                } else {
                    client.initCallback.onError(ERROR_SERVER_UNAVAILABLE);
                }
            }
        });
    }
}
