/*
 * Keeps a persistent foreground notification with a custom layout. Its three click areas open
 * ProcessorScanner, MemoryClear and MainMenuHome, and its title shows whether protection is on.
 * All of this happens only while ScannerSettings.isMessageApplication() is true. onStartCommand
 * builds and posts the notification when the start intent carries UPDATE=true or when none is
 * cached in the static foregroundNotification. onDestroy may post it once more, then clears both
 * statics and stops the service.
 */
package com.renretix.software.server;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.scan.prefs.ScannerSettings;

import com.renretix.software.R;
import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.activity.MemoryClear;
import com.renretix.software.activity.ProcessorScanner;

public class ServerAppBar extends Service {

    /**
     * Static so it can be read without a service instance. It is set true whenever the
     * notification is posted and reset to false in onDestroy.
     */
    public static boolean foregroundActive = false;
    /**
     * The cached notification. Null means the next onStartCommand builds and posts a new one; it
     * is cleared on UPDATE and in onDestroy.
     */
    public static Notification foregroundNotification = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the setting is off, nothing is posted, but the service still returns START_STICKY.
        if (ScannerSettings.getInstance().isMessageApplication()) {
            // A sticky restart can pass a null intent; the update branch is then skipped and only
            // the cache check below runs.
            if (intent != null) {
                boolean update = intent.getBooleanExtra("UPDATE", false);
                // UPDATE drops the cached notification and builds a fresh one, so the title shows
                // the current isRunAppServer value. The cache is then non-null again, so the block
                // below does not post a second time.
                if (update) {
                    if (foregroundNotification != null) {
                        foregroundNotification = null;
                    }
                    Intent scanIntent = new Intent(this, ProcessorScanner.class);
                    // NEW_TASK is required to start an activity from a service, and CLEAR_TASK
                    // clears any existing task so the target opens as its root.
                    scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Intent memoryIntent = new Intent(this, MemoryClear.class);
                    memoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Intent appIntent = new Intent(this, MainMenuHome.class);
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // All three use request code 0 with FLAG_UPDATE_CURRENT; their intents name
                    // different components, so the system keeps them as three separate
                    // PendingIntents.
                    PendingIntent scanPendingIntent = PendingIntent.getActivity(this, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent memoryPendingIntent = PendingIntent.getActivity(this, 0, memoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The layout must contain the ids image, title, text, scan_virus, link_memory
                    // and click_main that the calls below fill in.
                    RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.notification);
                    notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_round);
                    // The title is read only when the notification is built, so a later change to
                    // isRunAppServer shows only after a start with UPDATE.
                    notificationView.setTextViewText(R.id.title, ScannerSettings.getInstance().isRunAppServer() ? "PROTECTION ON" : "PROTECTION OFF");
                    notificationView.setTextViewText(R.id.text, "Safe");
                    notificationView.setOnClickPendingIntent(R.id.scan_virus, scanPendingIntent);
                    notificationView.setOnClickPendingIntent(R.id.link_memory, memoryPendingIntent);
                    notificationView.setOnClickPendingIntent(R.id.click_main, appPendingIntent);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "ScanTOP");
                    builder.setCustomContentView(notificationView);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setGroup("groupTOP");
                    foregroundNotification = builder.build();
                    // Every post uses id 2020, so each call replaces the same notification rather
                    // than adding one.
                    startForeground(2020, foregroundNotification);
                    foregroundActive = true;
                    Log.d("MESSAGSE_APP", "TEST RUN OK!!! :: BEST GOOD!");
                }
            }
            // On a first start without UPDATE the cache is null and this builds and posts the
            // notification. A later plain start finds the cache set and posts nothing.
            if (foregroundNotification == null) {
                Intent scanIntent = new Intent(this, ProcessorScanner.class);
                scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent memoryIntent = new Intent(this, MemoryClear.class);
                memoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent appIntent = new Intent(this, MainMenuHome.class);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent scanPendingIntent = PendingIntent.getActivity(this, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent memoryPendingIntent = PendingIntent.getActivity(this, 0, memoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.notification);
                notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_round);
                notificationView.setTextViewText(R.id.title, ScannerSettings.getInstance().isRunAppServer() ? "PROTECTION ON" : "PROTECTION OFF");
                notificationView.setTextViewText(R.id.text, "Safe");
                notificationView.setOnClickPendingIntent(R.id.scan_virus, scanPendingIntent);
                notificationView.setOnClickPendingIntent(R.id.link_memory, memoryPendingIntent);
                notificationView.setOnClickPendingIntent(R.id.click_main, appPendingIntent);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "ScanTOP");
                builder.setCustomContentView(notificationView);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setGroup("groupTOP");
                foregroundNotification = builder.build();
                startForeground(2020, foregroundNotification);
                foregroundActive = true;
                Log.d("MESSAGSE_APP", "TEST RUN OK!!! :: BEST GOOD!");
            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // is when onStartCommand can receive a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // While the setting is on and nothing is cached, the notification is posted again here,
        // but the statics are cleared just below either way.
        if (ScannerSettings.getInstance().isMessageApplication()) {
            if (foregroundNotification == null) {
                Intent scanIntent = new Intent(this, ProcessorScanner.class);
                scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent memoryIntent = new Intent(this, MemoryClear.class);
                memoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent appIntent = new Intent(this, MainMenuHome.class);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent scanPendingIntent = PendingIntent.getActivity(this, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent memoryPendingIntent = PendingIntent.getActivity(this, 0, memoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.notification);
                notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_round);
                notificationView.setTextViewText(R.id.title, ScannerSettings.getInstance().isRunAppServer() ? "PROTECTION ON" : "PROTECTION OFF");
                notificationView.setTextViewText(R.id.text, "Safe");
                notificationView.setOnClickPendingIntent(R.id.scan_virus, scanPendingIntent);
                notificationView.setOnClickPendingIntent(R.id.link_memory, memoryPendingIntent);
                notificationView.setOnClickPendingIntent(R.id.click_main, appPendingIntent);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "ScanTOP");
                builder.setCustomContentView(notificationView);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setGroup("groupTOP");
                foregroundNotification = builder.build();
                startForeground(2020, foregroundNotification);
                foregroundActive = true;
                Log.d("MESSAGSE_APP", "TEST RUN OK!!! :: BEST GOOD!");
            }
        } else {
            // With the setting off, both statics are reset; the unconditional reset below gives
            // the same result.
            if (foregroundNotification != null) {
                foregroundNotification = null;
                foregroundActive = false;
            }
        }
        // The service is gone, so its next start builds and posts the notification again.
        foregroundNotification = null;
        foregroundActive = false;
        stopSelf();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
