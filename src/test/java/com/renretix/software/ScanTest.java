/*
 * Runs the scanning path against the local scan server from TestSupport: fake packages and storage
 * files are written whose bytes the server turns into verdicts, "fake-virus-1" as Trojan.FakeInst
 * level 9, "fake-risk-1" as Adware.Airpush 6, "fake-virus-2" as Spyware.SmsSpy 8, and "clean" or
 * "fake-benign-1" as nothing. Scans run on the app's own threads, so await pumps the main looper
 * and sleeps in turn until a condition holds. Tests check ProcessorScanner's counts and hand-off,
 * stored findings, database rows, notifications from ServerCheckVirus, and ScanClient's error
 * handling. The client's server is chosen through the scan.server.url system property.
 */
package com.renretix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.db.AppInfoDao;
import app.db.DbManager;
import app.scan.model.AppInfo;
import app.scan.net.InitCallback;
import app.scan.net.InitTask;
import app.scan.net.ScanClient;
import app.scan.net.ScanResponse;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.ProcessorScanner;
import com.renretix.software.activity.ShowListVirus;
import com.renretix.software.activity.SplashActivity;
import com.renretix.software.server.ServerCheckVirus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Left null by tests that do not start it, which is why tearDown checks before stopping it.
     */
    scanserver.ScanServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TestSupport.reset();
    }

    /** Installs a package whose APK file holds the given bytes. */
    PackageInfo install(String pkg, String bytes) throws Exception {
        // An empty signature array and both source paths pointing at the written file give the
        // scanner an APK path to read and hash.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.signatures = new Signature[0];
        // The APK is written under the app's files directory, named after the package.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = write(new File(app.getFilesDir(), pkg + ".apk"), bytes);
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Parent directories are created first so that nested paths on external storage can be
     * written; the content is plain ASCII and the file's path is returned.
     */
    static String write(File file, String bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.getBytes("US-ASCII"));
        }
        return file.getPath();
    }

    /** Lets the main looper and its clock run while the app's threads work, up to a deadline. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs 20 ms of looper time and sleeps 20 ms of real time; after 1500 rounds,
        // about 30 s of each, the test fails with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Each call builds a fresh client on the application context.
     */
    ScanClient client() {
        return new ScanClient(app, 2000, 2000);
    }

    @Test
    public void fullScanCountsSavesFindingsAndOpensTheList() throws Exception {
        server = TestSupport.startScanServer();
        install("com.fake.virus", "fake-virus-1");
        install("com.fake.risk", "fake-risk-1");
        install("com.fake.clean", "clean");
        // Files go under Download on external storage, so storage scanning has to search below the
        // root.
        File sd = new File(Environment.getExternalStorageDirectory(), "Download");
        String badApk = write(new File(sd, "bad.apk"), "fake-virus-2");
        write(new File(sd, "benign.apk"), "fake-benign-1");
        // A cache file that the full scan is expected to delete.
        File junk = new File(write(new File(app.getCacheDir(), "junk.tmp"), "junk"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long before = System.currentTimeMillis();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.button_start_scan).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProcessorScanner.class.getName(), open.getComponent().getClassName());
        final ProcessorScanner scanner = Robolectric.buildActivity(ProcessorScanner.class, open).setup().get();
        // The scan screen finishes itself once the run is over and ShowListVirus is opened.
        await(scanner::isFinishing);

        assertEquals(ShowListVirus.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        // installed virus (9) and storage virus (8); the installed risk (6); benign and clean files count as nothing
        assertEquals("2", scanner.virusText.getText().toString());
        assertEquals("1", scanner.riskText.getText().toString());
        assertEquals("Finish Scan!", scanner.appText.getText().toString());
        assertEquals(500, shadowOf(scanner.vibrator).getMilliseconds());
        // Stored entries are package or path, verdict name without the "Android." prefix, "app" or
        // "path", then the level; compared as sets because their order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("com.fake.virus||Trojan.FakeInst||app||9", "com.fake.risk||Adware.Airpush||app||6",
                badApk + "||Spyware.SmsSpy||path||8")), new HashSet<>(ScannerSettings.getInstance().getVirusList()));
        assertFalse(junk.exists());
        long next = ScannerSettings.getInstance().getScanTime();
        // The next scan is stored one day (86 400 000 ms) after the scan ran, bounded by the time
        // before the start and now.
        assertTrue(next >= before + 86400000L && next <= System.currentTimeMillis() + 86400000L);
        // One health check and two /scan requests for the whole run.
        assertEquals(1, server.hits("/health"));
        assertEquals(2, server.hits("/scan"));
    }

    @Test
    public void aSingleStorageApkIsScannedToo() throws Exception {
        server = TestSupport.startScanServer();
        // An APK placed directly at the storage root, with no fake packages installed, is still
        // found and reported; two /scan requests are still made.
        String badApk = write(new File(Environment.getExternalStorageDirectory(), "bad.apk"), "fake-virus-2");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProcessorScanner scanner = Robolectric.buildActivity(ProcessorScanner.class).setup().get();
        await(scanner::isFinishing);
        assertEquals(Arrays.asList(badApk + "||Spyware.SmsSpy||path||8"), ScannerSettings.getInstance().getVirusList());
        assertEquals(2, server.hits("/scan"));
    }

    @Test
    public void scannedAppsAreKeptInTheDbWithTheirScores() throws Exception {
        server = TestSupport.startScanServer();
        ScanClient client = client();
        List<AppInfo> apps = new ArrayList<>();
        // Each package is installed and turned into an AppInfo from its APK path before the single
        // scan request.
        for (String[] p : new String[][] {{"com.fake.virus", "fake-virus-1"}, {"com.fake.risk", "fake-risk-1"}, {"com.fake.clean", "clean"}}) {
            PackageInfo info = install(p[0], p[1]);
            apps.add(client.getAppInfo(p[0], info.applicationInfo.publicSourceDir, false));
        }
        assertTrue(client.scan(apps, false).success);

        // Reads the rows straight from the DAO's database, sorted by package name so the expected
        // list is stable.
        Cursor c = DbManager.getInstance(app).dao.db.rawQuery(
                "SELECT package_name, risk_score, virus_name, apk_size FROM table_appinfo ORDER BY package_name", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getLong(3));
        }
        c.close();
        // The clean app is kept with score -1 and an empty virus name; apk_size is the byte count
        // written, 5 for "clean", 11 for "fake-risk-1" and 12 for "fake-virus-1". Names here keep
        // the "Android." prefix.
        assertEquals(Arrays.asList("com.fake.clean -1  5", "com.fake.risk 6 Android.Adware.Airpush 11",
                "com.fake.virus 9 Android.Trojan.FakeInst 12"), rows);
        // a DAO of its own finds a kept app by md5 before anything else has opened its database
        assertEquals("com.fake.virus", new AppInfoDao(app).findByMd5(apps.get(0).md5).packageName);
    }

    @Test
    public void newInstallIsScannedAndReported() throws Exception {
        server = TestSupport.startScanServer();
        Intent started;
        // Skips other services started with the application until the ServerCheckVirus intent is
        // found, then creates it so its receiver is registered.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ServerCheckVirus.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(ServerCheckVirus.class, started).create();
        final ScannerSettings settings = ScannerSettings.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        install("com.fake.newvirus", "fake-virus-1");
        // Announces the install as the system would, with a package: URI naming it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fake.newvirus")));
        await(() -> settings.getVirusList().contains("com.fake.newvirus||Trojan.FakeInst||app||9"));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Both notifications use the "chandal_Risk1" channel, and id 101 is the group summary.
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            assertEquals("chandal_Risk1", n.getChannelId());
        }
        assertTrue(shadowOf(nm).getNotification(101).isGroupSummary());
        // The message store keeps the package first and the full verdict name with its "Android."
        // prefix.
        assertTrue(settings.getVirusMessage().startsWith("com.fake.newvirus||Android.Trojan.FakeInst||"));

        // virus notifications off: the finding and the message are kept, nothing more is posted
        settings.prefs.edit().putBoolean("message_notification", false).commit();
        install("com.fake.newrisk", "fake-risk-1");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fake.newrisk")));
        await(() -> settings.getVirusList().contains("com.fake.newrisk||Adware.Airpush||app||6"));
        assertEquals(2, shadowOf(nm).size());
        assertTrue(settings.getVirusMessage().contains(";;com.fake.newrisk||Android.Adware.Airpush||"));
    }

    @Test
    public void scanScreenTellsTheUserWithoutNetworkOrServer() throws Exception {
        String noNetwork = app.getString(R.string.connet_internet);
        // no network: said so, and nothing is asked of the server
        server = TestSupport.startScanServer();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        // Null capabilities make the active network look unusable; the screen shows the
        // no-internet text, builds no client, and after 1 s no request has reached the server.
        shadowOf(cm).setNetworkCapabilities(network, null);
        ProcessorScanner offline = Robolectric.buildActivity(ProcessorScanner.class).setup().get();
        assertEquals(noNetwork, offline.appText.getText().toString());
        assertNull(offline.scanClient);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.hits("/health") + server.hits("/scan"));

        // server down: the loading view goes and the user is told, instead of waiting forever
        shadowOf(cm).setNetworkCapabilities(network, caps);
        System.setProperty("scan.server.url", "http://localhost:" + deadPort() + "/");
        // Only create is run, so the loading view is still visible and the status text empty at
        // this point.
        ProcessorScanner scanner = Robolectric.buildActivity(ProcessorScanner.class).create().get();
        assertEquals(View.VISIBLE, scanner.loadingView.getVisibility());
        assertEquals("", scanner.appText.getText().toString());
        // After 31 s of looper time the loading view is gone and the no-internet text is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, scanner.loadingView.getVisibility());
        assertEquals(noNetwork, scanner.appText.getText().toString());
    }

    /**
     * Binds port 0 to get a free port and closes it again, so normally nothing listens on the
     * returned port.
     */
    static int deadPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void clientErrorPaths() throws Exception {
        // server down: init reports its error code
        System.setProperty("scan.server.url", "http://localhost:" + deadPort() + "/");
        // 0 means no answer yet, -1 success, any other value the error code passed to onError.
        final int[] result = {0};
        ScanClient down = client();
        down.initCallback = new InitCallback() {
            @Override public void onError(int errorCode) { result[0] = errorCode; }
            @Override public void onSuccess() { result[0] = -1; }
        };
        // InitTask is run on its own thread while await pumps the main looper for the callback.
        new Thread(new InitTask(down)).start();
        await(() -> result[0] != 0);
        assertEquals(InitTask.ERROR_SERVER_UNAVAILABLE, result[0]);

        server = TestSupport.startScanServer();
        ScanClient client = client();
        AppInfo virus = client.getAppInfo("com.fake.virus", install("com.fake.virus", "fake-virus-1").applicationInfo.publicSourceDir, false);

        // non-200: not successful, the status code kept
        String base = client.getServerUrl();
        // An unknown path gives a 404: not successful, the status kept and no reports.
        System.setProperty("scan.server.url", base + "nope/");
        ScanResponse bad = client.scan(Arrays.asList(virus), false);
        assertFalse(bad.success);
        assertEquals(404, bad.statusCode);
        assertTrue(bad.reports.isEmpty());
        System.setProperty("scan.server.url", base);

        // an answer whose md5 matches none of the apps gives no report
        AppInfo other = client.getAppInfo("com.fake.other", install("com.fake.other", "clean").applicationInfo.publicSourceDir, false);
        String body = "{\"packages\":[{\"md5\":\"" + virus.md5 + "\"}]}";
        assertTrue(client.scanApps(base + ScanClient.PATH_SCAN, body, Arrays.asList(other)).isEmpty());
        assertEquals(1, client.scanApps(base + ScanClient.PATH_SCAN, body, Arrays.asList(virus)).size());

        // SDK info: fetched once, then served from the store until its max-age (3600 s) has passed
        long now = System.currentTimeMillis() / 1000;
        // The second call is answered from the stored copy, so the server sees one /sdk_info
        // request.
        assertEquals("4.2", client.fetchSdkInfo(base + ScanClient.PATH_SDK_INFO));
        assertEquals("4.2", client.fetchSdkInfo(base + ScanClient.PATH_SDK_INFO));
        assertEquals(1, server.hits("/sdk_info"));
        SharedPreferences sdk = app.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        long expire = sdk.getLong("sdk_info_expire", 0);
        assertTrue(expire >= now + 3600 && expire <= System.currentTimeMillis() / 1000 + 3600);
        // Moving the expiry one second into the past forces the next call back to the server.
        sdk.edit().putLong("sdk_info_expire", now - 1).commit();
        assertEquals("4.2", client.fetchSdkInfo(base + ScanClient.PATH_SDK_INFO));
        assertEquals(2, server.hits("/sdk_info"));

        // a max-age followed by further directives, and a scan answer without "packages"
        HttpServer odd = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        odd.createContext("/", exchange -> {
            byte[] out = "{\"api_version\":\"5.0\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Cache-Control", "max-age=60, must-revalidate");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        odd.start();
        try {
            String oddBase = "http://localhost:" + odd.getAddress().getPort() + "/";
            // A zero expiry forces a fetch; the 60 s max-age is read despite the directive after
            // it, giving an expiry of now plus 60.
            sdk.edit().putLong("sdk_info_expire", 0).commit();
            assertEquals("5.0", client.fetchSdkInfo(oddBase + ScanClient.PATH_SDK_INFO));
            expire = sdk.getLong("sdk_info_expire", 0);
            assertTrue(expire >= now + 60 && expire <= System.currentTimeMillis() / 1000 + 60);
            // A scan answer without "packages" yields an empty report list.
            assertTrue(client.scanApps(oddBase + ScanClient.PATH_SCAN, body, Arrays.asList(virus)).isEmpty());
        } finally {
            odd.stop(0);
        }
    }
}
