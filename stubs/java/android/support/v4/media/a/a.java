// Stand-in for the support library's media notification compat (shrunk name): the media style
// is the framework's android.app.Notification.MediaStyle.
package android.support.v4.media.a;

import android.app.Notification;

public class a {

    public static class a_2 extends Notification.MediaStyle {
    }
}
