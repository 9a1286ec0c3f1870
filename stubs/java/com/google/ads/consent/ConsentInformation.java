// Stand-in for com.google.ads.consent.ConsentInformation (Google Mobile Ads Consent SDK): no consent
// server is asked. The status is kept in the SDK's own shared preferences ("mobileads_consent",
// key "consent_status"), UNKNOWN until set, and an info update answers the status kept.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    /** Every instance reads and writes the same preferences, so each call may make a new one. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Never calls onFailedToUpdateConsentInfo and ignores publisherIds, unlike the SDK, which asks
     * its server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus consentStatus = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(consentStatus));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString("consent_status", consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }
}
