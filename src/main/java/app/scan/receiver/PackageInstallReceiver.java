/*
 * Reacts to package-added broadcasts by scanning the newly installed app and, when the result
 * looks risky, notifying the user and recording the finding. onReceive checks the Run_App_Server
 * flag, builds a ScanClient and starts an InitTask thread. The InitTask success callback then
 * starts a second thread that looks up the package, scans it and walks the reports. Reports that
 * reach the risk thresholds are passed to showVirusNotification and ScannerSettings.addVirus.
 * showVirusNotification appends to a stored message log before posting a per-app notification and
 * a group summary.
 */
package app.scan.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.scan.prefs.ScannerSettings;

import app.scan.net.InitCallback;
import app.scan.net.InitTask;
import app.scan.net.ScanClient;
import app.scan.net.ScanResponse;
import app.scan.model.ScanReport;
import app.scan.model.AppInfo;

import com.renretix.software.R;
import com.renretix.software.activity.ShowListVirus;

import java.util.ArrayList;
import java.util.Calendar;

public class PackageInstallReceiver extends BroadcastReceiver {
    /**
     * Replaced on every package-added broadcast, then read by the init callback and by the scan
     * thread.
     */
    public ScanClient scanner;
    /**
     * The thread reads this field inside its own run() to check and set its interrupt flag.
     */
    public Thread scanThread;

