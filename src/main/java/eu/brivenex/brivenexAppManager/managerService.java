/*
 * Keeps a long-running Qt service alive that hosts a TCP server thread and a
 * NativeFunctionsReceiver. startMyService and stopMyService are the entry points. onStartCommand
 * puts the service in the foreground on Android 8.0 and later, then starts the server and the
 * receiver. When the service is destroyed without stopMyService, onDestroy broadcasts an action
 * that QtBootServiceBroadcastReceiver answers by starting it again. onTaskRemoved also schedules a
 * restart by alarm one second later, and the stopRequested flag ties these paths together.
 */
package eu.brivenex.brivenexAppManager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.qtproject.qt5.android.bindings.QtService;

public class managerService extends QtService {
    private static final String TAG = "unitouchapp_service";
    /**
     * Holds the receiver created by the latest onStartCommand; each start replaces it.
     */
    private static NativeFunctionsReceiver nativeFunctionsReceiver;
    /**
     * Set by stopMyService, so onDestroy does not ask for a restart; the next start clears it.
     */
    private static volatile boolean stopRequested = false;

    /**
     * Both steps are wrapped so a failure is only printed, and the log capture runs even if
     * starting the service failed.
     */
    public static void startMyService(Context context){
        Log.d(TAG, "Starting service [startMyService]");
        JavaUtils.saveInfoToFile(context,"Starting service [startMyService]");
        try {
            // On Android 8.0 and later startForegroundService is used, and the service must then
            // call startForeground, which onStartCommand does.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, managerService.class));
            } else
            {
                context.startService(new Intent(context, managerService.class));
            }
        }catch(Exception ef){
            ef.printStackTrace();
        }
        try{
            JavaUtils.getLogCatNow(context, "main", "");
        }catch(Exception ef){
            ef.printStackTrace();
        }

    }
    public static void stopMyService(Context context){
        Log.d(TAG, "Stopping service [stopMyService]");
        // Set before stopService so the flag is already true when onDestroy runs.
        stopRequested = true;
        context.stopService(new Intent(context, managerService.class ));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "Service onStartCommand()");
        JavaUtils.saveInfoToFile(this,"Service onStartCommand()");
        // Cleared on every start, so a later destroy sends the restart broadcast again.
        stopRequested = false;

        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String NOTIFICATION_CHANNEL_ID = createNotificationChannel(notificationManager);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                Notification notification = notificationBuilder.setOngoing(true)
                        .setContentTitle("Brivenex management service")
                        .setContentText("active...")
                        .setSmallIcon(R.drawable.icon)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .build();
                // Required after startForegroundService; ID_SERVICE identifies the ongoing
                // notification.
                startForeground(ID_SERVICE, notification);
            }

            // region TCP Server
            try {
                // Runs on every start command, so each one creates a new TcpServer on its own
                // thread.
                TcpServer server = new TcpServer(this);
                Thread serverThread = new Thread(server);
                serverThread.start();
            } catch  (Exception e) {
                Log.d(TAG, "Exception starting TCP service!");
                JavaUtils.saveInfoToFile(this,"Exception starting TCP service!");
                e.printStackTrace();
            }
            // end region TCP Server

            try {
                nativeFunctionsReceiver = new NativeFunctionsReceiver();
                nativeFunctionsReceiver.initReceiver(this);
            } catch  (Exception e) {
                Log.d(TAG, "Exception initializing the NativeFunctionsReceiver!");
                JavaUtils.saveInfoToFile(this,"Exception initializing the NativeFunctionsReceiver!");
                e.printStackTrace();
            }

        } catch (Exception ef){
            ef.printStackTrace();
            JavaUtils.getLogCatNow(this, "main", "");
        }
        // On Android 8.0 and later the system does not recreate the service after killing it, so
        // restarts rely on the onDestroy broadcast and onTaskRemoved. Older versions return
        // START_STICKY.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG, "Service onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent){
        Log.d(TAG, "Service onBind()");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent){
        super.onRebind(intent);
    }

    @Override
    public void onDestroy(){

        Log.d(TAG, "Service onDestroy()");
        try{
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }catch (Exception ef){
            ef.printStackTrace();
        }

        // QtBootServiceBroadcastReceiver listens for this action and starts the service again,
        // unless stopMyService stopped it on purpose.
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even when it is in the
        // stopped state.
        if (!stopRequested) {
            Intent intent = new Intent("eu.brivenex.brivenexAppManager.ondestroy");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(intent);
        }

        super.onDestroy();

    }

    private String createNotificationChannel(NotificationManager notificationManager){
        String channelId = "brivenex_appservice_channelid";
        String channelName = "Brivenex app management service";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        // The channel is built with IMPORTANCE_HIGH but set to IMPORTANCE_NONE before it is
        // registered, so it is registered as NONE; the notification itself uses PRIORITY_MIN.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task. A one-shot PendingIntent starts this service
        // again about 1000 ms later on the elapsed-realtime clock, which does not wake the device.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    private static final int ID_SERVICE = 101;
}
