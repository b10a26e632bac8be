/*
 * Static helpers that a Qt application calls to reach Android features: installing an APK,
 * injecting a tap, restarting or killing the process, setting the clock through su, reading
 * device, network and Wi-Fi details, adjusting brightness, opening permission and device-admin
 * screens, checking whether the manager service runs, and dumping logs to the Download folder.
 * Methods that start activities take the foreground activity from QtNative.activity(); only
 * installApp and touchIt check it for null first. Results go back as int codes or as strings,
 * several of them joined with "#" or marker text for the caller to split. The only shared state is
 * the pair of static fields that setDeviceAdmin fills lazily.
 */
package eu.brivenex.brivenexAppManager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.qtproject.qt5.android.QtNative;

public class JavaUtils {
    private static final String TAG = "brivenexAppManager";
    /**
     * Cached policy manager, filled by setDeviceAdmin from whichever context reaches it first and
     * reused on every later call.
     */
    public static DevicePolicyManager mgr=null;
    /**
     * Cached admin component for the DeviceAdmin receiver; like mgr, it is built once and then
     * kept.
     */
    public static ComponentName cn=null;
    /**
     * Protected and empty, so the class is used through its static methods, yet subclasses can
     * still be created.
     */
    protected JavaUtils() {
    }

    /**
     * Returns 0 once the installer intent is started, -3 when no activity can handle it, and -1
     * when Qt has no activity yet; any other exception, such as one from FileProvider, is not
     * caught here.
     */
    public static int installApp(String path) {
        File apkFile;
        if (QtNative.activity() != null) {
            try {
                Uri contentUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // allow file:// URIs to be handed to the package installer
                    try {
                        StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // a file:// URI would throw FileUriExposedException: hand the APK through the FileProvider
                        contentUri = FileProvider.getUriForFile(QtNative.activity(), "eu.brivenex.brivenexAppManager.fileprovider", new File(path));
                    }
                }
                apkFile = new File(path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = contentUri != null ? contentUri : Uri.fromFile(apkFile);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer open as its own task, and the read grant lets it
                // open a content URI from the FileProvider.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                QtNative.activity().startActivity(intent);
                return 0;
            } catch (ActivityNotFoundException ignored) {
                return -3;
            }
        }
        else {
            return -1;
        }
    }

