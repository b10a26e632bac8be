/*
 * Exercises the helpers that the Qt side calls in JavaUtils, against Robolectric's shadows. It
 * covers the screens opened for installs and permissions, the settings written, the device and
 * network facts read, the restart alarm, su and logcat run through programs found on PATH, and
 * files written to Download. Helpers that need the Qt activity are called first without it and
 * then again after openQtActivity.
 */
package eu.brivenex.brivenexAppManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The helper calls that the Qt side makes through JNI. */
public class JavaUtilsTest extends AppTestBase {

    @Test
    public void installAndPermissionRequestsOpenTheirScreens() {
        // With no Qt activity the install returns -1; once one is open it returns 0 and starts a
        // viewer for the APK MIME type.
        assertEquals(-1, JavaUtils.installApp("/sdcard/Download/app.apk"));
        openQtActivity();
        assertEquals(0, JavaUtils.installApp("/sdcard/Download/app.apk"));
        assertEquals("application/vnd.android.package-archive", nextStartedActivity().getType());

        // MODE_ERRORED denies write-settings, so the helper opens the settings screen and answers
        // "0".
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals("0", JavaUtils.setWriteSettingsPermission(app));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStartedActivity().getAction());
        assertEquals("0", JavaUtils.setCanDrawOverLays(app));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStartedActivity().getAction());
        // Each call that lacks its permission starts the matching settings screen. The return type
        // and value differ per helper, as asserted here.
        assertEquals("-1", JavaUtils.setInstallPackagesPermission(app));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStartedActivity().getAction());
        assertEquals(1, JavaUtils.checkIfApkCanBeInstalled(app));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStartedActivity().getAction());
        assertEquals("1", JavaUtils.setDeviceAdmin(app));
        Intent admin = nextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        // The admin request names DeviceAdmin as the component to activate.
        assertEquals(new ComponentName(app, DeviceAdmin.class), admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void downloadedApkOpensInstallerThroughFileProvider() throws Exception {
        File apk = new File(app.getExternalFilesDir(null), "update.apk");
        assertTrue(apk.createNewFile());
        InstallReceiver receiver = new InstallReceiver();
        // The receiver is given the APK's path and file URI before the download completes.
        receiver.setVars(apk.getPath(), Uri.fromFile(apk));
        QtActivity activity = openQtActivity();
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The system hands a receiver registered on an activity that activity (Robolectric would
        // hand it a ContextImpl, which may not start an activity without FLAG_ACTIVITY_NEW_TASK).
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // It is registered once, so the broadcast would reach exactly this receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(complete).size());
        receiver.onReceive(activity, complete);

        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file URI becomes a FileProvider content URI, with the package name plus
        // .fileprovider as the authority and the path under external_files.
        assertEquals("content://eu.brivenex.brivenexAppManager.fileprovider/external_files/update.apk", install.getDataString());
        // The receiver unregisters itself after handling the completion.
        assertTrue(shadowOf(app).getReceiversForIntent(complete).isEmpty());
    }

    @Test
    public void screenBrightnessScalesTheFraction() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // 0.5 of 255 is 127.5, which is stored as 127, and the mode switches to manual.
        assertEquals("1", JavaUtils.setScreenBrightness(app, "0.5"));
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // 0.003 of 255 is 0.765, which becomes 0. The helper refuses that with "0", and the
        // earlier 127 stays.
        assertEquals("0", JavaUtils.setScreenBrightness(app, "0.003"));
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // An empty fraction sets full brightness, 255.
        assertEquals("1", JavaUtils.setScreenBrightness(app, ""));
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void touchReachesTheQtActivity() {
        // -99 is the answer when there is no Qt activity to touch.
        assertEquals(-99, JavaUtils.touchIt(10, 20, 100));
        openQtActivity();
        assertEquals(1, JavaUtils.touchIt(10, 20, 100));
    }

    @Test
    public void deviceInfo() {
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), JavaUtils.getAndroidSdkVersion2());
        assertEquals(Build.DISPLAY, JavaUtils.getBuildNumber());
        // Device, model and product, joined with #.
        assertEquals(Build.DEVICE + "#" + Build.MODEL + "#" + Build.PRODUCT, JavaUtils.getDevice());
        assertEquals("1.0", JavaUtils.getDPI(app));
        // While external storage is not mounted, the path falls back to the internal files
        // directory.
        assertEquals(app.getFilesDir().getAbsolutePath(), JavaUtils.GetSdCardPath(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), JavaUtils.GetSdCardPath(app));
        assertEquals(download.getAbsolutePath(), JavaUtils.GetDownloadPath(app));
        // A null context gives a marker string instead of a path.
        assertEquals("[*null*]", JavaUtils.GetDownloadPath(null));
    }

    @Test
    public void networkInfo() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Shop");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        // Each pair is an RSSI and the percentage expected for it: -100 gives 0, -55 gives 100,
        // and values between rise, e.g. -99 gives 2. The result joins RSSI, percentage and BSSID
        // with #.
        for (int[] rssiPercent : new int[][]{{-100, 0}, {-99, 2}, {-56, 97}, {-55, 100}}) {
            shadowOf(info).setRssi(rssiPercent[0]);
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals(rssiPercent[0] + "#" + rssiPercent[1] + "#aa:bb:cc:dd:ee:ff", JavaUtils.getWifiStrength(app));
        }
        // The SSID comes back with its quotes.
        assertEquals("\"Shop\"", JavaUtils.getCurrentSSID(app));
        assertEquals(1, JavaUtils.enableWifi(app, false));
        assertFalse(wifi.isWifiEnabled());

        String addresses = JavaUtils.getIP_addresses();
        // There may be no local addresses; otherwise each entry starts with the marker, and
        // loopback is left out.
        assertTrue(addresses, addresses.isEmpty() || addresses.startsWith("[*#13*]"));
        assertFalse(addresses.contains("[*#13*]127.0.0.1"));
        // Upper-case hex pairs joined by colons, or an empty string.
        assertTrue(JavaUtils.getMAC_address().matches("([0-9A-F]{2}(:[0-9A-F]{2})*)?"));
    }

    @Test
    public void restartSetsTheRelaunchAlarm() {
        // On the JVM, killApp's System.runFinalizersOnExit throws: the exit step never runs here.
        assertThrows(NoSuchMethodError.class, () -> JavaUtils.restart_APP(app));
        // The alarm is set before the exit step, so it can still be checked after the call throws.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm's PendingIntent relaunches QtActivity.
        assertEquals(QtActivity.class.getName(), startedClass(shadowOf(alarm.operation).getSavedIntent()));
    }

    @Test
    public void setDateTimeWritesTheQuotedDateCommandToSu() throws Exception {
        // Only the stand-in su may run: the build puts stubs/bin first on PATH.
        assertTrue(System.getenv("PATH").startsWith(new File("stubs/bin").getAbsolutePath() + ":"));
        File suLog = new File(System.getenv("SU_STANDIN_LOG"));
        suLog.delete();
        // The helper trims the date, quotes it, writes the date command and exit to su, and
        // returns at once.
        assertEquals("1[#_NF_#]", JavaUtils.setDateTime(" 2026-12-16 10:30:00 "));
        String expected = "date -s '2026-12-16 10:30:00'; \nexit\n";
        // su runs on its own, so the log is polled up to 50 times at 100 ms, about five seconds,
        // until it holds the expected text.
        for (int attempt = 0; attempt < 50 && !(suLog.exists() && read(suLog).equals(expected)); attempt++) {
            Thread.sleep(100);
        }
        assertEquals(expected, read(suLog));
    }

    @Test
    public void logCatCaptureAndInfoFile() throws Exception {
        String header = "--------- beginning of main";
        String first = "12-16 10:00:00.000 I/tag( 1): first";
        String second = "12-16 10:00:01.500 I/tag( 1): second";
        Files.write(new File(System.getenv("LOGCAT_STANDIN_FILE")).toPath(), Arrays.asList(header, first, second));
        // The logcat output is read from the file named by the environment variable. An empty date
        // returns every line, header included.
        assertEquals(header + "\n" + first + "\n" + second, JavaUtils.getLogCat("main", ""));
        // A date between the two lines keeps only the second; a date after both gives an empty
        // string rather than null.
        assertEquals(second, JavaUtils.getLogCat("main", "12-16 10:00:01.000"));
        assertEquals("", JavaUtils.getLogCat("main", "12-16 10:00:02.000"));

        JavaUtils.getLogCatNow(app, "main", "12-16 10:00:00.000");
        // getLogCatNow writes the capture from the given time to uams_logcat.txt in Download, so
        // the header is left out.
        assertEquals(first + "\n" + second, read(new File(download, "uams_logcat.txt")));
        JavaUtils.saveInfoToFile(app, "service started");
        // saveInfoToFile writes to managerService_java_log.txt in Download, and the file holds
        // exactly the given text.
        assertEquals("service started", read(new File(download, "managerService_java_log.txt")));
    }
}
