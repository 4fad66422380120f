// Stand-in for the support library's notification compat (shrunk name): the builder hands on to
// the framework's android.app.Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class d {

    public static class b {
        private final Notification.Builder builder;

        public b(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public b e(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public b a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public b c(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public b b(int color) {
            builder.setColor(color);
            return this;
        }

        public b c(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /**
         * In this stub a_2 extends the framework's MediaStyle, so the style goes straight to the
         * framework builder; the library's compat builder takes a compat style and builds the
         * framework style from it.
         */
        public b a(android.support.v4.media.a.a.a_2 style) {
            builder.setStyle(style);
            return this;
        }

        public b a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
