// Stand-in for Qt for Android's QtActivity (the host, not served): becomes QtNative.activity() and
// loads the Qt C++ app's native library, as Qt's own loads the app's libraries.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Qt's QtActivity, only loads the library; no Qt application starts.
        System.loadLibrary("brivenexAppManager");
        QtNative.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (QtNative.activity() == this) {
            QtNative.setActivity(null);
        }
        super.onDestroy();
    }
}
