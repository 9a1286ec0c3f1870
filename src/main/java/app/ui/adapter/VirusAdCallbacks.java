/*
 * Lists installed applications in a RecyclerView, with an uninstall button for each non-system app
 * and a native ad slot on the top row. Each position is reported as its own view type.
 * onCreateViewHolder copies that type into a static field just before it constructs the holder,
 * and the holder constructor reads the field, so only the holder made for position 0 tries to load
 * an ad. The activity is kept through a static weak reference, which the holder also uses for the
 * network check, the ad unit and the loader context.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renretix.software.R;
import com.renretix.software.activity.AppMenager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import app.ads.AdPolicy;
import app.scan.prefs.ScannerSettings;
import app.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public class VirusAdCallbacks  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Written by onCreateViewHolder and read by the ItemViewHolder constructor, so it must be set
     * before each holder is created.
     */
    public static int viewType=0;
    public List<ApplicationInfo> apps;
    public static WeakReference<AppMenager> managerRef;
    public VirusAdCallbacks(AppMenager activity, List<ApplicationInfo> apps) {
        this.apps = apps;
        managerRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is only reused for
        // the same position and type 0 means the first row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate( R.layout.adapter_unstall, parent, false);
        this.viewType = viewType;
        return new ItemViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        ApplicationInfo applicationInfo = apps.get(position);

        holder.tileLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Apps without FLAG_SYSTEM get their icon, label and an uninstall listener; system apps
        // get none of these and have their button group hidden.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ) {
            holder.icon.setImageDrawable(applicationInfo.loadIcon(holder.icon.getContext().getPackageManager()));
            holder.title.setText(applicationInfo.loadLabel(holder.title.getContext().getPackageManager()));
            holder.passButton.setOnClickListener(new UninstallAppClickListener(this, applicationInfo));
        } else {
            holder.buttonAll.setVisibility(View.GONE);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {


        public ImageView icon;
        public TextView title;
        public LinearLayout buttonAll;
        public LinearLayout adsLayout;
        public LinearLayout tileLayout;
        public ImageView passButton;

        public ItemViewHolder(View view, UninstallAppClickListener callbacks) {
            super(view);
            if (viewType == 0) {
                // An ad is requested only while the activity is still alive, a network is
                // available and the current time is past the stored ads timer.
                if(managerRef.get() != null  && AdPolicy.getInstance().isNetworkAvailable(managerRef.get())) {
                    long now = System.currentTimeMillis();
                    long adsTimer = ScannerSettings.getInstance().getAdsTimer();
                    if((now>adsTimer)) {
                        adsLayout = view.findViewById(R.id.layoutAds);
                        Context context = managerRef.get();
                        String adUnitId = managerRef.get().getResources().getString(R.string.admob_native_advanced);
                        // Builds the native ad loader and registers the loaded listener
                        NativeAdLoadedListener listener = new NativeAdLoadedListener(this);
                        AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forUnifiedNativeAd(listener).build();
                        AdRequest adRequest;
                        // When the stored consent status equals the name of
                        // ConsentStatus.NON_PERSONALIZED, the request carries an npa=1 extras
                        // bundle for the AdMob adapter; any other status sends a plain request.
                        if(ScannerSettings.getInstance().getConsentStatus().equals("NON_PERSONALIZED")) {
                            Bundle bundle = Util.createStringBundle("npa","1");
                            AdRequest.Builder requestBuilder = new AdRequest.Builder();
                            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                            adRequest = requestBuilder.build();
                        } else {
                            adRequest = new AdRequest.Builder()
                                    .build();
                        }
                        adLoader.loadAd(adRequest);
                    }
                }
            }


            // These lookups run for every holder, whether or not an ad was requested.
            buttonAll = view.findViewById(R.id.button_all);
            tileLayout = view.findViewById(R.id.mTilePro);
            icon = view.findViewById(R.id.icon_list);
            title = view.findViewById(R.id.title_list);
            passButton = view.findViewById(R.id.pass_list);
        }



    }
}
