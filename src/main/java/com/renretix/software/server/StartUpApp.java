/*
 * A broadcast receiver that opens MainMenuHome after the device finishes booting, but only when
 * isRunAppServer() is on.
 */
package com.renretix.software.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.activity.MainMenuHome;

public class StartUpApp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The settings are initialised with the receiver's context before they are read, because
        // the receiver can run when no activity has started.
        ScannerSettings.getInstance().init(context);
        if (ScannerSettings.getInstance().isRunAppServer()) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                Intent startAfterBoot = new Intent(context, MainMenuHome.class);
                // NEW_TASK is required to start an activity from a receiver's context.
                startAfterBoot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The START_UP extra tells MainMenuHome that it was opened by this receiver after
                // boot.
                startAfterBoot.putExtra("START_UP", true);
                context.startActivity(startAfterBoot);
            }
        }
    }

    @Override
    public IBinder peekService(Context context, Intent service) {
        return super.peekService(context, service);
    }
}
