/*
 * Defines the broadcast action strings and extra keys that senders and receivers of the app's
 * service messages share, plus the set of send operations. An implementation builds an Intent with
 * one of these actions, puts extras under the key constants and broadcasts it. Receivers match on
 * the same literal strings, so changing a value here cuts off any component still filtering on the
 * old one.
 */
package com.brivaro.libpositive.messages;

import android.content.Context;
import android.content.Intent;

import com.brivaro.libpositive.events.PositiveScheduledEvent;
import com.brivaro.libpositive.events.PositiveTransEvent;

public interface IMessages {


    /**
     * Action string for the progress dialog; no send method declared here uses it.
     */
    final static String APP_SVC_PROGRESS_DIALOG = "com.brivaro.PROGRESS_DIALOG";

    /**
     * Reuses the platform's boot-completed action so boot handling can be matched through the same
     * constant set as the custom events.
     */
    final static String BOOT_COMPLETED_EVENT = Intent.ACTION_BOOT_COMPLETED;
    final static String TRANSACTION_REQUEST_EVENT_OLD = "eft.com.TRANSACTION_REQUEST";
    /**
     * The result action with the older prefix; sendTransactionResults picks it when bSystemTxn is
     * true and picks TRANSACTION_RESULT_EVENT otherwise.
     */
    final static String TRANSACTION_RESULT_EVENT_OLD = "eft.com.TRANSACTION_RESULT";
    final static String DEACTIVATE_CLEAR_DATABASE_EVENT = "eft.com.DEACTIVATE_CLEAR_DATABASE";
    final static String MAIN_MENU_RESULT                = "com.brivaro.MAIN_MENU_RESULT";
    final static String LOGIN_RESULT                    = "com.brivaro.LOGIN_RESULT";

    /**
     * Extra key under which the PositiveEvent or PositiveTransEvent payload is attached to
     * standard, transaction and clear-database broadcasts.
     */
    final static String SERVICE_EVENT = "ServiceEvent";
    final static String EVENT_TYPE = "EventType";
    /**
     * Extra key for the optional language string on transaction requests; receivers read it by
     * this exact literal, so the value must stay unchanged.
     */
    final static String APP_LANGUAGE = "languae";

    final static String TRANSACTION_REQUEST_EVENT = "com.brivaro.TRANSACTION_REQUEST";
    final static String TRANSACTION_RESULT_EVENT = "com.brivaro.TRANSACTION_RESULT";
    final static String TRANSACTION_ACK_EVENT = "com.brivaro.TRANSACTION_ACK";
    final static String TRANSACTION_STATUS_EVENT = "com.brivaro.TRANSACTION_STATUS";
    final static String USER_ADMIN_EVENT = "com.brivaro.USER_ADMIN";
    /**
     * The USER_* keys are the extras of a user-admin broadcast; the two flags are always set,
     * while id, name and password appear only when non-empty.
     */
    final static String USER_SUPERVISOR = "UserSupervisor";
    final static String USER_DELETE = "UserDelete";
    final static String USER_ID = "UserId";
    final static String USER_NAME = "Username";
    final static String USER_PASSWORD_ID = "UserPassword";

    final static String SERVICE_START_EVENT = "com.brivaro.SVC_START";
    /**
     * Action of the scheduled batch broadcast; the batch upload request itself goes out on
     * STANDARD_EVENT, with its event type in the payload.
     */
    final static String BATCH_UPLOAD_EVENT = "com.brivaro.SCHD_BATCH";
    final static String STANDARD_EVENT = "com.brivaro.EVENT";
    final static String APP_UPDATE_COMPLETE_EVENT = "com.brivaro.INSTALL_COMPLETE";

    /**
     * Action owned by another package; sendPaxStoreUpdateRequest broadcasts it with no extras.
     */
    final static String PAX_PARAMS_DOWNLOAD_EVENT = "com.paxmarket.ACTION_TO_DOWNLOAD_PARAMS";
    final static String APP_UPDATE_EVENT = "com.brivaro.APP_UPDATE";
    final static String APP_DOWNLOAD_EVENT = "com.brivaro.APP_DOWNLOAD";
    final static String APP_RESTART_EVENT = "com.brivaro.SCHD_RESTART";

