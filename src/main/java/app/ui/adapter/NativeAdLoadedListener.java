/*
 * Fills a native ad into a list row when the ad SDK delivers it. It inflates native_ad_layout with
 * the layout inflater of the activity held in VirusAdCallbacks.managerRef, registers each asset
 * view and copies the ad's fields into them. The finished view is appended to the row's adsLayout.
 * Optional assets the ad lacks are hidden. Each delivered ad adds one more child, so several ads
 * for one holder stack in adsLayout.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renretix.software.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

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
        // The layout is inflated without a parent, so its root's XML layout attributes are not
        // applied, and addView later gives it adsLayout's default parameters.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) VirusAdCallbacks.managerRef.get().getLayoutInflater().inflate(R.layout.native_ad_layout, null);
        // The SDK uses these registrations for click and impression tracking. The casts below
        // assume each ID exists with the expected type: TextView, Button, ImageView or RatingBar.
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
        // A null asset means the ad did not supply it, and GONE removes its view from layout so no
        // blank space remains. Only the headline is set without a check.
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
        // getStarRating() returns a Double, so a rating of 4.5 becomes 4.5f for the RatingBar.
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
        // The ad is bound only after every asset view is filled, and the view is then added as the
        // last child of adsLayout.
        adView.setNativeAd(unifiedNativeAd);
        holder.adsLayout.addView(adView);
    }
}
