package app.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.c.b.b.f.a.di2;
import c.c.b.b.f.a.ji2;
import c.c.b.b.f.a.ta;
import c.c.b.b.f.a.ui2;
import c.c.b.b.f.a.z4;
import c.c.b.b.f.a.zh2;

import com.renretix.software.R;
import com.renretix.software.activity.AppMenager;
import com.google.ads.mediation.admob.AdMobAdapter;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.prefs.ScannerSettings;
import app.util.LanguageHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists apps with icon, label and a button row. The first row also shows the tile layout and, when
 * allowed, requests a native ad.
 */
public class VirusAdCallbacks  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by onCreateViewHolder just before each ItemViewHolder is built, then read in its
     * constructor. So the type passed to create decides whether that holder loads an ad.
     */
    public static int viewType=0;
    public List<ApplicationInfo> apps;
    /**
     * Static and weak, so holders reach the latest activity without keeping it alive. Each new
     * adapter replaces it.
     */
    public static WeakReference<AppMenager> managerRef;
    public VirusAdCallbacks(AppMenager virusCallbacks, List<ApplicationInfo> apps) {
        this.apps = apps;
        managerRef = new WeakReference<>(virusCallbacks);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are never shared between rows. Only the
     * holder made for position 0 sees viewType 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate( R.layout.adapter_unstall, parent, false);
        // Must be set before the holder is constructed on the next line, which reads it.
        this.viewType = viewType;
        return new ItemViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder position, final int index) {
        ItemViewHolder holder = (ItemViewHolder)position;
        ApplicationInfo applicationInfo = apps.get(index);

        // Only the first row shows the tile layout.
        holder.tileLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        // Only apps without FLAG_SYSTEM get icon, label and an uninstall click handler. For system
        // apps the button row is hidden.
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
            // An ad is requested only for the first row, and only with a live activity, a network,
            // and a current time past the stored ads timer.
            if (viewType == 0) {
                if(managerRef.get() != null  && AdPolicy.getInstance().isNetworkAvailable(managerRef.get())) {
                    long now = System.currentTimeMillis();
                    long firstClick = ScannerSettings.getInstance().getAdsTimer();
                    if((now>firstClick)) {
                        adsLayout = view.findViewById(R.id.layoutAds);
                        Context context = managerRef.get();
                        String adUnitId = managerRef.get().getResources().getString(R.string.admob_native_advanced);
                        AdUtils.checkNotNull(context, "context cannot be null");
                        // Builds the native ad loader through the ads service and registers the loaded listener
                        zh2 adService = ji2.j.b;
                        ta adapterCreator = new ta();
                        c.c.b.b.a.d_2 adLoader = null;
                        ui2 loaderBuilder = (ui2) new di2(adService, context, adUnitId, adapterCreator).b(context, false);
                        NativeAdLoadedListener listener = new NativeAdLoadedListener(this);
                        try {
                            loaderBuilder.r2(new z4(listener));
                        } catch (RemoteException e) {
                            c.c.b.b.c.q.e_2.z2("Failed to add google native ad listener", e);
                        }
                        try {
                            adLoader = new c.c.b.b.a.d_2(context, loaderBuilder.e2());
                        } catch (RemoteException e) {
                            c.c.b.b.c.q.e_2.t2("Failed to build AdLoader.", e);
                        }
                        c.c.b.b.a.e_2 adRequest;
                        // The stored value is a ConsentStatus name written by the consent
                        // listeners. NON_PERSONALIZED adds the npa=1 extra for the AdMob adapter.
                        if(ScannerSettings.getInstance().getPolicyAdmobEu().equals("NON_PERSONALIZED")) {
                            Bundle bundle = LanguageHelper.createStringBundle("npa","1");
                            c.c.b.b.a.e_2.a_2 requestBuilder = new c.c.b.b.a.e_2.a_2();
                            requestBuilder.a(AdMobAdapter.class, bundle);
                            adRequest = requestBuilder.b();
                        } else {
                            adRequest = new c.c.b.b.a.e_2.a_2()
                                    .b();
                        }
                        adLoader.a(adRequest);
                    }
                }
            }


            // These views are looked up whether or not an ad was requested.
            buttonAll = view.findViewById(R.id.button_all);
            tileLayout = view.findViewById(R.id.mTilePro);
            icon = view.findViewById(R.id.icon_list);
            title = view.findViewById(R.id.title_list);
            passButton = view.findViewById(R.id.pass_list);
        }



    }
}
