// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK 19.x): no ads service is
// reached; initializing only records that the SDK was started.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile Ads initialized for " + context.getPackageName());
    }
}
