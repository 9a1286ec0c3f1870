/*
 * On click, removes the stored virus record keyed by paths[0] and hides the row's label layout.
 * The adapter's entries list is left as it is, so the row keeps its slot, hidden.
 */
package app.ui.adapter;

import android.view.View;

import app.scan.prefs.ScannerSettings;

public class RemoveVirusClickListener implements View.OnClickListener {

    public final VirusListAdapter.VirusViewHolder holder;

    public final String[] paths;

    public RemoveVirusClickListener(VirusListAdapter adapter, String[] paths, VirusListAdapter.VirusViewHolder holder) {
        this.paths = paths;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        //Remove VirusView
        ScannerSettings.getInstance().removeVirus(paths[0]);
        holder.labelLayout.setVisibility(View.GONE);
    }
}
