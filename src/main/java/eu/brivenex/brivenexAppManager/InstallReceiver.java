/*
 * Opens the system installer for an APK file when the broadcast it was registered for arrives. A
 * caller first supplies the file path and a fallback URI through setVars. onReceive then builds an
 * ACTION_VIEW intent from one of them, depending on the Android version, and unregisters itself,
 * so it fires at most once.
 */
package eu.brivenex.brivenexAppManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "unitouchapp_installReceiver";
    private String destination = "";
    private Uri uri;
    private static final String PROVIDER_PATH = ".provider";
    private static final String APP_INSTALL_MIME_TYPE = "application/vnd.android.package-archive";
    public InstallReceiver() {}

    /**
     * Must be called before the broadcast arrives, because destination is empty and uri is null
     * until then.
     */
    public void setVars(String pDest, Uri pUri)
    {
        destination = pDest;
        uri = pUri;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Log.d(TAG, "onReceive -> destination: " + destination + ", uri: " + uri);

        // From Android N onward, a file URI passed to another app triggers
        // FileUriExposedException. The path is therefore turned into a FileProvider content URI,
        // and read permission on it is granted to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Log.d(TAG, "onReceive -> START NOW!");

            String authority = "eu.brivenex.brivenexAppManager.fileprovider";

            File toInstall = new File(destination);
            Uri contentUri = FileProvider.getUriForFile(context, authority, toInstall);
            Log.d(TAG, "onReceive -> contentUri: " + contentUri);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            install.setData(contentUri);

            Log.d(TAG, "onReceive -> so startActivity");
            context.startActivity(install);

            // Unregistering inside onReceive limits each registration to one install prompt. It
            // requires that the receiver was registered dynamically, because otherwise
            // unregisterReceiver throws.
            context.unregisterReceiver(this);
        }
        else
        {
            Intent promptInstall  = new Intent(Intent.ACTION_VIEW);
            Log.d(TAG, "onReceive -> created intent ACTION_VIEW...");
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Below Android N, only the uri passed to setVars is used, and destination is ignored.
            promptInstall.setDataAndType(uri, APP_INSTALL_MIME_TYPE);
            context.startActivity(promptInstall);

            context.unregisterReceiver(this);
        }
    }
}
