/*
 * Lists virus notices that ScannerSettings keeps as a single string of ";;"-separated entries.
 * Each entry has three "||"-separated fields: a package name, a virus name and a time. A row shows
 * the app's icon and label if the package is installed, and otherwise a default shield icon and
 * the raw package name. The delete button removes the entry from storage through
 * RemoveVirusClickListener and hides the row. The activity is held through a WeakReference so the
 * adapter does not keep a closed screen alive.
 */
package app.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.scan.prefs.ScannerSettings;
import app.util.Util;

import com.renretix.software.R;
import com.renretix.software.activity.MessageVirus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class VirusListAdapter extends RecyclerView.Adapter {

    /**
     * Entries are read once, when the adapter is created, so later changes to the stored string
     * are not shown. An empty stored string still splits into one empty entry, which binds as a
     * hidden row.
     */
    public ArrayList<String> entries = new ArrayList<>(Arrays.asList(ScannerSettings.getInstance().getVirusMessage().split(";;")));

    public WeakReference<MessageVirus> activityRef;

    public VirusListAdapter(MessageVirus activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_virus_view, parent, false);
        return new VirusViewHolder(view,null);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final VirusViewHolder viewHolder = (VirusViewHolder) holder;
        String entry = entries.get(position);
        // For example "a||b||c" gives three fields and a visible row. Any other count, or a
        // cleared activity reference, hides the row.
        String[] fields = entry.split("\\|\\|");
        if (activityRef.get() != null && fields.length == 3) {
            ApplicationInfo applicationInfo = null;
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            // The catch sets the default icon and leaves applicationInfo null, which selects the
            // package-name label below.
            try {
                applicationInfo = activityRef.get().getApplicationContext().getPackageManager().getApplicationInfo(fields[0], 0);
                viewHolder.icon.setImageDrawable(applicationInfo.loadIcon(activityRef.get().getApplicationContext().getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                viewHolder.icon.setImageResource(R.drawable.ic_verified_user_black_24dp);
            }
            if (applicationInfo != null) {
                viewHolder.appNameView.setText(Util.newBuilder("App Name: ").append(applicationInfo.loadLabel(activityRef.get().getApplicationContext().getPackageManager())).toString());
            } else {
                viewHolder.appNameView.setText(Util.newBuilder("App Name: ").append(fields[0]).toString());
            }
            viewHolder.virusView.setText(Util.newBuilder("DELETE Virus: ").append(fields[1]).append(" in this app.!!!").toString());
            viewHolder.timeView.setText(Util.newBuilder("Time: ").append(fields[2]).toString());
            // The whole fields array is passed, but the listener removes the record by fields[0]
            // only.
            viewHolder.deleteButton.setOnClickListener(new RemoveVirusClickListener(VirusListAdapter.this, fields, viewHolder));
        } else {
            viewHolder.labelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returning the position gives each row its own view type, so a holder hidden for a malformed
     * entry is never reused for a valid one.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the row's views once per holder. Some IDs come from another library's R class, so
     * notification_virus_view must define views with those IDs.
     */
    public static class VirusViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon, deleteButton;

        public TextView appNameView;

        public TextView virusView;

        public TextView timeView;

        public LinearLayout labelLayout;

        public VirusViewHolder(View v, RemoveVirusClickListener listener) {
            super(v);
            labelLayout = v.findViewById(R.id.labelVirus);
            icon = v.findViewById(com.trustlook.sdk.R.id.icon);
            appNameView = v.findViewById(com.trustlook.sdk.R.id.title);
            virusView = v.findViewById(com.trustlook.sdk.R.id.text);
            timeView = v.findViewById(com.trustlook.sdk.R.id.time);
            deleteButton = v.findViewById(R.id.button_delete);
        }
    }
}