    @Override
    public IBinder peekService(Context context, Intent intent) {
        return super.peekService(context, intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // thực hiện check service chạy background
        boolean isAppServer = ScannerSettings.getInstance().isRunAppServer();

        // nếu trả ra giá trị true
        if (isAppServer) {

            // check text == app install intent
            if (TextUtils.equals(intent.getAction() , Intent.ACTION_PACKAGE_ADDED)) {
                // Connect and read timeouts of 30000 ms.
                scanner = new ScanClient(context.getApplicationContext(), 30000, 30000);
                // The scan starts only from onSuccess, after InitTask has finished preparing the
                // client.
                scanner.initCallback = new InitCallback() {
                    @Override
                    public void onSuccess() {
                        // The package URI travels in the intent data; when it is absent, no scan
                        // thread is created.
                        if (intent.getData() != null) {

                            // check shared prefrence null
                            ScannerSettings.getInstance().init(context);

                            // tạo mới Thread
                            scanThread = new Thread(){
                                @Override
                                public void run() {
                                    // The thread was built without a Runnable, so super.run() does
                                    // nothing here.
                                    super.run();

                                    try {
                                        // For a "package:com.example" URI the scheme-specific part
                                        // is "com.example". If that package is already gone when
                                        // getApplicationInfo runs, NameNotFoundException jumps to
                                        // the catch below.
                                        String packageName = intent.getData().getEncodedSchemeSpecificPart();
                                        Context applicationContext = context.getApplicationContext();

                                        // get info in package
                                        ApplicationInfo applicationInfo =
                                                applicationContext.getPackageManager().getApplicationInfo(packageName, 0);

                                        // publicSourceDir is the APK path readable by other apps;
                                        // the package name and path go to the client along with
                                        // false.
                                        AppInfo info = scanner.getAppInfo(applicationInfo.packageName,
                                                applicationInfo.publicSourceDir,
                                                false);

                                        // array list model info
                                        ArrayList<AppInfo> appInfos = new ArrayList<>();
                                        // A one-element list, so the scan covers only the newly
                                        // installed app.
                                        appInfos.add(info);

                                        // thực hiện chuyển danh sách
                                        ScanResponse scanResult = scanner.scan(appInfos, false);

                                        // The thread interrupts itself on every exit path
                                        // (success, failed scan or missing package), which marks
                                        // the run as finished. A failed scan only logs the status
                                        // code and stores nothing.
                                        if (scanResult.success) {
                                            // Each report is handled on its own. For example, a
                                            // score of 9 takes the first branch, 6 takes the
                                            // second, and 5 or less only logs. The two higher
                                            // branches notify and store in the same way and differ
                                            // only in their log text.
                                            for (ScanReport report : scanResult.reports) {

                                                // nếu đã hủy task
                                                if(scanThread.isInterrupted()) {
                                                    break;
                                                }

                                                // nếu là virus
                                                if (report.virusScore > 7) {
                                                    // Show new syste notification
                                                    showVirusNotification(PackageInstallReceiver.this , context, report.packageName, report.virusName);

                                                    // save shared prefrence : virus
                                                    ScannerSettings.getInstance().addVirus(report.packageName, report.virusName, String.valueOf(report.virusScore), true);

                                                    Log.v("INSTALL_APP_NEW" , "getScore: Virus");
                                                } else if (report.virusScore > 5) {
                                                    // Show new syste notification
                                                    showVirusNotification(PackageInstallReceiver.this, context, report.packageName, report.virusName);

                                                    // save shared prefrence : virus
                                                    ScannerSettings.getInstance().addVirus(report.packageName, report.virusName, String.valueOf(report.virusScore), true);

                                                    Log.v("INSTALL_APP_NEW" , "getScore: Risk");
                                                } else {
                                                    // Low-scoring reports are neither stored nor shown
                                                    // to the user.
                                                    Log.v("INSTALL_APP_NEW" , "getScore: NO Virus");
                                                }
                                            }

                                            // interrupt scan thread
                                            scanThread.interrupt();
                                        } else {
                                            // interrupt scan thread
                                            scanThread.interrupt();

                                            Log.v("INSTALL_APP_NEW" , "scanResult " + scanResult.statusCode);

                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        // interrupt scan thread
                                        scanThread.interrupt();

                                        // Only the missing-package case is caught here; other
                                        // exceptions end the thread uncaught.
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // thực hiện run thread
                            scanThread.start();
                        }
                    }


                    @Override
                    public void onError(int errorCode) {
                        // An init failure only logs the code, and no scan thread is started.
                        Log.v("INSTALL_APP_NEW" , "ERROR : " + errorCode);
                    }
                };

                // Initialisation runs on its own thread, so onReceive returns without waiting, and
                // the callback fires later.
                new Thread(new InitTask(scanner)).start();
            }
        }


        // Logged for every broadcast, whether or not a scan was started.
        Log.v("INSTALL_APP_NEW" , "Test RUN Background : App Installs");
    }

    /**
     * Always records the alert, but posts notifications only when the message_notification flag is
     * true, which is also the default.
     */
    public static void showVirusNotification(PackageInstallReceiver receiver , Context context, String packageName, String nameVirus) {

        // Each call appends "package||name||time;;" to the existing log, using the same separators
        // as the virus list, with the current time from Date.toString.
        String message = ScannerSettings.getInstance().getVirusMessage()
                + packageName + "||"
                + nameVirus + "||"
                + Calendar.getInstance().getTime().toString() + ";;";

        // The log entry is saved even when notifications are switched off.
        ScannerSettings.getInstance().prefs.edit().putString("message_notification_virus", message).apply();

        if (ScannerSettings.getInstance().prefs.getBoolean("message_notification", true)) {
            // Pending Intent
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, ShowListVirus.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // Intent Pendding
            Intent notifyIntent = new Intent(context, ShowListVirus.class);
            // Both PendingIntents target ShowListVirus with request code 0. FLAG_UPDATE_CURRENT
            // makes them match and update any existing PendingIntent for that same activity.
            PendingIntent deleteIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // notification xml
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_virus);
            remoteViews.setTextViewText(com.trustlook.sdk.R.id.title, "App Package : " + packageName);
            remoteViews.setTextViewText(com.trustlook.sdk.R.id.text, "DELETE Virus: " + nameVirus + " in this app.!!!");

            // Event Click Buttons
            remoteViews.setOnClickPendingIntent(R.id.button_delete, deleteIntent);

            // hiện thị notify
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "chandal_Risk1");
            // On Android 8 and later, the channel "chandal_Risk1" must already exist, or the
            // system will not show the notification.
            notificationBuilder.setSmallIcon(R.drawable.ic_delete_black_24dp);
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            notificationBuilder.setAutoCancel(true);
            // The same group key as the summary below, so the system bundles the per-app alerts
            // under it.
            notificationBuilder.setGroup("groupVirus1");
            Notification notification = notificationBuilder.build();

            // Show Group notification all
            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, "chandal_Risk1");
            summaryBuilder.setSmallIcon(R.drawable.ic_delete_sweep_black_24dp);
            summaryBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            summaryBuilder.setGroup("groupVirus1");
            summaryBuilder.setAutoCancel(true);
            // The summary is always posted under the fixed id 101, so each call replaces the
            // single summary instead of adding another.
            summaryBuilder.setGroupSummary(true);
            Notification summaryNotification = summaryBuilder.build();

            // currentThreadTimeMillis is the calling thread's CPU time rather than wall time. Its
            // int value plus one becomes the alert's id, so a later alert replaces an earlier one
            // whenever both get the same value.
            int id = (int) SystemClock.currentThreadTimeMillis();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(id + 1, notification);
            notificationManager.notify(101 , summaryNotification);

        }
    }

}
