package com.renretix.software.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.scan.receiver.PackageInstallReceiver;

import com.renretix.software.R;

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
        // ACTION_PACKAGE_ADDED intents carry a package: URI. Without this scheme, the filter
        // matches none of them.
        filter.addDataScheme("package");
        // Registered once per instance in onCreate, which pairs with the unregister in onDestroy.
        registerReceiver(installReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The app may start this service from the background (AppScanner), which Android 8 and
        // later allow only to a service that goes to the foreground.
        startForeground(2021, new NotificationCompat.Builder(this, "ScanTOP").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("PROTECTION ON").build());
        // START_STICKY has the system recreate the service after it is killed, calling this again
        // with a null intent.
        return START_STICKY;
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
