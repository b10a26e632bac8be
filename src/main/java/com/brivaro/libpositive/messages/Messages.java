/*
 * Sends the app's service messages as Android broadcasts, plus one explicit activity start for app
 * updates. Each send method builds a fresh Intent, or takes over the caller's, sets one action
 * from IMessages, attaches payload extras and sends it through the given Context. Callers reach
 * the single shared object through getInstance. The update path lists a folder, turns each file
 * into a FileProvider content URI, grants access and starts a fixed installer activity with the
 * URIs attached.
 */
package com.brivaro.libpositive.messages;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.core.content.FileProvider;
import android.util.Log;

import com.brivaro.libpositive.events.PositiveEvent;
import com.brivaro.libpositive.events.PositiveScheduledEvent;
import com.brivaro.libpositive.events.PositiveTransEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Messages implements IMessages {

    private final static String TAG = "Messages";
    /**
     * Created on the first getInstance call and returned on every call after it.
     */
    private static IMessages instance;

    public static IMessages getInstance() {

        if (instance == null) {
            instance = new Messages();
        }
        return instance;
    }

    @Override
    public void sendTransactionAcknowledgeCreation(Context o_context, Intent o_Intent) {

        if (o_Intent != null) {
            // Changes the caller's Intent in place, so the caller's object ends up with the
            // acknowledgement action. A null intent sends nothing.
            o_Intent.setAction(TRANSACTION_ACK_EVENT);

            Log.i(TAG, "Send Transaction Acknowledgement");

            o_context.sendBroadcast(o_Intent);
        }

    }

    @Override
    public void sendUserRequest(Context o_context, boolean bDelete, String strUserId, String strUserName, String strUserPassword, boolean bSupervisor) {

        Intent o_intent = new Intent();
        o_intent.setAction(USER_ADMIN_EVENT);

        // Both flags are always present; a null or empty id, name or password is left out entirely
        // rather than sent as an empty value.
        o_intent.putExtra(USER_SUPERVISOR, bSupervisor);
        o_intent.putExtra(USER_DELETE, bDelete);
        if (strUserId != null && strUserId.length() > 0) {
            o_intent.putExtra(USER_ID, strUserId);
        }
        if (strUserName != null && strUserName.length() > 0) {
            o_intent.putExtra(USER_NAME, strUserName);
        }
        if (strUserPassword != null && strUserPassword.length() > 0) {
            o_intent.putExtra(USER_PASSWORD_ID, strUserPassword);
        }

        Log.i(TAG, "Send User Request");

        o_context.sendBroadcast(o_intent);

    }

    @Override
    public void sendTransactionRequest(Context o_context, PositiveTransEvent o_transEvent, String strLanguage) {

        Intent o_intent = new Intent();
        o_intent.setAction(TRANSACTION_REQUEST_EVENT);
        o_intent.putExtra(SERVICE_EVENT, o_transEvent);
        // Only null is filtered here, so an empty language string is still attached.
        if (strLanguage != null) {
            o_intent.putExtra(APP_LANGUAGE, strLanguage);
        }

        Log.i(TAG, "Send Transaction Request");

        o_context.sendBroadcast(o_intent);
    }

    @Override
    public void sendTransactionRequest(Context o_context, PositiveTransEvent o_transEvent) {

        sendTransactionRequest(o_context, o_transEvent, null);
    }

    @Override
    public void sendTransactionResults(Context o_context, Intent o_Intent, boolean bSystemTxn) {

        if (o_Intent == null) {
            return;
        }
        // true leads to the older-prefixed result action and false to the current one; a null
        // intent returns before anything is sent.
        if (bSystemTxn) {
            o_Intent.setAction(TRANSACTION_RESULT_EVENT_OLD);
        } else {
            o_Intent.setAction(TRANSACTION_RESULT_EVENT);
        }
        o_context.sendBroadcast(o_Intent);
    }

    @Override
    public void sendBatchUploadRequest(Context o_context) {

        // Goes out on the generic STANDARD_EVENT action, so receivers tell requests apart by the
        // event type inside the SERVICE_EVENT payload.
        PositiveEvent o_serviceEvent = new PositiveEvent(PositiveEvent.EventType.BATCH_UPLOAD, true);

        Intent intent = new Intent();
        intent.setAction(STANDARD_EVENT);
        intent.putExtra(SERVICE_EVENT, o_serviceEvent);

        Log.i(TAG, "Send Batch Upload Request");

        o_context.sendBroadcast(intent);
    }

    @Override
    public void sendAutoRebootRequest(Context o_context) {

        PositiveEvent o_serviceEvent = new PositiveEvent(PositiveEvent.EventType.AUTO_REBOOT, true);

        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach packages in the stopped state,
        // which Android skips by default; the batch upload request above does not set it.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(STANDARD_EVENT);
        intent.putExtra(SERVICE_EVENT, o_serviceEvent);

        Log.i(TAG, "Send AutoReboot Request");

        o_context.sendBroadcast(intent);
    }

    @Override
    public void sendAutoRecRequest(Context o_context) {

        PositiveEvent o_serviceEvent = new PositiveEvent(PositiveEvent.EventType.AUTO_REC, true);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(STANDARD_EVENT);
        intent.putExtra(SERVICE_EVENT, o_serviceEvent);

        Log.i(TAG, "Send AutoRec Request");

        o_context.sendBroadcast(intent);
    }

    @Override
    public void sendAutoRecResponse(Context o_context) {

        Intent intent = new Intent();
        // A bare action with no extras, sent once a reconciliation has been performed.
        intent.setAction(APP_REC_PERFORMED_EVENT);

        Log.i(TAG, "Send Auto rec Response");

        o_context.sendBroadcast(intent);
    }

    @Override
    public void sendAutoStartRequest(Context o_context) {

        PositiveEvent o_serviceEvent = new PositiveEvent(PositiveEvent.EventType.AUTO_START, true);

        Intent intent = new Intent();
        intent.setAction(STANDARD_EVENT);
        intent.putExtra(SERVICE_EVENT, o_serviceEvent);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        Log.i(TAG, "Send Auto Start Request");

        o_context.sendBroadcast(intent);
    }

    @Override
    public void sendDownloadRequest(Context o_context, boolean bForce) {

        Intent o_intent = new Intent();
        o_intent.setAction(APP_DOWNLOAD_EVENT);
        // The force flag travels under the literal key "isForce", which is not among the IMessages
        // constants.
        o_intent.putExtra("isForce", bForce);

        Log.i(TAG, "Send Download Request");

        o_context.sendBroadcast(o_intent);
    }

    @Override
    public void sendServiceStartRequest(Context o_context) {

        Intent intent = new Intent();
        intent.setAction(SERVICE_START_EVENT);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        Log.i(TAG, "Send Service Start Request");

        o_context.sendBroadcast(intent);

    }

    @Override
    public void sendScheduledEventTrigger(Context o_context, PositiveScheduledEvent o_scheduleEvent) {

        Intent o_intent = new Intent();
        // The event must be non-null, because its action becomes the broadcast action and no
        // extras are added.
        o_intent.setAction(o_scheduleEvent.getAction());

        Log.i(TAG, "Send Schedule Event Trigger Request");

        o_context.sendBroadcast(o_intent);
    }

    @Override
    public void sendScheduleEventRequest(Context o_context, PositiveScheduledEvent o_scheduleEvent) {

        Intent o_intent = new Intent();

        o_intent.setAction(APP_CFG_SCHEDULE_EVENT);
        // The type is sent as an enum ordinal together with the action and trigger time, so a
        // receiver can rebuild the scheduled event from three plain extras.
        o_intent.putExtra("type", o_scheduleEvent.getType().ordinal());
        o_intent.putExtra("action", o_scheduleEvent.getAction());
        o_intent.putExtra("triggerTime", o_scheduleEvent.getTriggerTime());

        Log.i(TAG, "Send Schedule Event Request");

        o_context.sendBroadcast(o_intent);

    }

    @Override
    public void sendAppUpdateRequest(Context o_context, String strPath) {
        // Uses the caller's package name as the FileProvider authority and strPath as the folder,
        // targeting a fixed installer activity; the boolean result is ignored.
        sendFilesToActivity(
                "com.brivaro.APP_UPDATE",
                o_context,
                o_context.getPackageName(),
                strPath,
                "com.brivaro.eftinstaller",
                "com.brivaro.eftinstaller.MainActivity");
    }

    @Override
    public void sendPaxStoreUpdateRequest(Context o_context) {

        Intent o_intent = new Intent(PAX_PARAMS_DOWNLOAD_EVENT);

        Log.i(TAG, "Send Pax Store Update Request");

        o_context.sendBroadcast(o_intent);
    }

    @Override
    public void sendClearDatabaseRequest(Context o_context) {

        // Sent on the deactivate/clear-database action rather than STANDARD_EVENT, while still
        // carrying a CLEAR_DATABASE event in the payload.
        PositiveEvent o_serviceEvent = new PositiveEvent(PositiveEvent.EventType.CLEAR_DATABASE, true);
        Intent o_intent = new Intent();
        o_intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        o_intent.setAction(DEACTIVATE_CLEAR_DATABASE_EVENT);
        o_intent.putExtra(SERVICE_EVENT, o_serviceEvent);

        Log.i(TAG, "Send Clear Database Request");

        o_context.sendBroadcast(o_intent);

    }

    /**
     * Builds an explicit intent for toPackage/toClass, grants URI access for each regular file in
     * strFolder, attaches all those URIs as EXTRA_STREAM and starts the activity. strAuthority
     * must match a FileProvider declared for these files.
     */
    private static boolean sendFilesToActivity(String strAction,
                                               Context o_context,
                                               String strAuthority,
                                               String strFolder,
                                               String toPackage,
                                               String toClass) {

        boolean bRet = false;

        Intent shareIntent = new Intent();
        shareIntent.setAction(strAction);
        shareIntent.setComponent(new ComponentName(toPackage, toClass));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; without it
        // startActivity from a non-activity context throws.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        File download = new File(strFolder);
        // listFiles returns null when the path is not a readable directory; the method then
        // returns false without starting anything.
        File[] filesInDownload = download.listFiles();
        if (filesInDownload == null) {
            return bRet;
        }

        ArrayList<Uri> apkUris = new ArrayList<>();
        // Resolves the explicit component; an empty list skips the grant loop, but startActivity
        // is still called below.
        List<ResolveInfo> ris = o_context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Grant URI access for each file to this package and to every resolved receiver
        for (int count = 0, cntt = ris.size(); count < cntt; ++count) {

            ResolveInfo ri = ris.get(count);

            for (File apk : filesInDownload) {
                if (!apk.isDirectory()) {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for this authority.
                    Uri uri = FileProvider.getUriForFile(o_context, strAuthority, apk);

                    o_context.getApplicationContext().grantUriPermission(strAuthority, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    o_context.getApplicationContext().grantUriPermission(strAuthority, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    o_context.getApplicationContext().grantUriPermission(strAuthority, uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                    o_context.getApplicationContext().grantUriPermission(ri.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    o_context.getApplicationContext().grantUriPermission(ri.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    o_context.getApplicationContext().grantUriPermission(ri.activityInfo.packageName, uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                }
            }
        }

        // Builds the URI list once, however many activities resolved; subdirectories are skipped,
        // so a folder holding a.apk and sub/ yields one URI.
        for (File apk : filesInDownload) {
            if (!apk.isDirectory()) {
                Uri uri = FileProvider.getUriForFile(o_context, strAuthority, apk);
                apkUris.add(uri);
            }

        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, apkUris);

        Log.i(TAG, "Send App Update Request to: " + toPackage + " : " + toClass);

        o_context.startActivity(shareIntent);

        return bRet;
    }

    @Override
    public void sendReportRequest(Context o_context, ReportType reportType) {

        Intent o_intent = new Intent();
        o_intent.setAction(REPORT_REQUEST_EVENT);
        // Sent as the ordinal: XReport 0, ZReport 1, HistoryReport 2.
        o_intent.putExtra("ReportType", reportType.ordinal());

        Log.i(TAG, "Send Report Request");

        o_context.sendBroadcast(o_intent);

    }

    @Override
    public void sendTransactionStatus(Context o_context, String strTransMessage, int i_displayMode) {

        Intent o_intent = new Intent();
        o_intent.setAction(TRANSACTION_STATUS_EVENT);
        // Message and display mode use the literal keys "StatusEvent" and "StatusEnum", which
        // receivers must match exactly.
        o_intent.putExtra("StatusEvent", strTransMessage);
        o_intent.putExtra("StatusEnum", i_displayMode);

        Log.i(TAG, "Send Transaction Status");

        o_context.sendBroadcast(o_intent);
    }

}
