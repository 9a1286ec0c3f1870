/*
 * Walks the cold start under Robolectric: the application object, the launcher intent resolving to
 * SplashActivity, the splash handing off to MainMenuHome, and home's risk summary read from stored
 * findings. Four findings are seeded with levels 9, 8, 6 and 3, so the summary is expected to read
 * two high and one medium, with 3 counted as neither.
 */
package com.renretix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the manifest joins it: AppScanner, the launcher SplashActivity, then home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs after every test so that whatever TestSupport.reset undoes is restored before the next
     * test builds its activities.
     */
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void launcherLeadsToHomeWithStoredRiskCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppScanner);
        ScannerSettings settings = ScannerSettings.getInstance();
        // The third argument is the level kept as a string; 9 and 8 land in the high count, 6 in
        // the medium count and the "3" entry below in neither.
        settings.addVirus("com.bad.one", "Android.Trojan.A", "9", true);
        settings.addVirus("com.bad.two", "Android.Spy.B", "8", true);
        settings.addVirus("com.risky", "Android.Adware.C", "6", true);
        settings.addVirus("/sdcard/x.apk", "Android.Low", "3", false);
        // A stored scan time, together with the granted storage permission, makes the splash go
        // straight on to home instead of staying to offer a first scan.
        settings.prefs.edit().putLong("TIME_SCAN", System.currentTimeMillis()).apply();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuHome.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainMenuHome menu = Robolectric.buildActivity(MainMenuHome.class, home).setup().get();
        // Runs the main looper's queued work so that the summary text, which may be set by a
        // posted task, is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView stats = menu.findViewById(R.id.text_show_virus);
        assertEquals(menu.getString(R.string.text_stats_virus_home, 2, 1), stats.getText().toString());
    }
}
