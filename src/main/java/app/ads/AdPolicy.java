/*
 * Decides whether ad requests are worth making by reporting whether the device has a usable
 * network, through a lazily created shared instance. Callers get it from getInstance and pass any
 * Context. The check asks the system connectivity service and uses whichever API the running
 * Android version supports.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class AdPolicy{

    public static AdPolicy instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdPolicy getInstance() {
        if (instance == null) {
            instance = new AdPolicy();
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;
        if (connectivityManager != null) {
            // Check for network capabilities
            // Requires Android 6 (API level 23)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // Only the transport type is checked: cellular, Wi-Fi, Ethernet or VPN counts
                    // as available. When there is no active network the capabilities are null and
                    // the result stays false.
                    networkAvailable = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            } else {
                // Check for network availability
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                networkAvailable = networkInfo != null && networkInfo.isConnected();
            }
        }
        return networkAvailable;
    }

}
