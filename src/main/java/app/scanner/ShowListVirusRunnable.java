/*
 * Wraps the static ShowListVirus.showVirusList call in a Runnable, passing the held activity, so
 * it can be posted to a Handler or to runOnUiThread.
 */
package app.scanner;

import com.renretix.software.activity.ShowListVirus;

public class ShowListVirusRunnable implements Runnable {

    public final ShowListVirus activity;

    public ShowListVirusRunnable(ShowListVirus activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ShowListVirus.showVirusList(activity);
    }
}