    /**
     * A null context gives the text "[*null*]" instead of a path; otherwise the app-specific
     * external files directory is used while storage is mounted, and the internal files directory
     * when it is not.
     */
    public static String GetSdCardPath(Context c) {
        if (c==null) {
            return "[*null*]";
        }
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File myFilesDir=c.getExternalFilesDir(null);
            return myFilesDir.getAbsolutePath();
        } else {
            File myFilesDir=c.getFilesDir();
            return myFilesDir.getAbsolutePath();
        }
    }

    /**
     * The context is only checked for null; the path is the shared public Download folder,
     * whatever the context.
     */
    public static String GetDownloadPath(Context c) {
        if (c==null) {
            return "[*null*]";
        }
        File myFilesDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return  myFilesDir.getAbsolutePath();
    }

    /**
     * Returns 1 on success, -1 if sending the down event throws, -10 if sending the up event
     * throws, and -99 when there is no activity; x and y are in the decor view's coordinates.
     */
    public static int touchIt(int x, int y, int touchTime) {
        if (QtNative.activity() != null) {
            ViewGroup mView = (ViewGroup) QtNative.activity().getWindow().getDecorView();
            long downTime = SystemClock.uptimeMillis();
            // Both events share downTime and this eventTime, so touchTime only moves the reported
            // event time forward; for example a touchTime of 200 stamps both events 200 ms after
            // the press began.
            long eventTime = SystemClock.uptimeMillis() + touchTime;
            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);

                try {
                    mView.dispatchTouchEvent(motionEvent);
                } catch (Throwable th) {
                    return -1;
                }

            // release at the same point to complete the tap
                    motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
                    try {
                        mView.dispatchTouchEvent(motionEvent);
                    } catch (Throwable tt) {
                        return -10;
                    }
        return 1; //no error
        } else {
            return -99; //not initialized
        }
    }

    /**
     * Works by setting an alarm that relaunches the app's launcher activity and then ending the
     * process; the alarm must be set before killApp, because killApp(true) calls System.exit.
     */
    public static boolean restart_APP(Context mContextNow) {
        try {
            if (mContextNow != null) {
                PackageManager mPackageManager = mContextNow.getPackageManager();
                if (mPackageManager != null) {
                    Intent mStartActivity = mPackageManager.getLaunchIntentForPackage(mContextNow.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        // The fixed request code 223344 with FLAG_CANCEL_CURRENT replaces any
                        // restart intent still pending from an earlier call.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(mContextNow, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) mContextNow.getSystemService(Context.ALARM_SERVICE);
                        // RTC is wall-clock time, so the relaunch fires about one second after
                        // now, once the process is gone.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                        killApp(true);
                        return true;
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
        return false;
    }


    /**
     * true leaves through System.exit(0) with finalizers run first; false kills the process
     * outright by its own pid.
     */
    public static void killApp(boolean keepPrefs) {
        if (keepPrefs) {
            System.runFinalizersOnExit(true);
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Runs the date command by writing it to the standard input of an su shell; the trailing exit
     * line ends that shell so waitFor can return.
     */
    public static String setDateTime(String nDD) {
        try {
            String mDate = null;
            Process mProcess = null;
            Runtime mRuntime = Runtime.getRuntime();
            mProcess = mRuntime.exec("su");

            //we are going to change date and time on terminal---------
            mDate = "date -s " + shellQuote(nDD.trim()) + "; \nexit\n";
            DataOutputStream mOs = new DataOutputStream(mProcess.getOutputStream());
            mOs.writeBytes(mDate);
            mOs.flush();
            mOs.close();
            mProcess.waitFor();
            mProcess.destroy();
            // Success only means the command was run through su. Its exit status is not checked, so
            // a refused su or a bad date still returns this. The status code comes before the
            // marker, and any exception text comes after it.
            return "1[#_NF_#]";
        } catch (IOException | InterruptedException e) {
            return "-1[#_NF_#]" + e.toString();
        }
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' so the shell reads it
     * as one word; for example it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
    /**
     * Same value as getAndroidSdkVersion, returned as text, for example "30".
     */
    public static String getAndroidSdkVersion2() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    /**
     * Three Build fields joined by "#", in the order device, model, product.
     */
    public static String getDevice() {
        return Build.DEVICE + "#" + Build.MODEL + "#" + Build.PRODUCT;
    }

    /**
     * Each non-loopback address of every interface is appended with the "[*#13*]" marker in front,
     * so a non-empty result starts with the marker, for example "[*#13*]a[*#13*]b" for two
     * addresses; a SocketException leaves whatever was collected so far, and no addresses gives
     * "".
     */
    public static String getIP_addresses() {
        String mAllIP = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        mAllIP += "[*#13*]" + inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return mAllIP;

    }

    /**
     * Only the first interface not named "lo" is examined: its hardware address is returned, or ""
     * if it has none, and later interfaces are not tried.
     */
    public static String getMAC_address() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("lo")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits and a colon; %X prints a negative
                // byte as its unsigned value, so {0x02, 0xAB} builds "02:AB:", and the trailing
                // colon is then removed to give "02:AB".
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            return "";
        }
        return "";
    }

    /**
     * nE is a fraction where 1.0 means full brightness, and "" is treated as "1.0"; text that is
     * not a number throws NumberFormatException from parseFloat.
     */
    public static String setScreenBrightness(Context context, String nE) {
        if ("".equals(nE)) {
            nE="1.0";
        }
        float currentBrightness = Float.parseFloat(nE);
        // Scales to the 0 to 255 setting and truncates: "0.5" gives 127 and "1.0" gives 255.
        int brightness = (int)(currentBrightness * 255);


            ContentResolver cResolver_sysB = context.getContentResolver();
            // A result of 0 or below, for example from "0.001" or a negative value, writes nothing
            // and returns "0"; otherwise manual mode is set first, so the automatic mode does not
            // override the value, and "1" is returned.
            if (brightness>0) {
                Settings.System.putInt(cResolver_sysB, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(cResolver_sysB, Settings.System.SCREEN_BRIGHTNESS, brightness);
                return  "1";
            } else {
                return "0";
            }

    }

    /**
     * Returns "1" when the app may already write system settings; otherwise it opens that
     * permission screen for this package and returns "0" without waiting for the user.
     */
    public static String setWriteSettingsPermission(Context context) {
        if (!Settings.System.canWrite(context)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + QtNative.activity().getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            QtNative.activity().startActivity(intent);
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Same pattern as setWriteSettingsPermission, for the draw-over-other-apps permission.
     */
    public static String setCanDrawOverLays(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    .setData(Uri.parse("package:" + QtNative.activity().getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            QtNative.activity().startActivity(intent);
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Before Android O there is no per-app setting, so "1" is returned; from O on, "-1" means the
     * unknown-sources screen was opened and the user's choice is not yet known.
     */
    public static String setInstallPackagesPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (!canInstall)
            {
                int REQUEST_CODE_UNKNOWN_APP = 1234;
                QtNative.activity().startActivityForResult(
                new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            .setData(Uri.parse(String.format("package:%s", QtNative.activity().getPackageName()))),
                        REQUEST_CODE_UNKNOWN_APP
                );
                return "-1";
            }
        }
         return "1";
    }

    /**
     * Returns "1" both when the admin is already active and when the activation prompt has been
     * started; any exception, for example when there is no activity, gives "0".
     */
    public static String setDeviceAdmin(Context context) {
        try {
            if (mgr==null) {
                mgr = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            if (cn==null) {
                cn = new ComponentName(context, DeviceAdmin.class);
            }
            boolean active = mgr.isAdminActive(cn);
            if (!active) {
                Intent intent = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        "You should enable the app!");
                QtNative.activity().startActivity(intent);

            }
            return "1";
        } catch (Exception e) {
            System.out.println("Failed to set device admin!");
            return "0";
        }
    }

    /**
     * Returns 1 on every path, including when the settings screen is opened; request code 1234 is
     * what the activity's result callback receives when the user leaves that screen.
     */
    public static int checkIfApkCanBeInstalled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                // ask the user to allow installs from unknown sources for this app
                final int REQUEST_CODE_UNKNOWN_APP = 1234;

                QtNative.activity().startActivityForResult(
                new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse(String.format("package:%s", QtNative.activity().getPackageName()))),
                REQUEST_CODE_UNKNOWN_APP);} else {
                    return 1;
            }
        }
        return 1;
    }

    public static int enableWifi(Context context, boolean setOn) {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(setOn);
        return 1; //always returns 1
    }

    /**
     * density is the scale factor against a 160 dpi baseline, so a 320 dpi screen returns "2.0".
     */
    public static String getDPI(Context contextDPI) {
        float density = contextDPI.getResources().getDisplayMetrics().density;
        return String.valueOf(density);
    }

    public static int isServiceRunning(Context context) {
        Log.i(TAG, "starting function isServiceRunning...");
        return checkServiceRunning(managerService.class, context);
    }

    /**
     * Matches the fully qualified name of serviceClass against the class name of each running
     * service; Integer.MAX_VALUE asks for every entry the system will return.
     */
    private static int checkServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("unitouchapp_service", "Service is running");
                return 1;
            }
        }

        Log.i(TAG, "Service not is running");
        return 0;
    }

    public static int isServiceRunning_nv(Context context) {
        return checkServiceRunning_nv(managerService.class, context);
    }

    /**
     * Same check as checkServiceRunning without the logging: 1 when found, 0 when not.
     */
    private static int checkServiceRunning_nv(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return 1;
            }
        }
        return 0;
    }

    // Writes the captured logcat to uams_logcat.txt in the Download folder
    public static void getLogCatNow(Context contextLogCat, String nStack, String nPID) {
        // The file is created without append mode, so each call replaces the previous dump, and
        // the text is encoded in the platform default charset.
        String tmpLogCat = getLogCat(nStack, nPID);
        String mStackTxt;
        File fFile;
        mStackTxt = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        fFile = new File(mStackTxt, "uams_logcat.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fFile);
            byte[] buffer = tmpLogCat.getBytes();
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * nPID must not be null, because equals is called on it; an empty nPID keeps the whole capture
     * for nStack, and a null capture gives "".
     */
    public static String getLogCat(String nStack, String nPID) {
        Log.d(TAG, "do getLogCat");
        String oLog="";
        Logger.LogCapture nLog = Logger.getLogCat(nStack);
        //narrow the capture only if a filter value is given
        if (nPID.equals("")) {
            //do nothing
        } else {
            nLog = nLog.getCaptureFromDT(nPID);
        }
        if (nLog!=null) {
            oLog = nLog.toString();
        }
        return oLog;
    }

    public static String getWifiStrength(Context c) {
        WifiManager wManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo  wInfo= wManager.getConnectionInfo();
        int signalStrengthRSSI=wInfo.getRssi();
// Get WiFi BSSID
        String bssid=wInfo.getBSSID();
// Get percent
        int signalStrengthPercent=0;
        // RSSI maps linearly onto 0 to 100 percent between -100 dBm and -55 dBm and is clamped
        // outside that range.
        if (signalStrengthRSSI<=(-100)) {
            signalStrengthPercent=0;
        }
        else if (signalStrengthRSSI>=(-55)) {
            signalStrengthPercent=100;
        }
        else{
            float difference = 100 - 0;
            float differenceRSSI = -55-(-100);
            // factor is 100/45, about 2.22, so an RSSI of -70 gives (−70+100)×2.22 = 66.7,
            // truncated to 66.
            float factor = difference / differenceRSSI;
            signalStrengthPercent=(int) ((signalStrengthRSSI-(-100))*factor);
        }

        // Format is "rssi#percent#bssid", for example "-70#66#" followed by the BSSID; if getBSSID
        // returns null, the string ends with "null".
        return Integer.toString(signalStrengthRSSI)+"#"+Integer.toString(signalStrengthPercent)+"#"+bssid;
    }

    public static String getCurrentSSID(Context cwifi) {
        WifiManager wManager = (WifiManager)cwifi.getSystemService(Context.WIFI_SERVICE);
        WifiInfo  wInfo= wManager.getConnectionInfo();
        // Returned exactly as WifiInfo gives it, with no quotes stripped and no check for an
        // unknown SSID.
        String ssid = wInfo.getSSID();
        return ssid;
    }

    /**
     * A null context makes the call do nothing, though the context is not used otherwise; each
     * call overwrites the file in the Download folder rather than appending to it.
     */
    public static void saveInfoToFile(Context cFile, String nInfo) {
        if (cFile==null) return;
        String mLog2File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/managerService_java_log.txt";
        try {
                FileOutputStream fos = new FileOutputStream (new File(mLog2File));
                fos.write(nInfo.getBytes());
                fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
