/*
 * Drives a RecyclerView of installed apps that the user can mark as protected. Each visible row
 * shows an icon, a label and a checkbox. The checkbox state is a boolean that ScannerSettings
 * stores under the package name. The checkbox and the whole row layout each get a listener that
 * flips that flag, refreshes the count on the host's protect button and re-syncs the checkbox. The
 * host must be a LockApps, since the constructor and both listeners cast to it.
 */
package app.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.host.AppListHost;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.R;
import com.renretix.software.activity.LockApps;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLockAdapter extends RecyclerView.Adapter {

    public List<ApplicationInfo> apps;

    public List<String> excludedPackages;

    public AppListHost activity;

    public AppLockAdapter(AppListHost activity, List<ApplicationInfo> apps) {
        this.apps = apps;
        // System packages in this list still get a visible row. Any other system package has its
        // row content hidden in onBindViewHolder.
        this.excludedPackages = Arrays.asList("com.google.android.youtube", "com.android.chrome", "com.google.android.gm", "com.android.bluetooth",
            "com.android.providers.downloads", "com.android.contacts", "com.google.android.apps.photos", "com.android.camera2",
            "com.google.android.apps.maps", "com.android.settings", "com.google.android.dialer", "com.google.android.calendar");
        this.activity = activity;
        // The title is set at construction, so protectButton must already exist when the adapter
        // is built.
        String title = buildTitle();
        ((LockApps) activity).protectButton.setText(title);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view, parent, false);
        return new AppViewHolder(view,null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        ApplicationInfo info = apps.get(position);
        // Only position 0 shows the header tile.
        if (position == 0){
            viewHolder.tileLayout.setVisibility(View.VISIBLE);
        } else{
            viewHolder.tileLayout.setVisibility(View.GONE);
        }
        // The row is hidden for a system app not in excludedPackages. The early return skips icon,
        // label and listener binding, but the row still counts in getItemCount.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !excludedPackages.contains(info.packageName)) {
            viewHolder.allButtonLayout.setVisibility(View.GONE);
            return;
        }
        viewHolder.iconView.setImageDrawable(info.loadIcon(viewHolder.iconView.getContext().getPackageManager()));
        viewHolder.titleView.setText(info.loadLabel(viewHolder.titleView.getContext().getPackageManager()));
        viewHolder.lockCheckBox.setChecked(ScannerSettings.getInstance().getFlag(info.packageName));
        viewHolder.lockCheckBox.setOnClickListener(new LockToggleClickListener(AppLockAdapter.this, info, viewHolder));
        viewHolder.allButtonLayout.setOnClickListener(new LockToggleTextClickListener(AppLockAdapter.this, info, viewHolder));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused at the
     * same position and a GONE set on a hidden row never carries over to another app.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Counts apps whose stored flag is true, hidden system rows included, and formats the count
     * with the default locale, e.g. three locked apps give "Protection Apps (3)". It makes one
     * settings lookup per app on every call.
     */
    public final String buildTitle() {
        int count = 0;
        for (ApplicationInfo info : apps) {
            if (ScannerSettings.getInstance().getFlag(info.packageName)) {
                count++;
            }
        }
        return String.format(Locale.getDefault(), "%s (%d)", "Protection Apps", count);
    }

    /**
     * Looks up the row's child views from adapter_view once, so binding does not repeat
     * findViewById.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout tileLayout;

        public ImageView iconView;
        public TextView titleView;
        public CheckBox lockCheckBox;
        public LinearLayout allButtonLayout;

        public AppViewHolder(View v, LockToggleClickListener listener) {
            super(v);
            this.allButtonLayout = v.findViewById(R.id.button_all);
            this.tileLayout = v.findViewById(R.id.mTilePro);
            this.iconView = v.findViewById(R.id.icon_list);
            this.titleView = v.findViewById(R.id.title_list);
            this.lockCheckBox = v.findViewById(R.id.pass_list);
        }
    }
}
