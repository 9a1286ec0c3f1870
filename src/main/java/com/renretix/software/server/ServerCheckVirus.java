package com.renretix.software.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.scan.receiver.PackageInstallReceiver;

/**
 * Background protection: while it runs, PackageInstallReceiver is registered for added packages,
 * so each new install is scanned.
 */
public class ServerCheckVirus extends Service {

    public PackageInstallReceiver installReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        installReceiver = new PackageInstallReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
