package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.renretix.software.R;

/**
 * Starts the ads SDK, keeps the one interstitial ad of the app and sizes the banners.
 */
public class AdUtils {

    /**
     * Made by initialize; loaded by prepare and shown once by showAds, then prepared again.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Must run before the interstitial is used. Calling it again replaces the ad object, so any ad
     * already loaded is dropped.
     */
    public static void initialize(Application application) {
        MobileAds.initialize(application);
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId(application.getResources().getString(R.string.admob_interstitial));
    }

    /**
     * Loads the interstitial unless it is loaded or loading already.
     */
    public static void prepare(Context context) {
        if (interstitialAd == null) {
            // Covers a call that comes before initialize. An app context's getApplicationContext
            // is its Application, so the cast holds.
            initialize((Application) context.getApplicationContext());
        }
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the interstitial only if it has loaded; otherwise nothing happens.
     */
    public static void showAds(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The anchored adaptive banner size for the full width of the screen, in dp.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        // Pixels over density gives dp, and the cast drops the fraction. For example, 1080 px at
        // density 2.625 gives 411 dp.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
