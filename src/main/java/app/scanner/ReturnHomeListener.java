/*
 * On click, starts MainMenuHome with SHOW_ADS set to true and finishes the current activity,
 * removing it from the back stack.
 */
package app.scanner;

import android.content.Intent;
import android.view.View;

import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.activity.ShowListVirus;

public class ReturnHomeListener implements View.OnClickListener {

    public final ShowListVirus activity;

    public ReturnHomeListener(ShowListVirus activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainMenuHome.class).putExtra("SHOW_ADS", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
