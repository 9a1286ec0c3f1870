/*
 * Does the same toggle as the checkbox listener but is attached to the whole row layout, so a tap
 * anywhere on the row flips the app's stored protected flag. It then refreshes the protect button
 * count and re-syncs the row's checkbox.
 */
package app.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.view.View;

import app.host.AppListHost;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.LockApps;

public class LockToggleTextClickListener implements View.OnClickListener {

    public final AppLockAdapter.AppViewHolder holder;

    public final AppLockAdapter adapter;

    public final ApplicationInfo info;

    public LockToggleTextClickListener(AppLockAdapter adapter, ApplicationInfo info, AppLockAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ScannerSettings settings = ScannerSettings.getInstance();
        String packageName = info.packageName;
        boolean locked = !ScannerSettings.getInstance().getFlag(info.packageName);
        // The new value is the inverse of the stored flag, so two taps in a row restore the
        // original state. apply() makes it visible in memory at once and saves it later.
        settings.prefs.edit().putBoolean(packageName, locked).apply();
        AppListHost host = adapter.activity;
        String title = adapter.buildTitle();
        ((LockApps) host).protectButton.setText(title);
        // The checkbox state follows the stored flag read after the write.
        holder.lockCheckBox.setChecked(ScannerSettings.getInstance().getFlag(info.packageName));
    }
}
