/*
 * On click, opens MainMenuHome with the SHOW_ADS extra set to true, then finishes the current
 * activity so Back does not return to it.
 */
package app.scanner;

import android.content.Intent;
import android.view.View;

import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.activity.ShowListVirus;

public class ReturnHomeAdsListener implements View.OnClickListener {

    public final ShowListVirus activity;

    public ReturnHomeAdsListener(ShowListVirus activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainMenuHome.class).putExtra("SHOW_ADS", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
