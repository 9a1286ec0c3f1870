/*
 * On click, deletes the file at paths[0], removes that path from the stored virus list, shows a
 * toast with the path and recreates the activity so its list is rebuilt.
 */
package app.scanner;

import android.view.View;
import android.widget.Toast;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.ShowListVirus;

import java.io.File;

public class DeleteFileClickListener implements View.OnClickListener {

    public final String[] paths;

    public final ShowListVirus activity;

    public DeleteFileClickListener(ShowListVirus activity, String[] paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public void onClick(View v) {

        // Only paths[0] is used. Because of short-circuit evaluation, delete() runs only for an
        // existing regular file, and if any check fails nothing else happens, not even a toast.
        File file = new File(paths[0]);
        if (file.exists() && file.isFile() && file.delete()) {
            ScannerSettings.getInstance().removeVirus(paths[0]);
            String msg = "DELETE : " + (paths[0]);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            activity.recreate();
        }
    }
}
