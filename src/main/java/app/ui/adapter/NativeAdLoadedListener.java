package app.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renretix.software.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills a native ad view for an ad row and adds it to that row's container.
 */
public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final VirusAdCallbacks.ItemViewHolder holder;

    public NativeAdLoadedListener(VirusAdCallbacks.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // An ad that arrives after the activity is gone is dropped.
        if (VirusAdCallbacks.managerRef.get() == null)
            return;
        UnifiedNativeAdView adViewGoogle = (UnifiedNativeAdView) VirusAdCallbacks.managerRef.get().getLayoutInflater().inflate(R.layout.native_ad_layout, null);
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
        // Assets the ad lacks are hidden so no empty fields remain.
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
        // Binding comes last, after every asset view is registered.
        adViewGoogle.setNativeAd(unifiedNativeAd);
        // Each loaded ad adds one more view to the holder's container.
        holder.adsLayout.addView(adViewGoogle);
    }
}
