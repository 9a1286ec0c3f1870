/*
 * Drives the app like a user inside Robolectric with native graphics, so screens render to real
 * bitmaps. run starts the scan server, opens the launch activity and uses follow to walk through
 * every activity it started. For each tap it locates a view with find, clicks it, runs the main
 * looper and follows any new screens. save numbers each picture with the static shots counter, so
 * files stay in order across the run. A tap that opens no screen saves the current screen again.
 */
package com.renretix.software;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the manifest joins it (the Application, then the launcher activity) against the
 * stand-in scan server, follows the taps given in the system property "taps" (comma-separated: a
 * view's id name or a visible text such as a drawer item's title), and for every screen reached saves
 * target/screens/NN-Screen.png and prints the screen's visible texts. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        // Stopped in the finally block, so a failing tap still releases the server.
        scanserver.ScanServer server = TestSupport.startScanServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = start(launch);
            save(screen);
            screen = follow(screen);
            String taps = System.getProperty("taps", "").trim();
            // An unset or blank property means no taps; each comma-separated name is trimmed.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                View target = find(screen, tap.trim());
                if (target == null) {
                    // An unknown tap stops the run and names the screen that lacked the view.
                    throw new IllegalArgumentException("no view '" + tap + "' on " + screen.getClass().getSimpleName());
                }
                System.out.println("tap: " + tap);
                target.performClick();
                // Lets posted work run, so any activity the click starts is queued before follow
                // checks.
                shadowOf(Looper.getMainLooper()).idle();
                Activity before = screen;
                screen = follow(screen);
                // No new screen appeared, so the current one is saved again to capture what the
                // tap changed on it.
                if (screen == before) {
                    save(screen);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Opens, in order, every screen that the last one started, and saves each. */
    static Activity follow(Activity screen) throws Exception {
        Intent next;
        // Reads from the application's shadow, so starts from any activity are seen; the loop ends
        // when the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped because no class can
            // be loaded for them.
            if (next.getComponent() != null) {
                screen = start(next);
                save(screen);
            }
        }
        return screen;
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View find(Activity screen, String name) {
        View root = screen.getWindow().getDecorView();
        // getIdentifier returns 0 for an unknown id name, and the search then falls back to
        // visible text.
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        return byId != null ? byId : findText(root, name);
    }

    static View findText(View view, String text) {
        // Depth-first in child order, so the first matching TextView wins, for example a drawer
        // item's title.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Numbers the screenshots across the whole run, so a name such as "03-SettingApp.png" marks
     * the fourth picture.
     */
    static int shots = 0;

    static void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 720×1280 px before drawing, so every
        // picture has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shots++, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + file);
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    static void collectTexts(View view, List<String> texts) {
        // isShown is false for a view that is hidden or has a hidden parent, so only visible texts
        // are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each text prints on a single line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
