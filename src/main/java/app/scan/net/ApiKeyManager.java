package app.scan.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.scan.model.ApiKey;

/**
 * Reads the scan server's API key from the manifest's meta-data "com.trustlook.ApiKey" once and
 * holds it in an ApiKey.
 */
public class ApiKeyManager {

    public static final String META_DATA_KEY = "com.trustlook.ApiKey";

    public static ApiKey apiKey;

    /**
     * @return the key, or null when the manifest declares none
     */
    public static String getApiKey(Context context) {
        // The ApiKey is built once, even when the meta-data has no key, so later calls skip the
        // package manager.
        if (apiKey == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                apiKey = new ApiKey(info.metaData != null ? info.metaData.getString(META_DATA_KEY) : null);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TL", "API key not found");
                // Nothing is cached on this path, so the next call looks the key up again.
                return null;
            }
        }
        return apiKey.apiKey;
    }
}
