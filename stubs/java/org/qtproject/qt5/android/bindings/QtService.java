// Stand-in for Qt for Android's QtService (the host, not served): a Service that loads the Qt C++
// app's native library when created.
package org.qtproject.qt5.android.bindings;

import android.app.Service;

public abstract class QtService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike Qt's QtService, no Qt application starts.
        System.loadLibrary("brivenexAppManager");
    }
}
