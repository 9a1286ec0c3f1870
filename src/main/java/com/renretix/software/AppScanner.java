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
        // Settings must be initialised before the service checks below read them.
        ScannerSettings.getInstance().init(this);
        AdUtils.prepare(this);
        AdUtils.prepare(getApplicationContext());
        // Notification channels and groups exist only from Android O. Creating one that already
        // exists leaves it in place, so this can run on every start. Importance 3 is
        // IMPORTANCE_DEFAULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("groupTOP", "Group_Virus1");
            NotificationChannelGroup notificationChannelGroup2 = new NotificationChannelGroup("groupVirus1", "Group_Virus2");
            NotificationChannelGroup notificationChannelGroup3 = new NotificationChannelGroup("groupMessageServer", "Group_Virus2");
            NotificationChannel NChannelTop = new NotificationChannel("ScanTOP", "ScanVirus", 3);
            NotificationChannel notificationChannel2 = new NotificationChannel("chandal_Risk1", "Channel_Massage", 3);
            NotificationChannel notificationChannel3 = new NotificationChannel("chandal_firebase", "Channel_Massage_firebase", 3);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup2);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup3);

                notificationManager.createNotificationChannel(NChannelTop);
                notificationManager.createNotificationChannel(notificationChannel2);

                notificationManager.createNotificationChannel(notificationChannel3);
            }
        }

        // foregroundActive prevents a second start while ServerAppBar is already running.
        if (ScannerSettings.getInstance().isMessageApplication() && !ServerAppBar.foregroundActive) {
            ContextCompat.startForegroundService(this, new Intent(this, ServerAppBar.class));
        }

        // Start the virus check service unless it is already running
        if (ScannerSettings.getInstance().isRunAppServer()) {
            String name = ServerCheckVirus.class.getName();
            boolean b = true;
            // "activity" is the value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            if (activityManager != null) {
                // On newer Android, getRunningServices lists only this app's own services. That is
                // enough to find ServerCheckVirus.
                Iterator<ActivityManager.RunningServiceInfo> it2 = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (name.equals(it2.next().service.getClassName())) {
                            b = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                b = true;
            }
            // b stays true unless ServerCheckVirus was found among the running services.
            if (b) {
                ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), ServerCheckVirus.class));
            }
        }

    }


}