    final static String APP_CFG_SCHEDULE_EVENT = "com.brivaro.SCHEDULED_EVENT";
    final static String APP_REBOOT_EVENT = "com.brivaro.SCHD_REBOOT";
    final static String APP_REBOOT_WARNING_EVENT = "com.brivaro.REBOOT_WARNING";
    final static String APP_REBOOT_SUSPEND_EVENT = "com.brivaro.REBOOT_SUSPEND";

    final static String APP_REFRESH_SCREEN_EVENT = "com.brivaro.REFRESH_SCREEN";
    final static String APP_CHARGING_EVENT = "com.brivaro.CHARGING";

    final static String APP_REC_PERFORMED_EVENT = "com.brivaro.REC_PERFORMED";
    final static String APP_SEND_EFT_FILES_EVENT = "com.brivaro.APP_SEND_EFT_FILES";
    final static String APP_FINISH_UI_EVENT = "com.brivaro.FINISH_UI";

    final static String APP_DISABLE_CANCEL_EVENT = "com.brivaro.DISABLE_CANCEL";
    final static String APP_FINISH_TRANSACTION_EVENT = "com.brivaro.APP_FINISH_TRANSACTION_EVENT";

    final static String REPORT_REQUEST_EVENT = "com.brivaro.REPORT_REQUEST_EVENT";

    /**
     * The platform's power-connected and power-disconnected action strings, kept here so receivers
     * can match them next to the custom ones.
     */
    final static String ANDROID_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
    final static String ANDROID_POWER_DISCONNCETED = "android.intent.action.ACTION_POWER_DISCONNECTED";


    void sendTransactionRequest(Context o_context, PositiveTransEvent o_transEvent);

    /**
     * The two-argument overload forwards to this one with a null language, which leaves the
     * language extra off.
     */
    void sendTransactionRequest(Context o_context, PositiveTransEvent o_transEvent, String strLanguage);

    /**
     * Sent as its ordinal, so reordering these constants changes which report a receiver sees.
     */
    enum ReportType { XReport, ZReport, HistoryReport }

    void sendReportRequest(Context o_context, ReportType reportType);

    void sendUserRequest(Context o_context, boolean bDelete, String strUserId, String strUserName, String strUserPassword, boolean bSupervisor);

    /**
     * The display mode travels as a plain int next to the message text.
     */
    void sendTransactionStatus(Context o_context, String strTransMessage, int i_displayMode);

    /**
     * Reuses the caller's Intent, keeping its extras and only replacing its action.
     */
    void sendTransactionAcknowledgeCreation(Context o_context, Intent o_Intent);

    void sendBatchUploadRequest(Context o_context);

    void sendDownloadRequest(Context o_context, boolean bForce);


    /**
     * strPath names a folder; every regular file directly inside it is handed to the installer
     * activity.
     */
    void sendAppUpdateRequest(Context o_context, String strPath);

    void sendPaxStoreUpdateRequest(Context o_context);

    void sendTransactionResults(Context o_context, Intent o_Intent, boolean bSystemTxn);

    void sendClearDatabaseRequest(Context o_context);

    void sendAutoRebootRequest(Context o_context);

    void sendAutoRecRequest(Context o_context);

    void sendAutoRecResponse(Context o_context);

    void sendAutoStartRequest(Context o_context);

    void sendServiceStartRequest(Context o_context);

    /**
     * The trigger broadcasts the event's own action; the schedule request below instead sends the
     * event's fields so a receiver can set up the schedule.
     */
    void sendScheduledEventTrigger(Context o_context, PositiveScheduledEvent o_scheduleEvent);

    void sendScheduleEventRequest(Context o_context, PositiveScheduledEvent o_scheduleEvent);
}
