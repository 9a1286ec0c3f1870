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

import b.h.e.i;
import b.h.e.m;

import app.scan.prefs.ScannerSettings;

import app.scan.net.a_2;
import app.scan.net.f_2;
import app.scan.net.h;
import app.scan.model.b_2;
import app.scan.model.c_2;
import app.scan.model.d_2;

import com.renretix.software.R;
import com.renretix.software.activity.ShowListVirus;

import java.util.ArrayList;
import java.util.Calendar;

public class PackageInstallReceiver extends BroadcastReceiver {
    public a_2 scanner;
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
                // Timeouts of 30000 are set on the builder before the scanner is built from it.
                final a_2.b_2 builder = new a_2.b_2(context.getApplicationContext());
                builder.b = d_2.INTL;
                builder.c = 30000;
                builder.d = 30000;


                scanner = new a_2(builder, (byte) 0);
                // The callback is set before the worker thread starts, so it is in place when that
                // thread runs.
                scanner.h_3 = new f_2() {
                    @Override
                    public void b() {
                        if (intent.getData() != null) {

                            // check shared prefrence null
                            ScannerSettings.getInstance().init(context);

                            // tạo mới Thread
                            scanThread = new Thread(){
                                @Override
                                public void run() {
                                    super.run();

                                    try {
                                        // For a package-added broadcast the data is a package URI,
                                        // and this part is the package name.
                                        String pgs = intent.getData().getEncodedSchemeSpecificPart();
                                        Context applicationContext = context.getApplicationContext();

                                        // get info in package
                                        ApplicationInfo packageArchiveInfo =
                                                applicationContext.getPackageManager().getApplicationInfo(pgs, 0);

                                        c_2 info = scanner.k(packageArchiveInfo.packageName,
                                                packageArchiveInfo.publicSourceDir,
                                                false);

                                        // array list model info
                                        ArrayList<c_2> fileInfos = new ArrayList<>();
                                        fileInfos.add(info);

                                        // thực hiện chuyển danh sách
                                        h scanResult = scanner.i(fileInfos, false);

                                        if (scanResult.a) {
                                            for (b_2 report : scanResult.c) {

                                                // nếu đã hủy task
                                                if(scanThread.isInterrupted()) {
                                                    break;
                                                }

                                                // nếu là virus
                                                if (report.i > 7) {
                                                    // Show new syste notification
                                                    showVirusNotification(PackageInstallReceiver.this , context, report.d, report.j);

                                                    // save shared prefrence : virus
                                                    ScannerSettings.getInstance().addVirus(report.d, report.j, String.valueOf(report.i), true);

                                                    Log.v("INSTALL_APP_NEW" , "getScore: Virus");
                                                } else if (report.i > 5) {
                                                    // Show new syste notification
                                                    showVirusNotification(PackageInstallReceiver.this, context, report.d, report.j);

                                                    // save shared prefrence : virus
                                                    ScannerSettings.getInstance().addVirus(report.d, report.j, String.valueOf(report.i), true);

                                                    Log.v("INSTALL_APP_NEW" , "getScore: Risk");
                                                } else {
                                                    Log.v("INSTALL_APP_NEW" , "getScore: NO Virus");
                                                }
                                            }

                                            // interrupt scan thread
                                            scanThread.interrupt();
                                        } else {
                                            // interrupt scan thread
                                            scanThread.interrupt();

                                            Log.v("INSTALL_APP_NEW" , "scanResult " + scanResult.b);

                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        // interrupt scan thread
                                        scanThread.interrupt();

                                        e.printStackTrace();
                                    }
                                }
                            };

                            // thực hiện run thread
                            scanThread.start();
                        }
                    }


                    @Override
                    public void a(int i) {
                        Log.v("INSTALL_APP_NEW" , "ERROR : " + i);
                    }
                };

                scanner.i = Boolean.FALSE;
                new Thread(new c.d.a.a.c_2(scanner)).start();
            }
        }


        Log.v("INSTALL_APP_NEW" , "Test RUN Background : App Installs");
    }

    public static void showVirusNotification(PackageInstallReceiver installRunBG , Context context, String packageName, String nameVirus) {

        // Each message is appended to the stored log as package||name||time followed by ";;", so
        // the log grows with every report.
        String message = ScannerSettings.getInstance().getVirusMessage()
                + packageName + "||"
                + nameVirus + "||"
                + Calendar.getInstance().getTime().toString() + ";;";

        ScannerSettings.getInstance().prefs.edit().putString("message_notification_virus", message).apply();

        // The history is saved even when notifications are switched off.
        if (ScannerSettings.getInstance().prefs.getBoolean("message_notification", true)) {
            // Pending Intent
            PendingIntent pending_intent = PendingIntent.getActivity(context, 0, new Intent(context, ShowListVirus.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // Intent Pendding
            Intent notifyIntent = new Intent(context, ShowListVirus.class);
            // This uses the same request code and target as the intent above, so with
            // FLAG_UPDATE_CURRENT both resolve to one pending intent.
            PendingIntent pendingIntentCheck = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Flags are set after the pending intent was created from this intent, so they are not
            // carried into it.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // notification xml
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_virus);
            remoteViews.setTextViewText(com.trustlook.sdk.R.id.title, "App Package : " + packageName);
            remoteViews.setTextViewText(com.trustlook.sdk.R.id.text, "DELETE Virus: " + nameVirus + " in this app.!!!");

            // Event Click Buttons
            remoteViews.setOnClickPendingIntent(R.id.button_delete, pendingIntentCheck);

            // hiện thị notify
            i notificationBuilder = new i(context, "chandal_Risk1");
            notificationBuilder.x.icon = R.drawable.ic_delete_black_24dp;
            notificationBuilder.s = remoteViews;
            notificationBuilder.f = pending_intent;
            notificationBuilder.j = -1;
            notificationBuilder.c(true);
            notificationBuilder.m = "groupVirus1";
            Notification notification = notificationBuilder.a();

            // Show Group notification all
            i summaryBuilder = new i(context, "chandal_Risk1");
            summaryBuilder.x.icon = R.drawable.ic_delete_sweep_black_24dp;
            summaryBuilder.j = -1;
            summaryBuilder.m = "groupVirus1";
            summaryBuilder.c(true);
            summaryBuilder.n = true;
            Notification summaryNotification = summaryBuilder.a();

            // The id comes from the thread's CPU time, so two reports in quick succession can
            // share an id and replace each other.
            int id = (int) SystemClock.currentThreadTimeMillis();
            m notificationManager = new m(context);
            notificationManager.a(id + 1, notification);
            // The summary always uses id 101, so each new report updates one group summary.
            notificationManager.a(101 , summaryNotification);

        }
    }

}
