package com.renretix.software.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import b.h.e.g;
import b.h.e.i;
import b.h.e.m;

import app.util.Util;
import c.c.c.l.q;

import com.renretix.software.R;
import com.renretix.software.activity.MainMenuHome;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Posts each incoming notification message under one shared group, together with a group summary.
 */
public class FirebaseMessage extends FirebaseMessagingService {

    private static final String LOGGER = "FIREBASE_MSG";
    private static final String GROUP_KEY_FIREBASE_RP = "groupMessageServer";

    public FirebaseMessage() {
        Log.d(LOGGER, "FirebaseMessage install");
    }

    @Override
    public void f(q remoteMessage) {
        q.b_2 notification = remoteMessage.c();
        // Messages without a notification part are ignored, including data-only messages.
        if (notification != null) {
            Log.d(LOGGER, Util.newBuilder("onMessageReceived : ").append(remoteMessage.c()).toString());
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            Intent intent = new Intent(this, MainMenuHome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the tap intent can be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            i mainNotification = new i(this, "chandal_firebase");
            mainNotification.e(notification.a);
            mainNotification.d(notification.b);
            mainNotification.c(true);
            mainNotification.h(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mainNotification.f = pendingIntent;
            mainNotification.h = i.b(notification.a);
            mainNotification.f(icon);
            mainNotification.m = GROUP_KEY_FIREBASE_RP;
            mainNotification.q = Color.BLUE;
            mainNotification.g(Color.WHITE, 1000, 300);
            mainNotification.x.defaults = Notification.DEFAULT_VIBRATE;
            mainNotification.x.icon = R.mipmap.ic_launcher;
            // builds the data map once from the message extras, skipping internal keys
            if (remoteMessage.c_4 == null) {
                Bundle extras = remoteMessage.b_4;
                b.f.a_2<String, String> dataMap = new b.f.a_2<>();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        String stringValue = (String) value;
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                                && !key.equals("message_type") && !key.equals("collapse_key")) {
                            dataMap.put(key, stringValue);
                        }
                    }
                }
                remoteMessage.c_4 = dataMap;
            }
            Map<String, String> data = remoteMessage.c_4;
            try {
                // Without a picture_url, or with an empty one, the plain notification is posted.
                String url = data.get("picture_url");
                if (url != null && !"".equals(url)) {
                    URL uri = new URL(url);
                    // The image is downloaded on the calling thread. An IOException is logged and
                    // the notification goes out without the picture.
                    Bitmap bigPicture = BitmapFactory.decodeStream(uri.openConnection().getInputStream());
                    g bigStyle = new g();
                    bigStyle.d = bigPicture;
                    bigStyle.b = i.b(notification.b);
                    bigStyle.c = true;
                    mainNotification.i(bigStyle);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            m FirebaseManager = new m(this);
            i groupNotification = new i(this, "chandal_firebase");
            groupNotification.x.icon = R.mipmap.ic_launcher_round;
            groupNotification.j = -1;
            groupNotification.m = GROUP_KEY_FIREBASE_RP;
            groupNotification.c(true);
            groupNotification.n = true;
            Notification summary = groupNotification.a();
            // The id comes from thread CPU time, so different messages usually get different ids;
            // a repeated id replaces the earlier notification.
            FirebaseManager.a((int) SystemClock.currentThreadTimeMillis(), mainNotification.a());
            // The summary always uses the fixed id 2499, so each new message replaces it instead
            // of adding another.
            FirebaseManager.a(2499, summary);
        }
    }

    @Override
    public void h(String token) {
        Log.d(LOGGER, "onNewToken : " + token);
    }

    @Override
    public void i(String msgID, Exception exception) {
        Log.d(LOGGER, "onSendError : " + msgID);
    }

    @Override
    public void e() {
        Log.d(LOGGER, "onDeletedMessages");
    }

    @Override
    public void g(String msgID) {
        Log.d(LOGGER, "onMessageSent : " + msgID);
    }
}
