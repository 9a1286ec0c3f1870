package com.renretix.software;

import app.db.DbManager;
import app.scan.net.ApiKeyManager;
import app.scan.prefs.ScannerSettings;

import com.renretix.software.server.ServerAppBar;

import java.nio.file.Paths;

/**
 * Shared by the tests and AppRunner: the stand-in scan server on a free loopback port, and the
 * program's static singletons, which outlive one test's Application under Robolectric.
 */
public class TestSupport {

    public static scanserver.ScanServer startScanServer() throws Exception {
        // Port 0 lets the system pick a free port. The CSV path is relative to the working
        // directory.
        scanserver.ScanServer server = scanserver.ScanServer.start(0, Paths.get("stubs/server/known_bad.csv"));
        // The program reads this property to find the server; reset clears it again.
        System.setProperty("scan.server.url", "http://localhost:" + server.port() + "/");
        return server;
    }

    /** Call from each test class's @After, so that the next test's Application starts afresh. */
    public static void reset() {
        ScannerSettings.instance = null;
        DbManager.instance = null;
        ApiKeyManager.apiKey = null;
        ServerAppBar.foregroundActive = false;
        ServerAppBar.foregroundNotification = null;
        System.clearProperty("scan.server.url");
    }
}
