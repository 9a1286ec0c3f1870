/*
 * Application subclass that sets up process-wide services at start: Firebase, the ad helpers and
 * scanner settings, then notification channels and groups, then up to two background services.
 * ServerAppBar starts as a foreground service when the messaging setting is on and its
 * foregroundActive flag is false. ServerCheckVirus starts when the run-app-server setting is on
 * and the running-service list does not already show it.
 */
package com.renretix.software;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.ads.AdUtils;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.server.ServerAppBar;
import com.renretix.software.server.ServerCheckVirus;
import com.google.firebase.FirebaseApp;

import java.util.Iterator;

public class AppScanner extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(getApplicationContext());
        AdUtils.initialize(this);
        // Settings are initialized here, before the checks below read isMessageApplication and
        // isRunAppServer.
        ScannerSettings.getInstance().init(this);
        AdUtils.prepare(this);
        AdUtils.prepare(getApplicationContext());
        // Notification channels and groups exist only from Android O. Creating one that already
        // exists leaves it in place, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup topGroup = new NotificationChannelGroup("groupTOP", "Group_Virus1");
            NotificationChannelGroup virusGroup = new NotificationChannelGroup("groupVirus1", "Group_Virus2");
            NotificationChannelGroup messageGroup = new NotificationChannelGroup("groupMessageServer", "Group_Virus2");
            // The first argument of each channel is the id that notifications refer to, and the
            // second is the name the user sees.
            NotificationChannel topChannel = new NotificationChannel("ScanTOP", "ScanVirus", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel virusChannel = new NotificationChannel("chandal_Risk1", "Channel_Massage", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel firebaseChannel = new NotificationChannel("chandal_firebase", "Channel_Massage_firebase", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroup(topGroup);
                notificationManager.createNotificationChannelGroup(virusGroup);
                notificationManager.createNotificationChannelGroup(messageGroup);

                notificationManager.createNotificationChannel(topChannel);
                notificationManager.createNotificationChannel(virusChannel);

                notificationManager.createNotificationChannel(firebaseChannel);
            }
        }

        if (ScannerSettings.getInstance().isMessageApplication() && !ServerAppBar.foregroundActive) {
            // On Android O and later the started service must call startForeground shortly after
            // it starts. ContextCompat uses plain startService on older versions.
            ContextCompat.startForegroundService(this, new Intent(this, ServerAppBar.class));
        }

        // Start the virus check service unless it is already running
        if (ScannerSettings.getInstance().isRunAppServer()) {
            String serviceName = ServerCheckVirus.class.getName();
            boolean startService = true;
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Integer.MAX_VALUE asks for the whole list. On newer Android versions this call
                // returns only this app's own services, which is enough to find ServerCheckVirus.
                Iterator<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
                // Stops at the first service whose class name matches. If nothing matches,
                // startService stays true.
                while (true) {
                    if (services.hasNext()) {
                        if (serviceName.equals(services.next().service.getClassName())) {
                            startService = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // Without an ActivityManager the running state cannot be checked, so the service
                // is started anyway.
                startService = true;
            }
            if (startService) {
                ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), ServerCheckVirus.class));
            }
        }

    }


}
