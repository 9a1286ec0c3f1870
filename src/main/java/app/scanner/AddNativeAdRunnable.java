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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills the container for the no-virus case: a spinning icon, a message and, when allowed, a
 * native ad followed by the back button.
 */
public class AddNativeAdRunnable implements Runnable {

    public final ShowListVirus activity;
    public final LinearLayout container;

    public AddNativeAdRunnable(ShowListVirus activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void run() {
        // The icon is a square a quarter of the root width, so on a 1080 px root it is 270 by 270;
        // a root not yet laid out gives 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.rootLayout.getWidth() / 4, activity.rootLayout.getWidth() / 4);
        ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setImageResource(R.drawable.ic_verified_user_black_24dp);
        imageView.setLayoutParams(params);
        container.addView(imageView);
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.ROTATION_Y, 0.0f, 360f).setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(Animation.RESTART);
        // Repeat count 3 means four turns in all, about 3.2 seconds at 800 ms each.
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
        // Ads load only when the policy allows it and the stored ad timer has passed.
        if (AdPolicy.getInstance().isNetworkAvailable(activity) && System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
            final String admobId = activity.getResources().getString(R.string.admob_native_advanced);
            AdLoader.Builder builder = new AdLoader.Builder(activity, admobId);
            // The back button is added inside this callback, so it appears only after an ad has
            // loaded, and below it; a failed load adds it alone.
            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        UnifiedNativeAdView adViewGoogle = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                        adViewGoogle.setMediaView((MediaView) adViewGoogle.findViewById(R.id.ad_media));
                        adViewGoogle.setHeadlineView(adViewGoogle.findViewById(R.id.ad_headline));
                        adViewGoogle.setBodyView(adViewGoogle.findViewById(R.id.ad_body));
                        adViewGoogle.setCallToActionView(adViewGoogle.findViewById(R.id.ad_call_to_action));
                        adViewGoogle.setIconView(adViewGoogle.findViewById(R.id.ad_icon));
                        adViewGoogle.setPriceView(adViewGoogle.findViewById(R.id.ad_price));
                        adViewGoogle.setStarRatingView(adViewGoogle.findViewById(R.id.ad_rating));
                        adViewGoogle.setStoreView(adViewGoogle.findViewById(R.id.ad_store));
                        adViewGoogle.setAdvertiserView(adViewGoogle.findViewById(R.id.ad_advertiser));
                        ((TextView) adViewGoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                        // Each optional asset the ad lacks is hidden instead of left showing empty
                        // layout.
                        if (unifiedNativeAd.getBody() == null) {
                            adViewGoogle.getBodyView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adViewGoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                        }
                        if (unifiedNativeAd.getCallToAction() == null) {
                            adViewGoogle.getCallToActionView().setVisibility(View.GONE);
                        } else {
                            ((Button) adViewGoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        }
                        if (unifiedNativeAd.getIcon() == null) {
                            adViewGoogle.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adViewGoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                        }
                        if (unifiedNativeAd.getPrice() == null) {
                            adViewGoogle.getPriceView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adViewGoogle.getPriceView()).setText(unifiedNativeAd.getPrice());
                        }
                        if (unifiedNativeAd.getStarRating() == null) {
                            adViewGoogle.getStarRatingView().setVisibility(View.GONE);
                        } else {
                            ((RatingBar) adViewGoogle.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                        }
                        if (unifiedNativeAd.getStore() == null) {
                            adViewGoogle.getStoreView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adViewGoogle.getStoreView()).setText(unifiedNativeAd.getStore());
                        }
                        if (unifiedNativeAd.getAdvertiser() == null) {
                            adViewGoogle.getAdvertiserView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adViewGoogle.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                        }
                        // The ad is bound only after all asset views are registered and filled.
                        adViewGoogle.setNativeAd(unifiedNativeAd);
                        container.addView(adViewGoogle);
                        LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Side margins are a fifteenth of the screen width, for example 72 px on a
                        // 1080 px screen, with a fixed 50 px top margin.
                        int margin1 = (ScanDimens.width / 15);
                        paramsListView.setMargins(margin1, 50, margin1, 0);
                        container.addView(ShowListVirus.createBackButton(activity), paramsListView);
                    });
            final AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("TEST_SHOW", "LOAD ADS : onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Without an ad the back button still closes the screen.
                    Log.d("TEST_SHOW", "LOAD ADS : FALSE");
                    container.addView(ShowListVirus.createBackButton(activity));
                }
            }).build();
            // Under the non-personalized policy the request carries npa=1 as an AdMob network
            // extra.
            if (ScannerSettings.getInstance().getPolicyAdmobEu().equals("NON_PERSONALIZED")) {
                Bundle extra = Util.createStringBundle("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extra).build());
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
