/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification block into local
 * notifications. onMessageReceived builds a notification that opens MainMenuHome. When the
 * "picture_url" data entry is set, it downloads that image into a big-picture style. It then posts
 * the message and a low-priority group summary under one shared group key. The other callbacks
 * only write to the log.
 */
package com.renretix.software.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.Util;

import com.renretix.software.R;
import com.renretix.software.activity.MainMenuHome;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class FirebaseMessage extends FirebaseMessagingService {

    private static final String LOGGER = "FIREBASE_MSG";
    /**
     * Used by every message notification and by the summary, so the system bundles them together
     * under the summary.
     */
    private static final String GROUP_KEY_FIREBASE_RP = "groupMessageServer";

    public FirebaseMessage() {
        Log.d(LOGGER, "FirebaseMessage install");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages that carry only data, with no notification block, are ignored.
        if (notification != null) {
            Log.d(LOGGER, Util.newBuilder("onMessageReceived : ").append(remoteMessage.getNotification()).toString());
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            Intent intent = new Intent(this, MainMenuHome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once, and CLEAR_TOP brings an
            // existing MainMenuHome to the front instead of stacking another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // Both builders use the channel id "chandal_firebase"; on Android 8.0 and later a
            // channel with this id must exist for the notification to appear.
            NotificationCompat.Builder mainNotification = new NotificationCompat.Builder(this, "chandal_firebase");
            mainNotification.setContentTitle(notification.getTitle());
            mainNotification.setContentText(notification.getBody());
            mainNotification.setAutoCancel(true);
            mainNotification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mainNotification.setContentIntent(pendingIntent);
            mainNotification.setTicker(notification.getTitle());
            mainNotification.setLargeIcon(icon);
            mainNotification.setGroup(GROUP_KEY_FIREBASE_RP);
            mainNotification.setColor(Color.BLUE);
            // The LED is white, on for 1000 ms and off for 300 ms.
            mainNotification.setLights(Color.WHITE, 1000, 300);
            mainNotification.setDefaults(Notification.DEFAULT_VIBRATE);
            mainNotification.setSmallIcon(R.mipmap.ic_launcher);
            Map<String, String> data = remoteMessage.getData();
            try {
                // A missing or empty url skips the picture. The download runs on the calling
                // thread. A bad url or an IOException prints the stack trace, and the notification
                // is posted without the picture.
                String url = data.get("picture_url");
                if (url != null && !"".equals(url)) {
                    URL pictureUrl = new URL(url);
                    InputStream pictureStream = pictureUrl.openConnection().getInputStream();
                    Bitmap bigPicture = BitmapFactory.decodeStream(pictureStream);
                    pictureStream.close();
                    NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                    bigStyle.bigPicture(bigPicture);
                    // The summary text repeats the body, because the expanded picture view
                    // replaces the normal text area.
                    bigStyle.setSummaryText(notification.getBody());
                    mainNotification.setStyle(bigStyle);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            NotificationCompat.Builder groupNotification = new NotificationCompat.Builder(this, "chandal_firebase");
            groupNotification.setSmallIcon(R.mipmap.ic_launcher_round);
            groupNotification.setPriority(NotificationCompat.PRIORITY_LOW);
            groupNotification.setGroup(GROUP_KEY_FIREBASE_RP);
            groupNotification.setAutoCancel(true);
            // Marking this as the group summary is what makes the system show the grouped messages
            // as one collapsible stack.
            groupNotification.setGroupSummary(true);
            Notification summary = groupNotification.build();
            // The id is the calling thread's CPU time in milliseconds cast to int, so separate
            // messages tend to get different ids and do not replace each other.
            notificationManager.notify((int) SystemClock.currentThreadTimeMillis(), mainNotification.build());
            // The summary is posted after its child with the fixed id 2499, so each message
            // replaces one summary rather than adding another.
            notificationManager.notify(2499, summary);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing here stores it or sends it anywhere.
        Log.d(LOGGER, "onNewToken : " + token);
    }

    @Override
    public void onSendError(String msgID, Exception exception) {
        Log.d(LOGGER, "onSendError : " + msgID);
    }

    @Override
    public void onDeletedMessages() {
        Log.d(LOGGER, "onDeletedMessages");
    }

    @Override
    public void onMessageSent(String msgID) {
        Log.d(LOGGER, "onMessageSent : " + msgID);
    }
}
