/*
 * Starts the management service when the device finishes booting or when the service broadcasts
 * that it was destroyed, and can then open the Qt GUI after a delay. On Android 8.0 and later the
 * service is started as a foreground service, and managerService then calls startForeground. The
 * delay in seconds comes from the first line of the app-private file delay_boot_gui.txt; without a
 * readable number, no GUI is started.
 */
package eu.brivenex.brivenexAppManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.qtproject.qt5.android.bindings.QtActivity;

public class QtBootServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent != null){
            // action_ondestroy matches the broadcast sent by managerService.onDestroy, which makes
            // this receiver the path by which the service is restarted.
            if(intent.getAction().equals(action_boot) || intent.getAction().equals(action_ondestroy)){
                try{
                    Intent myServiceIntent = new Intent(context,managerService.class);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        Log.d(TAG, "QtBootServiceBroadcastReceiver :  startForegroundService");
                        context.startForegroundService(myServiceIntent);
                    } else {
                        Log.d(TAG, "QtBootServiceBroadcastReceiver :  startService");
                        context.startService(myServiceIntent);
                    }
                }catch(Exception ef){
                    ef.printStackTrace();
                }

                // The value -1 means no GUI launch. It stays -1 when the file is missing or its
                // first line is not an integer, and a -1 written in the file has the same effect.
                int Secs = -1;
                try (FileInputStream fis = context.openFileInput("delay_boot_gui.txt")) {
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    Secs = Integer.parseInt(bufferedReader.readLine());
                } catch (Exception ef) {
                    ef.printStackTrace();
                }

                if(Secs != -1){
                    // The wait runs on the main looper, so onReceive returns at once.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Intent activityIntent = new Intent(context, QtActivity.class);
                                // The receiver's context is not an Activity, so a new task is
                                // needed to start an activity from it.
                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(activityIntent);
                            } catch (Exception ef2){
                                Log.e(TAG, "QtBootServiceBroadcastReceiver :  starting the GUI failed", ef2);
                            }
                        }
                    }, Math.max(Secs, 0) * 1000L);  // Wait the configured number of seconds before starting the GUI
                }
            }
        }
    }

    /**
     * The two actions compared at the top of onReceive; TAG is the same tag managerService logs
     * under.
     */
    static final String action_boot="android.intent.action.BOOT_COMPLETED";
    static final String action_ondestroy="eu.brivenex.brivenexAppManager.ondestroy";
    private static final String TAG = "unitouchapp_service";
}
