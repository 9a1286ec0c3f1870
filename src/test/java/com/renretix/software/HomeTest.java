/*
 * Checks the home screen, its drawer, the settings screen with its language dialog, the protection
 * notification posted by ServerAppBar, the boot receiver and the splash's permission flow. Every
 * check goes through ScannerSettings preferences: a test writes keys such as VIRUS, Run_App_Server
 * or message_application, builds an activity or service, and reads back views, started intents or
 * stopped services from Robolectric's shadows. The helpers build activities and run the main
 * looper, because the screens change views and start intents from posted tasks. The default locale
 * is saved at construction and restored after each test, because the language test changes it.
 */
package com.renretix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.AppMenager;
import com.renretix.software.activity.JunkClear;
import com.renretix.software.activity.LockApps;
import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.activity.MemoryClear;
import com.renretix.software.activity.MessageVirus;
import com.renretix.software.activity.ProcessorScanner;
import com.renretix.software.activity.SettingApp;
import com.renretix.software.activity.ShowListVirus;
import com.renretix.software.activity.SplashActivity;
import com.renretix.software.server.ServerAppBar;
import com.renretix.software.server.ServerCheckVirus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** Home, drawer, settings and language, protection notification, boot start, splash. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each test gets a fresh instance, so these are read anew per test; the shadow records started
     * and stopped services and activities across the whole application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Captured before any test code runs, so tearDown can put the JVM default back after the
     * language switch.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TestSupport.reset();
    }

    /**
     * Runs only tasks already due, without moving the looper clock; idleFor below also advances
     * the clock, which delayed tasks such as the pulse animation need.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * commit writes synchronously, so the value is visible to the very next activity or service
     * built in the test.
     */
    private void set(String key, boolean value) {
        ScannerSettings.getInstance().prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * setup takes the activity through create, start, resume and visible; the idle afterwards lets
     * tasks posted during those steps run before the caller inspects views.
     */
    private <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks the view, lets the click's posted work run, then expects both the target activity
     * started and the source screen finished; each call therefore needs a fresh source screen.
     */
    private void assertOpens(Activity from, int viewId, Class<?> target) {
        from.findViewById(viewId).performClick();
        idle();
        assertEquals(target.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Levels 8 and 10 count as high and 6 and 7 as medium, while 5 is in neither count, so five
     * findings give "2" and "2".
     */
    @Test
    public void homeCountsRisksShowsStatusAndRoutesTaps() {
        ScannerSettings settings = ScannerSettings.getInstance();
        String[] scores = {"8", "10", "6", "7", "5"};
        for (int i = 0; i < scores.length; i++) {
            settings.addVirus("com.bad" + i, "Android.Trojan", scores[i], true);
        }
        MainMenuHome home = start(MainMenuHome.class);
        assertEquals("High risk: 2 Medium risk: 2", text(home, R.id.text_show_virus));
        // an entry with an empty level is skipped, first in the list or not
        settings.prefs.edit().putString("VIRUS", "com.a||Trojan||app||;;com.b||Trojan||app||9;;com.c||Trojan||app||;;").commit();
        // Only com.b with level 9 counts, giving one high and no medium.
        assertEquals("High risk: 1 Medium risk: 0", text(start(MainMenuHome.class), R.id.text_show_virus));
        TextView status = home.findViewById(R.id.run_server_app);
        assertEquals("Real-time protection", status.getText().toString());
        assertEquals(Color.WHITE, status.getCurrentTextColor());
        // The pulse loops every 3 s until the screen is left
        Object pulse = home.shadowAnimators;
        idleFor(3);
        assertTrue(pulse != home.shadowAnimators && home.shadowAnimators != null);

        home.findViewById(R.id.menu_home).performClick();
        // Robolectric does not draw, so the drawer's slide is stepped here as each frame would
        for (int frame = 0; frame < 30 && !home.drawerLayout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.drawerLayout.computeScroll();
        }
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));

        // With the drawer open, back still finishes the screen; 4 s later the pulse field is null,
        // so the loop has stopped and does not restart.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        idleFor(4);
        assertNull(home.shadowAnimators);

        // Four buttons are checked, each on a new home screen, because assertOpens expects the one
        // it clicks to finish.
        int[] buttons = {R.id.scan_memory, R.id.button_junk, R.id.button_protect, R.id.play_scan_virus};
        Class<?>[] targets = {MemoryClear.class, JunkClear.class, ShowListVirus.class, ProcessorScanner.class};
        for (int i = 0; i < buttons.length; i++) {
            assertOpens(start(MainMenuHome.class), buttons[i], targets[i]);
        }

        // Off branches: protection off and an empty list
        settings.prefs.edit().putString("VIRUS", "").putBoolean("Run_App_Server", false).commit();
        home = start(MainMenuHome.class);
        status = home.findViewById(R.id.run_server_app);
        assertEquals("Real-time protection is not working", status.getText().toString());
        assertEquals(Color.rgb(255, 102, 0), status.getCurrentTextColor());
        assertEquals("High risk: 0 Medium risk: 0", text(home, R.id.text_show_virus));
    }

    @Test
    public void drawerLeadsToItsScreens() {
        // Each drawer row is clicked on its own fresh home screen, since every navigation finishes
        // the screen it came from.
        int[] rows = {R.id.nav_app_manager, R.id.nav_lock_apps, R.id.nav_message_virus, R.id.nav_settings};
        Class<?>[] targets = {AppMenager.class, LockApps.class, MessageVirus.class, SettingApp.class};
        for (int i = 0; i < rows.length; i++) {
            assertOpens(start(MainMenuHome.class), rows[i], targets[i]);
        }
    }

    @Test
    public void settingsSwitchesWriteKeysAndLanguageApplies() {
        // The controller is kept because the language change recreates the activity, and
        // controller.get() then returns the new instance.
        ActivityController<SettingApp> controller = Robolectric.buildActivity(SettingApp.class).setup();
        SettingApp setting = controller.get();
        // Drops services started while the app and screen came up, so the queue afterwards holds
        // only what the switches start.
        shadowApp.clearStartedServices();
        ScannerSettings settings = ScannerSettings.getInstance();

        // Turning protection off writes false, stops ServerCheckVirus and starts ServerAppBar with
        // UPDATE=true so the bar shows the new state.
        setting.findViewById(R.id.switch_run_server).performClick();
        assertFalse(settings.prefs.getBoolean("Run_App_Server", true));
        assertEquals(ServerCheckVirus.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        Intent bar = shadowApp.getNextStartedService();
        assertEquals(ServerAppBar.class.getName(), bar.getComponent().getClassName());
        assertTrue(bar.getBooleanExtra("UPDATE", false));
        // Turning it back on starts ServerCheckVirus again; the queue is cleared afterwards so the
        // bar refresh from this toggle is not read by later checks.
        setting.findViewById(R.id.switch_run_server).performClick();
        assertTrue(settings.prefs.getBoolean("Run_App_Server", false));
        assertEquals(ServerCheckVirus.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        shadowApp.clearStartedServices();

        // Turning the bar switch off stops ServerAppBar itself.
        setting.findViewById(R.id.switch_message_application).performClick();
        assertFalse(settings.prefs.getBoolean("message_application", true));
        assertEquals(ServerAppBar.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // With the bar off, protection changes no longer refresh it
        setting.findViewById(R.id.switch_run_server).performClick();
        assertEquals(ServerCheckVirus.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // No service is started when protection is toggled while the bar switch is off, so the bar
        // is not revived by the refresh.
        assertNull(shadowApp.getNextStartedService());
        setting.findViewById(R.id.switch_message_application).performClick();
        assertEquals(ServerAppBar.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // This switch only writes its key here; no service change is asserted for it.
        setting.findViewById(R.id.switch_message_notification).performClick();
        assertFalse(settings.prefs.getBoolean("message_notification", true));

        setting.findViewById(R.id.button_language).performClick();
        idle();
        // The dialog is found as the most recent one shown and its German row is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.german_lang).performClick();
        idle();
        assertEquals("de", settings.getLanguage());
        // A different instance from the controller proves the screen was recreated, and its
        // configuration carries the new "de" locale.
        assertTrue(controller.get() != setting);
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Checks the foreground notification id, 2020, and inflates the notification's RemoteViews
     * into a throwaway FrameLayout so their views can be read and clicked.
     */
    private View bar(ServiceController<ServerAppBar> service) {
        assertEquals(2020, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String title(ServiceController<ServerAppBar> service) {
        return ((TextView) bar(service).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void protectionNotificationShowsStateAndTargets() {
        // The "ScanTOP" channel exists as soon as the application is up, and the application's
        // start has already queued ServerAppBar.
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("ScanTOP") != null);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(ServerAppBar.class.getName(), started.getComponent().getClassName());
        // Starts the service with the application's own intent, so the bar is built from the
        // stored settings.
        ServiceController<ServerAppBar> service = Robolectric.buildService(ServerAppBar.class, started).create().startCommand(0, 1);
        assertEquals("PROTECTION ON", title(service));
        View bar = bar(service);
        // The three views of the bar each start their own screen when clicked, read back from the
        // application-wide queue.
        int[] views = {R.id.scan_virus, R.id.link_memory, R.id.click_main};
        Class<?>[] targets = {ProcessorScanner.class, MemoryClear.class, MainMenuHome.class};
        for (int i = 0; i < views.length; i++) {
            bar.findViewById(views[i]).performClick();
            assertEquals(targets[i].getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        }

        // A plain start keeps the built bar; UPDATE=true rebuilds it with the new state
        set("Run_App_Server", false);
        service.withIntent(new Intent(app, ServerAppBar.class)).startCommand(0, 2);
        assertEquals("PROTECTION ON", title(service));
        service.withIntent(new Intent(app, ServerAppBar.class).putExtra("UPDATE", true)).startCommand(0, 3);
        assertEquals("PROTECTION OFF", title(service));
        // stopped, then started again without UPDATE: the service goes to the foreground again
        service.destroy();
        ServerAppBar again = Robolectric.buildService(ServerAppBar.class).create().startCommand(0, 1).get();
        assertEquals(2020, shadowOf(again).getLastForegroundNotificationId());
        assertTrue(ServerAppBar.foregroundActive);

        // Off: with message_application off, neither the Application nor the service posts the bar
        set("message_application", false);
        TestSupport.reset();
        shadowApp.clearStartedServices();
        app.onCreate();
        Intent next;
        while ((next = shadowApp.getNextStartedService()) != null) {
            assertFalse(ServerAppBar.class.getName().equals(next.getComponent().getClassName()));
        }
        ServerAppBar off = Robolectric.buildService(ServerAppBar.class).create().startCommand(0, 1).get();
        assertNull(shadowOf(off).getLastForegroundNotification());
    }

    @Test
    public void bootStartsHomeOnlyWithProtectionOn() throws Exception {
        // Clears earlier starts so the next one read is the boot broadcast's.
        shadowApp.clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent home = shadowApp.getNextStartedActivity();
        assertEquals(MainMenuHome.class.getName(), home.getComponent().getClassName());
        // The START_UP extra is what distinguishes a boot launch from a normal one.
        assertTrue(home.getBooleanExtra("START_UP", false));
        // premium running: the finished start-up screen goes no further, so it starts no countdown
        ScannerSettings.getInstance().prefs.edit().putLong("ads_timer_get", System.currentTimeMillis() + 3600_000).commit();
        MainMenuHome startUp = Robolectric.buildActivity(MainMenuHome.class, home).setup().get();
        assertTrue(startUp.isFinishing());
        assertNull(startUp.countdownThread);
        // a home screen that the system destroys without finish() stops its countdown
        ActivityController<MainMenuHome> shown = Robolectric.buildActivity(MainMenuHome.class).setup();
        Thread countdown = shown.get().countdownThread;
        assertTrue(countdown.isAlive());
        shown.pause().stop().destroy();
        countdown.join(3000);
        assertFalse(countdown.isAlive());

        set("Run_App_Server", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void splashAsksPermissionsOrSkipsToHome() {
        // The first start asks for storage permission with request code 191.
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(191, asked.requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        splash.onRequestPermissionsResult(191, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant triggers no new request, so the last one stays the very same object.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A first denial asks again with code 535; a denial of that second request asks nothing
        // more and the screen is not destroyed.
        splash.onRequestPermissionsResult(191, storage, denied);
        asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(535, asked.requestCode);
        splash.onRequestPermissionsResult(535, storage, denied);
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        idle(); // a second denial leaves the screen as it is, rather than rebuilding it to ask again
        assertFalse(splash.isDestroyed());

        // With permission held and no TIME_SCAN written in this test, the splash stays open, shows
        // the start-scan button and starts nothing.
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowApp.clearNextStartedActivities();
        splash = start(SplashActivity.class);
        assertFalse(splash.isFinishing());
        assertTrue(splash.findViewById(R.id.button_start_scan).isShown());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Any stored scan time, here 1000 ms, sends the splash on to home and finishes it.
        ScannerSettings.getInstance().prefs.edit().putLong("TIME_SCAN", 1000L).commit();
        splash = start(SplashActivity.class);
        assertEquals(MainMenuHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
