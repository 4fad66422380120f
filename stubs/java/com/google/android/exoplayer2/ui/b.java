// Stand-in for the media-player library's player-notification manager (shrunk name): it posts one
// notification for the player, built from the adapter, and tells its listener.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.exoplayer2.x;

public class b {
    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final c adapter;
    private final NotificationManager manager;
    private e listener;

    private b(Context context, String channelId, int notificationId, c adapter) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.adapter = adapter;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static b a(Context context, String channelId, int channelNameRes, int notificationId, c adapter) {
        b notificationManager = new b(context, channelId, notificationId, adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.manager.createNotificationChannel(new NotificationChannel(
                    channelId, context.getString(channelNameRes), NotificationManager.IMPORTANCE_LOW));
        }
        return notificationManager;
    }

    public void a(e listener) {
        this.listener = listener;
    }

    /** Display option; ignored here. */
    public void a(boolean option) {
    }

    /** Display option; ignored here. */
    public void a(long option) {
    }

    /** Display option; ignored here. */
    public void b(long option) {
    }

    /** Posts the notification for the player, or cancels it for null. */
    public void a(x player) {
        if (player == null) {
            manager.cancel(notificationId);
            if (listener != null) {
                listener.a(notificationId);
            }
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Built once per call, with no playback actions and no media style; the library's manager
        // adds those and rebuilds the notification on player events. No picture callback is
        // passed, so only a picture that is returned at once is shown.
        Notification notification = builder
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(adapter.a(player))
                .setContentText(adapter.c(player))
                .setLargeIcon(adapter.a(player, null))
                .setContentIntent(adapter.b(player))
                .setOngoing(true)
                .build();
        manager.notify(notificationId, notification);
        if (listener != null) {
            listener.a(notificationId, notification);
        }
    }

    /** Gives what the notification shows. */
    public interface c {
        String a(x player);

        String c(x player);

        Bitmap a(x player, a callback);

        PendingIntent b(x player);
    }

    /** Receives a picture that is loaded later. */
    public interface a {
    }

    /** Hears the notification posted and cancelled. */
    public interface e {
        void a(int notificationId, Notification notification);

        void a(int notificationId);
    }
}
