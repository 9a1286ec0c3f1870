/*
 * Handles a checkbox click in the app lock list. It reads the app's stored protected flag, writes
 * the opposite under the package name, rebuilds the count on the LockApps protect button and then
 * sets the checkbox from the stored value.
 */
package app.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.view.View;

import app.host.AppListHost;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.LockApps;

public class LockToggleClickListener implements View.OnClickListener {

    public final AppLockAdapter adapter;

    public final AppLockAdapter.AppViewHolder holder;

    public final ApplicationInfo info;

    public LockToggleClickListener(AppLockAdapter adapter, ApplicationInfo info, AppLockAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ScannerSettings settings = ScannerSettings.getInstance();
        String packageName = info.packageName;
        boolean locked = !ScannerSettings.getInstance().getFlag(info.packageName);
        // apply() updates the in-memory SharedPreferences at once and writes to disk
        // asynchronously.
        settings.prefs.edit().putBoolean(packageName, locked).apply();
        AppListHost host = adapter.activity;
        String title = adapter.buildTitle();
        ((LockApps) host).protectButton.setText(title);
        // The checkbox is set from the stored flag rather than from locked, so it shows what
        // ScannerSettings reports after the write.
        holder.lockCheckBox.setChecked(ScannerSettings.getInstance().getFlag(info.packageName));
    }
}
