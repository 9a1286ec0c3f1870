/*
 * Robolectric tests drive six screens of the app through ActivityController and check what each
 * one shows, which intents it starts, which toasts it posts and what it writes to ScannerSettings.
 * Each test first sets up state: fake packages go into the shadow PackageManager through
 * install(), cache files come from cacheFile(), and virus entries go into the ScannerSettings
 * singleton. Work that a screen posts to the main thread runs only when idle() or await() pumps
 * the main looper, so each test pumps it before asserting. The 2000dp-tall screen gives every list
 * room to lay out all its rows, which row() depends on. tearDown clears the static singletons
 * between tests.
 */
package com.renretix.software;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Junk clean, memory boost, virus list, app manager, app lock list, virus messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScreensTest {
    /**
     * The application Robolectric builds for each test. install() and cacheFile() place fake apps
     * relative to its package manager and data folder.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Virus entries, lock flags and the server URL live in statics, not in the Application.
        // Without this reset, the empty-list checks at the start of the ShowListVirus and
        // MessageVirus tests would see entries left by an earlier test.
        TestSupport.reset();
    }

    /**
     * Registers a fake package with the shadow PackageManager so that the screens list it. Only
     * system apps get FLAG_SYSTEM, and each package gets its own data folder, a sibling of this
     * app's folder, named after the package.
     */
    void install(String pkg, String label, boolean system) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        p.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), pkg).getPath();
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    static void idle() {
        // Runs every task queued on the main looper. Screens that post their results back to the
        // main thread update only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition, sleeping 5 ms and then pumping the main looper each round, so that
     * posts from background threads reach the views. The test fails with "timed out" once 30 s
     * have passed. A condition that is already true returns at once, without pumping.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    /**
     * Creates a file of exactly `bytes` length in a junk folder under the package's cache folder.
     * setLength sizes the file without writing any data. For example, 3 << 20 gives 3 MiB, which
     * the junk screen shows as "3 MB".
     */
    File cacheFile(String pkg, int bytes) throws Exception {
        File f = new File(app.createPackageContext(pkg, 2).getCacheDir(), "junk/" + pkg + ".tmp");
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(bytes);
        }
        return f;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Finds the first TextView under root whose text starts with prefix. */
    static View find(View root, String prefix) {
        // Searches depth-first in child order and checks a parent before its children, so the
        // topmost and then earliest match wins. Returns null when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), prefix);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View row(RecyclerView list, int pos) {
        // Throws NullPointerException for a position that has not been laid out, because
        // findViewHolderForAdapterPosition then returns null.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void junkClearAsksThenCleansCachesOfInstalledApps() throws Exception {
        // Without storage permission, setup asks with request code 191. A denial makes the screen
        // ask again with 535, and no cache scan thread is started.
        JunkClear denied = Robolectric.buildActivity(JunkClear.class).setup().get();
        assertEquals(191, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(191, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(535, shadowOf(denied).getLastRequestedPermission().requestCode);
        assertNull(denied.cacheThread);
        denied.onRequestPermissionsResult(535, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(); // a second denial leaves the screen as it is, rather than rebuilding it to ask again
        assertFalse(denied.isDestroyed());

        // Only the read permission is granted. The assertion that follows expects this to be
        // enough for the scan to run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(List.of("0 B", "0 B", "100 %"), junkRun()); // only its own cache folder

        // The system app "android" adds no bytes. The trace shows how the texts move: the title
        // counts up through the found sizes, 0 B, 3 MB and 5 MB. Cleaning then starts at 5 MB and
        // 0 %. Removing the 3 MB cache leaves 2 MB at 50 %, one of two apps done. The last app
        // brings it to 0 B and 100 %.
        install("com.fake.one", "One", false);
        install("com.fake.two", "Two", false);
        install("android", "Android", true);
        File a = cacheFile("com.fake.one", 3 << 20), b = cacheFile("com.fake.two", 2 << 20);
        assertEquals(List.of("0 B", "3 MB", "5 MB", "5 MB", "0 %", "2 MB", "50 %", "0 B", "100 %"), junkRun());
        // Both cache files must be gone from disk after the run, not just counted.
        assertFalse(a.exists() || b.exists());
    }

    /** Starts JunkClear and returns every text its title and progress number showed until success. */
    List<String> junkRun() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        TextWatcher log = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                seen.add(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        };
        // The controller stops after create() so that the watchers are attached before start and
        // resume. Texts that the screen sets during those steps are then captured too.
        ActivityController<JunkClear> c = Robolectric.buildActivity(JunkClear.class).create();
        JunkClear junk = c.get();
        junk.titleText.addTextChangedListener(log);
        junk.numberProgress.addTextChangedListener(log);
        c.start().postCreate(null).resume().visible();
        // The run counts as finished once the path line shows the "successfully" string. The
        // checks after it expect a full progress bar and the clear icon and ad bar shown.
        await(() -> text(junk, R.id.path_file).equals(junk.getString(R.string.successfully)));
        assertEquals(100, junk.progressBar.getProgress());
        assertEquals(View.VISIBLE, junk.findViewById(R.id.icon_clear_junk).getVisibility());
        assertEquals(View.VISIBLE, junk.bottomBarAds.getVisibility());
        return seen;
    }

    /**
     * Shadow that replaces ActivityManager.killBackgroundProcesses so that it records each package
     * name in call order instead of killing anything.
     */
    @Implements(ActivityManager.class)
    public static class KillLog extends ShadowActivityManager {
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    @Test
    @Config(shadows = KillLog.class)
    public void memoryClearKillsEveryOtherAppAndReachesHundred() throws Exception {
        // The list is static, so names recorded by an earlier run would remain without this clear.
        KillLog.killed.clear();
        install("com.fake.one", "One", false);
        install("com.fake.two", "Two", true);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4L << 30;
        // The memory numbers are traced here. totalMem is 4 GiB and availMem is 3 << 29, that is
        // 1.5 GiB. The screen is expected to show 4 GB total, 1.5 GB free and 4 - 1.5 = 2.5 GB in
        // use.
        info.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        MemoryClear memory = Robolectric.buildActivity(MemoryClear.class).setup().get();
        await(() -> memory.finishText.getVisibility() == View.VISIBLE);
        // Both fake apps are killed whether or not they carry the system flag. The test app's own
        // package is not in the list.
        assertEquals(List.of("com.fake.one", "com.fake.two"), KillLog.killed);
        assertEquals(100, memory.progressBar.getProgress());
        assertEquals("100 %", text(memory, R.id.number_progress_m));
        assertEquals("Memory Total : 4 GB", text(memory, R.id.text_total));
        assertEquals("Memory Use : 2.5 GB", text(memory, R.id.text_use));
        assertEquals("Memory Free : 1.5 GB", text(memory, R.id.text_free));

        // the app itself last in the list: its step still reaches 100 %
        ActivityController<MemoryClear> controller = Robolectric.buildActivity(MemoryClear.class);
        // Removing this app's own package and installing it again puts it last in the package
        // manager's order, as the assertion on installedApps below checks.
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        shadowOf(app.getPackageManager()).installPackage(self);
        MemoryClear last = controller.setup().get();
        assertEquals(app.getPackageName(), last.installedApps.get(last.installedApps.size() - 1).packageName);
        await(() -> last.finishText.getVisibility() == View.VISIBLE);
        assertEquals(100, last.progressBar.getProgress());
    }

    @Test
    public void showListVirusCardsUninstallDeleteAndEmptyPanel() throws Exception {
        ScannerSettings s = ScannerSettings.getInstance();
        ShowListVirus empty = Robolectric.buildActivity(ShowListVirus.class).setup().get();
        idle();
        assertEquals(View.GONE, empty.findViewById(R.id.scrollbar).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.button_delete).getVisibility());
        // With no stored entries, the list and the delete button are hidden, and only the "no
        // virus" text is shown.
        assertNotNull(find(empty.rootLayout, empty.getString(R.string.not_have_virus)));

        install("com.fake.bad", "Bad App", false);
        File file = new File(app.getFilesDir(), "evil.apk");
        file.createNewFile();
        s.addVirus("com.fake.bad", "Android.Trojan", "8", true);
        // com.fake.gone is never installed, so loading the screen is expected to drop its entry
        // from the stored list. The summary covers only the two entries left.
        s.addVirus("com.fake.gone", "Android.Worm", "8", true);
        s.addVirus(file.getPath(), "Android.Spy", "6", false);
        ShowListVirus list = Robolectric.buildActivity(ShowListVirus.class).setup().get();
        idle();
        assertEquals("Virus: 2 And Risk: 1", list.summaryText.getText().toString());
        assertFalse(s.getVirusList().toString().contains("com.fake.gone"));
        assertNotNull(find(list.listLayout, "Bad App"));
        assertNotNull(find(list.listLayout, "evil.apk"));
        // The test relies on the card layout: the label sits two levels below the card, and the
        // card's third child holds the action button first.
        ViewGroup appCard = (ViewGroup) find(list.listLayout, "Bad App").getParent().getParent();
        ((ViewGroup) appCard.getChildAt(2)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        Intent uninstall = started.intent;
        assertEquals(999, started.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.fake.bad", uninstall.getDataString());
        // The package is removed before RESULT_OK is delivered, so the screen sees it gone. The
        // screen is then expected to remove its entry and restart itself with the same intent.
        shadowOf(app.getPackageManager()).deletePackage("com.fake.bad");
        shadowOf(list).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertFalse(s.getVirusList().toString().contains("com.fake.bad"));
        assertTrue(list.isFinishing());
        assertTrue(list.getIntent().filterEquals(shadowOf(list).getNextStartedActivity()));

        ShowListVirus files = Robolectric.buildActivity(ShowListVirus.class).setup().get();
        idle();
        ViewGroup fileCard = (ViewGroup) find(files.listLayout, "evil.apk").getParent().getParent();
        ((ViewGroup) fileCard.getChildAt(2)).getChildAt(0).performClick();
        assertFalse(file.exists());
        assertEquals("", s.getVirusList().get(0));
        assertEquals("DELETE : " + file.getPath(), ShadowToast.getTextOfLatestToast());

        install("com.fake.worse", "Worse App", false);
        file.createNewFile();
        s.addVirus("com.fake.worse", "Trojan", "8", true);
        s.addVirus(file.getPath(), "Spy", "6", false);
        ShowListVirus all = Robolectric.buildActivity(ShowListVirus.class).setup().get();
        idle();
        // Delete-all starts the uninstall for the app entry and deletes the file entry at once.
        // The app's entry stays stored until an uninstall result arrives, as the last assertion
        // shows.
        all.findViewById(R.id.button_delete).performClick();
        assertEquals("package:com.fake.worse", shadowOf(all).getNextStartedActivityForResult().intent.getDataString());
        assertFalse(file.exists());
        assertEquals(List.of("com.fake.worse||Trojan||app||8"), s.getVirusList());
    }

    @Test
    public void appManagerListsAppsAndUninstallsUserApps() {
        install("com.fake.user", "User App", false);
        install("com.fake.sys", "Sys App", true);
        AppMenager manager = Robolectric.buildActivity(AppMenager.class).setup().get();
        idle();
        RecyclerView list = manager.findViewById(R.id.list_app_installs);
        // There are three rows: the two packages installed here and one more already present in
        // the package manager. Row 2 is the system app, which gets no button_all.
        assertEquals(3, list.getAdapter().getItemCount());
        View user = row(list, 1), sys = row(list, 2);
        assertEquals("User App", ((TextView) user.findViewById(R.id.title_list)).getText().toString());
        assertEquals(View.GONE, sys.findViewById(R.id.button_all).getVisibility());
        user.findViewById(R.id.pass_list).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, started.intent.getAction());
        assertEquals("package:com.fake.user", started.intent.getDataString());
        // A cancelled uninstall leaves the screen as it is. Only RESULT_OK makes it finish and
        // start itself again with the same intent.
        shadowOf(manager).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(manager.isFinishing());
        shadowOf(manager).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(manager.isFinishing());
        assertTrue(manager.getIntent().filterEquals(shadowOf(manager).getNextStartedActivity()));
    }

    @Test
    public void lockAppsFlipsFlagsAndCountsThem() {
        install("com.fake.user", "User App", false);
        install("com.fake.sys", "Sys App", true);
        install("com.android.chrome", "Chrome", true);
        LockApps lock = Robolectric.buildActivity(LockApps.class).setup().get();
        idle();
        RecyclerView list = lock.findViewById(R.id.recyclerView);
        assertEquals("Protection Apps (0)", lock.protectButton.getText().toString());
        View user = row(list, 1);
        user.findViewById(R.id.pass_list).performClick();
        // pass_list and button_all both flip the same flag. The third click, on the user row's
        // button_all, turns the lock set by pass_list off again, and the count in the button text
        // follows each flip.
        assertTrue(ScannerSettings.getInstance().getFlag("com.fake.user"));
        assertEquals("Protection Apps (1)", lock.protectButton.getText().toString());
        row(list, 3).findViewById(R.id.button_all).performClick();
        assertTrue(ScannerSettings.getInstance().getFlag("com.android.chrome"));
        assertEquals("Protection Apps (2)", lock.protectButton.getText().toString());
        user.findViewById(R.id.button_all).performClick();
        assertFalse(ScannerSettings.getInstance().getFlag("com.fake.user"));
        assertEquals("Protection Apps (1)", lock.protectButton.getText().toString());
        // Chrome is flagged as a system app, yet its row keeps button_all, which row 3 clicked
        // above. The other system app's row hides it.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.button_all).getVisibility());
        lock.protectButton.performClick();
        assertEquals("DEMO APP LOCKs Wait for Have New Version!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageVirusListsRemovesAndClears() {
        ScannerSettings s = ScannerSettings.getInstance();
        MessageVirus none = Robolectric.buildActivity(MessageVirus.class).setup().get();
        assertNotNull(find(none.findViewById(R.id.layout_show), none.getString(R.string.not_have_virus_msg)));
        assertEquals(View.GONE, none.findViewById(R.id.button_notification_delete_all).getVisibility());

        install("com.fake.user", "User App", false);
        s.addVirus("com.fake.user", "Trojan", "8", true);
        s.addVirus("com.fake.gone", "Worm", "8", true);
        // Each message is stored as package, virus name and time, joined by "||", and the messages
        // are separated by ";;".
        s.prefs.edit().putString("message_notification_virus",
                "com.fake.user||Trojan||Mon Jan 01;;com.fake.gone||Worm||Tue Jan 02;;").apply();
        MessageVirus msgs = Robolectric.buildActivity(MessageVirus.class).setup().get();
        idle();
        RecyclerView list = msgs.findViewById(R.id.list_notification);
        View first = row(list, 0), second = row(list, 1);
        assertNotNull(find(first, "App Name: User App"));
        assertNotNull(find(first, "DELETE Virus: Trojan in this app.!!!"));
        assertNotNull(find(first, "Time: Mon Jan 01"));
        // The second package is not installed, so its row shows the raw package name in place of a
        // label.
        assertNotNull(find(second, "App Name: com.fake.gone"));
        first.findViewById(R.id.button_delete).performClick();
        assertEquals(View.GONE, first.getVisibility());
        // Deleting a message removes only that app's virus entry. Unlike ShowListVirus, this
        // screen leaves the entry for the uninstalled com.fake.gone in place.
        assertEquals(List.of("com.fake.gone||Worm||app||8"), s.getVirusList());
        msgs.findViewById(R.id.button_notification_delete_all).performClick();
        assertEquals("", s.getVirusMessage());
        assertTrue(msgs.isFinishing());
        assertTrue(msgs.getIntent().filterEquals(shadowOf(msgs).getNextStartedActivity()));
    }
}
