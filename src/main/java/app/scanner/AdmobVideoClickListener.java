/*
 * On a click, opens the AdmobVdo screen from the given MainMenuHome activity, then finishes that
 * activity so going back does not return to it.
 */
package app.scanner;

import android.content.Intent;
import android.view.View;

import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.admob.AdmobVdo;

public class AdmobVideoClickListener implements View.OnClickListener {
    public final MainMenuHome activity;
    public AdmobVideoClickListener(MainMenuHome activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AdmobVdo.class));
        activity.finish();
    }
}
