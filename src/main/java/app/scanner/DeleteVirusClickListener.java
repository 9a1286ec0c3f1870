/*
 * On click, walks the stored virus list and acts on every entry that splits on "||" into exactly
 * four fields. Field 0 is a package name or file path, and field 2 picks the action: "app" starts
 * a system uninstall, and anything else is deleted as a file and, on success, removed from the
 * list.
 */
package app.scanner;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.ShowListVirus;

import java.io.File;

public class DeleteVirusClickListener implements View.OnClickListener {

    public final ShowListVirus activity;

    public DeleteVirusClickListener(ShowListVirus activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        for (String entry : ScannerSettings.getInstance().getVirusList()) {
            if (entry.split("\\|\\|").length == 4) {
                String packageName = entry.split("\\|\\|")[0];
                if (entry.split("\\|\\|")[2].equals("app")) {
                    // App entries are not removed from the list here. One uninstall activity is
                    // started per app entry, and each reports back under request code 999.
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", packageName, null));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    activity.startActivityForResult(intent, 999);
                } else {
                    //It is potentially a File
                    File file = new File(packageName);
                    if (file.exists() && file.isFile() && file.delete()) {
                        Log.v("DELETE:", file.getAbsolutePath());
                        ScannerSettings.getInstance().removeVirus(packageName);
                    }
                }
            }
        }
    }
}
