/*
 * Starts the system uninstall flow for one app from the activity held in
 * VirusAdCallbacks.managerRef. If that reference has been cleared, the click does nothing. The
 * uninstaller returns its result to that activity under request code 999.
 */
package app.ui.adapter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;

public class UninstallAppClickListener implements View.OnClickListener {

    public final ApplicationInfo info;

    public UninstallAppClickListener(VirusAdCallbacks virusAdCallbacks, ApplicationInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if(VirusAdCallbacks.managerRef.get()!=null) {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", info.packageName, null));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            VirusAdCallbacks.managerRef.get().startActivityForResult(intent, 999);
        }
    }
}
