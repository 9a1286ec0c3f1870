/*
 * On click, asks the system to uninstall the package in packageNames[0], and any further elements
 * are ignored. EXTRA_RETURN_RESULT makes the uninstaller send its outcome to the activity's
 * onActivityResult under request code 999.
 */
package app.scanner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renretix.software.activity.ShowListVirus;

public class UninstallClickListener implements View.OnClickListener {

    public final String[] packageNames;
    public final ShowListVirus activity;

    public UninstallClickListener(ShowListVirus activity, String[] packageNames) {
        this.activity = activity;
        this.packageNames = packageNames;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", packageNames[0], null));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, 999);
    }
}
