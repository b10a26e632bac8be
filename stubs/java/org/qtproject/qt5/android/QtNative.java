// Stand-in for Qt for Android's QtNative (the host, not served): only the running activity.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative {
    private static Activity activity;

    /** The running QtActivity, else null. */
    public static Activity activity() {
        return activity;
    }

    public static void setActivity(Activity running) {
        activity = running;
    }
}
