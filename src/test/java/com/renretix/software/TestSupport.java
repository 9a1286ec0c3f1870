package com.renretix.software;

import java.nio.file.Paths;

/** Shared by the tests and AppRunner: the stand-in scan server on a free loopback port. */
public class TestSupport {

    public static scanserver.ScanServer startScanServer() throws Exception {
        scanserver.ScanServer server = scanserver.ScanServer.start(0, Paths.get("stubs/server/known_bad.csv"));
        System.setProperty("scan.server.url", "http://localhost:" + server.port() + "/");
        return server;
    }
}
