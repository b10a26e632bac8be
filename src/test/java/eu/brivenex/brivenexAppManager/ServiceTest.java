/*
 * Drives the app under Robolectric and checks what it asks Android to do, not its internals: boot
 * broadcasts, service starts, stops and alarms recorded by the shadows, registered receivers, sent
 * broadcasts and log lines. The shared setup from AppTestBase (app, download, idle, startService,
 * nextStartedActivity, startedClass) is used throughout. Robolectric's queues of started services
 * and activities are consumed one entry per call, so each test must assert starts in the order the
 * code issues them. The Viva Wallet test also opens a real socket to TcpServer.PORT, which needs
 * the service running first.
 */
package eu.brivenex.brivenexAppManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Boot start, the management service, the status server, SET_VAR, the Viva Wallet callback and the service check. */
public class ServiceTest extends AppTestBase {
    /**
     * Each call takes the next recorded start from Robolectric's queue, so a start asserted out of
     * order or twice shows up as the wrong class.
     */
    private String nextStartedService() {
        return startedClass(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootStartsServiceAndOpensGuiOnlyWithDelayFile() throws Exception {
        // With no delay_boot_gui.txt yet, boot must start only the service and leave the activity
        // queue empty.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(managerService.class.getName(), nextStartedService());
        assertNull(nextStartedActivity());

        try (FileOutputStream out = app.openFileOutput("delay_boot_gui.txt", 0)) {
            // A delay of 0 seconds: the GUI opens in the same idle pass as the service start.
            out.write("0\n".getBytes());
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(managerService.class.getName(), nextStartedService());
        assertEquals(QtActivity.class.getName(), startedClass(nextStartedActivity()));

        // A long delay must not hold the main thread: the GUI opens later, once the time has passed.
        try (FileOutputStream out = app.openFileOutput("delay_boot_gui.txt", 0)) {
            out.write("10\n".getBytes());
        }
        long start = System.nanoTime();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // 5_000_000_000 ns is 5 seconds, half the 10-second delay, so a receiver that slept
        // through the delay on the main thread would fail here.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        assertNull(nextStartedActivity());
        // Advances the paused main looper's clock by 10 seconds, which runs the delayed start
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(QtActivity.class.getName(), startedClass(nextStartedActivity()));
    }

    @Test
    public void serviceRunsInForegroundAndComesBack() throws Exception {
        ServiceController<managerService> controller = startService();
        managerService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown, hence the channel check below.
        assertEquals("brivenex_appservice_channelid", notification.getChannelId());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

        // Removing the task must schedule an alarm whose PendingIntent restarts managerService;
        // ELAPSED_REALTIME fires on the boot clock without waking the device.
        service.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(managerService.class.getName(), startedClass(shadowOf(alarm.operation).getSavedIntent()));

        // A destroy the app did not ask for must start the service again.
        controller.destroy();
        idle();
        assertEquals(managerService.class.getName(), nextStartedService());

        managerService.startMyService(app);
        assertEquals(managerService.class.getName(), nextStartedService());
        // startMyService also leaves uams_logcat.txt in the download folder.
        assertTrue(new File(download, "uams_logcat.txt").exists());
        ServiceController<managerService> running = startService();
        // The stop is recorded by the shadow as a stopped managerService; the destroy that follows
        // must then start nothing.
        managerService.stopMyService(app);
        assertEquals(managerService.class.getName(), startedClass(shadowOf(app).getNextStoppedService()));
        // Stopped on purpose, it stays stopped.
        running.destroy();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void vivaWalletUriReachesStatusServerClient() throws Exception {
        // The service must be running: the SET_VAR receiver found below and the status server the
        // socket reads are only there after it starts.
        startService();
        // Only senders holding the app's own signature permission reach the SET_VAR receiver.
        ShadowApplication.Wrapper registered = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(NativeFunctionsReceiver.SET_VAR)).findFirst().get();
        assertEquals(NativeFunctionsReceiver.PERMISSION, registered.broadcastPermission);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                app.getPackageManager().getPermissionInfo(NativeFunctionsReceiver.PERMISSION, 0).getProtection());

        // Launchers and browsers add extras to the view intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("brivenexappmanager://result?status=success&tid=42"))
                .putExtra("com.android.browser.application_id", "browser");
        // The custom brivenexappmanager scheme must resolve to VivaWalletActivity through the
        // manifest; extras play no part in resolving.
        assertEquals(VivaWalletActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(VivaWalletActivity.class, view).setup();
        idle();
        // The activity turns the URI into a SET_VAR broadcast bound to this package, so only this
        // app's receiver gets it.
        Intent setVar = shadowOf(app).getBroadcastIntents().stream().filter(i -> NativeFunctionsReceiver.SET_VAR.equals(i.getAction())).findFirst().get();
        assertEquals(app.getPackageName(), setVar.getPackage());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("tid=42")));
        assertFalse(read(new File(download, "managerService_java_log.txt")).contains("tid=42"));
        // The server may still be coming up on another thread: a refused connection is retried
        // every 100 ms for 51 attempts (0 to 50), about 5 seconds, then the last ConnectException
        // is thrown.
        for (int attempt = 0; ; attempt++) {
            try (Socket client = new Socket("localhost", TcpServer.PORT)) {
                assertEquals(view.getDataString(), new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                return;
            } catch (ConnectException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void vivaWalletExtrasAreSentAsDebugText() throws Exception {
        startService();
        // An intent without data carries no result URI: its extras go out as ADD_DEBUG_TEXT and no
        // SET_VAR is sent.
        Robolectric.buildActivity(VivaWalletActivity.class, new Intent().putExtra("status", "fail")).setup();
        idle();
        List<String> actions = shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(actions.contains(NativeFunctionsReceiver.ADD_DEBUG_TEXT));
        assertFalse(actions.contains(NativeFunctionsReceiver.SET_VAR));
        // The log line proves the receiver handled the broadcast, not only that it was sent.
        assertTrue(ShadowLog.getLogsForTag("UAM_NativeFunctionsReceiver").stream().anyMatch(l -> l.msg.equals("got intent ADD_DEBUG_TEXT")));
    }

    @Test
    public void serviceCheckFindsTheListedService() {
        // Both variants read ActivityManager's running-service list, which the shadow starts
        // empty, and answer with 0 or 1.
        assertEquals(0, JavaUtils.isServiceRunning(app));
        assertEquals(0, JavaUtils.isServiceRunning_nv(app));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, managerService.class);
        // Only the component name is set, so a match can rest on that alone.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        assertEquals(1, JavaUtils.isServiceRunning(app));
        assertEquals(1, JavaUtils.isServiceRunning_nv(app));
    }
}
