// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK 19.x): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The anchored adaptive banner for a width in dp: the height keeps the 320x50 banner's ratio,
     * at least 50 dp and at most 90 dp or 15 % of the screen height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxHeight = Math.min(90, Math.round(metrics.heightPixels / metrics.density * 0.15f));
        int height = Math.max(50, Math.min(maxHeight, Math.round(width * 50f / 320f)));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
