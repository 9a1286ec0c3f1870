// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK 19.x): holds the network
// extras of a request. No request leaves the device: a load is answered here, from the unit id and
// the device's connection, and logged under the tag "Ads" with its extras.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    static final int ERROR_CODE_INVALID_REQUEST = 1;
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        this.networkExtras = new HashMap<>(builder.networkExtras);
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /**
     * Returns -1 when the load succeeds, otherwise its error code: an empty unit id is an invalid
     * request, no connected network a network error.
     */
    int answer(Context context, String adUnitId) {
        StringBuilder extras = new StringBuilder();
        for (Map.Entry<Class<?>, Bundle> entry : networkExtras.entrySet()) {
            for (String key : entry.getValue().keySet()) {
                extras.append(' ').append(entry.getKey().getSimpleName()).append(':').append(key)
                        .append('=').append(entry.getValue().get(key));
            }
        }
        Log.i("Ads", "Ad request for " + adUnitId + ", extras:" + extras);
        if (adUnitId == null || adUnitId.isEmpty()) {
            return ERROR_CODE_INVALID_REQUEST;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Any connected network succeeds here; the SDK can still fail, for example with no fill.
        return info != null && info.isConnected() ? -1 : ERROR_CODE_NETWORK_ERROR;
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
