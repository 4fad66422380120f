// Stand-in for the media-player library's utilities (shrunk name).
package com.google.android.exoplayer2.l;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class z {
    /** A user agent from the app's name, its version name and the Android release. */
    public static String a(Context context, String appName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // Unlike the library's, no library version follows the closing parenthesis.
        return appName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
