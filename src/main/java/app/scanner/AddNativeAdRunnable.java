/*
 * Builds part of a result screen by appending views to the given container in call order: a shield
 * icon that spins on its Y axis, then a bold white message. When AdPolicy reports a network and
 * the stored ads timer has passed, it also requests a native ad. A loaded ad is added to the
 * container with a margined back button under it, and a failed load adds the button alone. If the
 * network or timer check fails, nothing after the message is added. run() creates and adds views,
 * so it has to run on the UI thread.
 */
package app.scanner;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.AdPolicy;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.util.Util;

import com.renretix.software.R;
import com.renretix.software.activity.ShowListVirus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AddNativeAdRunnable implements Runnable {

    public final ShowListVirus activity;
    public final LinearLayout container;

    public AddNativeAdRunnable(ShowListVirus activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void run() {
        // The icon is a square a quarter of the root layout's width, e.g. a 1080 px root gives 270
        // x 270. If the root has not been laid out yet, getWidth() is 0 and the icon gets no size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.rootLayout.getWidth() / 4, activity.rootLayout.getWidth() / 4);
        ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setImageResource(R.drawable.ic_verified_user_black_24dp);
        imageView.setLayoutParams(params);
        container.addView(imageView);
        // One turn takes 800 ms. With setRepeatCount(3) the first run is followed by three
        // repeats, so the icon spins four times over 3.2 s and stops at 360°, which looks the same
        // as the start.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.ROTATION_Y, 0.0f, 360f).setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(Animation.RESTART);
        animator.setRepeatCount(3);
        animator.start();
        TextView textView = new TextView(activity.getApplicationContext());
        textView.setText(activity.getResources().getString(R.string.not_have_virus));
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(textView);
        // getAdsTimer() is compared with System.currentTimeMillis(), so it is a millisecond
        // timestamp, and ads are allowed only once that moment has passed.
        if (AdPolicy.getInstance().isNetworkAvailable(activity) && System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
            final String admobId = activity.getResources().getString(R.string.admob_native_advanced);
            AdLoader.Builder builder = new AdLoader.Builder(activity, admobId);
            // The back button is added inside this callback, so it appears only after an ad has
            // loaded, and below it; a failed load adds it alone.
            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                        // Registering each child view lets the ad SDK attach click and impression
                        // tracking to it. Every ID must exist in native_ad_layout, because the
                        // casts and setVisibility calls below assume non-null views.
                        adView.setMediaView(adView.findViewById(R.id.ad_media));
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_icon));
                        adView.setPriceView(adView.findViewById(R.id.ad_price));
                        adView.setStarRatingView(adView.findViewById(R.id.ad_rating));
                        adView.setStoreView(adView.findViewById(R.id.ad_store));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                        // Each optional asset follows the same rule: null hides its view with GONE
                        // so no blank gap is left, otherwise the value is copied into the view.
                        // The headline is set without a check.
                        if (unifiedNativeAd.getBody() == null) {
                            adView.getBodyView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                        }
                        if (unifiedNativeAd.getCallToAction() == null) {
                            adView.getCallToActionView().setVisibility(View.GONE);
                        } else {
                            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        }
                        if (unifiedNativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                        }
                        if (unifiedNativeAd.getPrice() == null) {
                            adView.getPriceView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                        }
                        if (unifiedNativeAd.getStarRating() == null) {
                            adView.getStarRatingView().setVisibility(View.GONE);
                        } else {
                            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                        }
                        if (unifiedNativeAd.getStore() == null) {
                            adView.getStoreView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                        }
                        if (unifiedNativeAd.getAdvertiser() == null) {
                            adView.getAdvertiserView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                        }
                        // setNativeAd is called only after every asset view is filled in, and
                        // binds the ad object to this view before it joins the container.
                        adView.setNativeAd(unifiedNativeAd);
                        container.addView(adView);
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The side margins are one fifteenth of ScanDimens.width, e.g. 1080 gives
                        // 72 px on each side. The top margin is a fixed 50 px.
                        int margin = (ScanDimens.width / 15);
                        buttonParams.setMargins(margin, 50, margin, 0);
                        container.addView(ShowListVirus.createBackButton(activity), buttonParams);
                    });
            // onAdLoaded only logs. All view work for a loaded ad happens in the
            // forUnifiedNativeAd callback above.
            final AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("TEST_SHOW", "LOAD ADS : onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Without an ad the back button still closes the screen.
                    Log.d("TEST_SHOW", "LOAD ADS : FALSE");
                    // On this path the button uses the container's default layout parameters,
                    // without the margins used in the loaded-ad path.
                    container.addView(ShowListVirus.createBackButton(activity));
                }
            }).build();
            // The stored consent string picks the request type. NON_PERSONALIZED adds the npa=1
            // network extra for the AdMob adapter, which asks for non-personalized ads; any other
            // value sends a plain request. getConsentStatus() must not return null here, since
            // equals is called on it.
            if (ScannerSettings.getInstance().getConsentStatus().equals("NON_PERSONALIZED")) {
                Bundle extra = Util.createStringBundle("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extra).build());
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
