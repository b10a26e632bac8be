/*
 * Checks, under Robolectric, the action, extras and flags of each broadcast the Messages singleton
 * sends, plus the activity it starts for an app update. Each step calls one send method and then
 * reads the newest recorded broadcast, so the assertions depend on the order of the sends.
 */
package com.brivaro.libpositive;

import static com.brivaro.libpositive.messages.IMessages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivaro.libpositive.events.PositiveEvent;
import com.brivaro.libpositive.events.PositiveEvent.EventType;
import com.brivaro.libpositive.events.PositiveScheduledEvent;
import com.brivaro.libpositive.events.PositiveTransEvent;
import com.brivaro.libpositive.messages.IMessages;
import com.brivaro.libpositive.messages.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** The broadcasts that libpositive sends to the payment app. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IMessages messages = Messages.getInstance();

    /**
     * Robolectric records every sendBroadcast on the application in order, so the last element is
     * always the newest send.
     */
    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent lastSent() {
        return sent().get(sent().size() - 1);
    }

    @Test
    public void transactionMessages() {
        PositiveTransEvent event = new PositiveTransEvent(PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_SALE, "9.99");
        // The overload without a language leaves APP_LANGUAGE out of the intent altogether.
        messages.sendTransactionRequest(app, event);
        assertEquals(TRANSACTION_REQUEST_EVENT, lastSent().getAction());
        assertEquals("9.99", ((PositiveTransEvent) lastSent().getSerializableExtra(SERVICE_EVENT)).getAmount());
        assertFalse(lastSent().hasExtra(APP_LANGUAGE));
        messages.sendTransactionRequest(app, event, "el");
        assertEquals("el", lastSent().getStringExtra(APP_LANGUAGE));

        messages.sendReportRequest(app, ReportType.ZReport);
        assertEquals(REPORT_REQUEST_EVENT, lastSent().getAction());
        // The report type travels as an int extra; ZReport is 1.
        assertEquals(1, lastSent().getIntExtra("ReportType", -1));
        // A status carries its text as StatusEvent and its number as StatusEnum.
        messages.sendTransactionStatus(app, "Remove card", 3);
        assertEquals("Remove card", lastSent().getStringExtra("StatusEvent"));
        assertEquals(3, lastSent().getIntExtra("StatusEnum", -1));

        messages.sendTransactionAcknowledgeCreation(app, new Intent());
        assertEquals(TRANSACTION_ACK_EVENT, lastSent().getAction());
        messages.sendTransactionResults(app, new Intent(), true);
        // The boolean picks the action: true sends TRANSACTION_RESULT_EVENT_OLD, and false sends
        // TRANSACTION_RESULT_EVENT.
        assertEquals(TRANSACTION_RESULT_EVENT_OLD, lastSent().getAction());
        messages.sendTransactionResults(app, new Intent(), false);
        assertEquals(TRANSACTION_RESULT_EVENT, lastSent().getAction());
        int count = sent().size();
        messages.sendTransactionAcknowledgeCreation(app, null);
        messages.sendTransactionResults(app, null, false);
        // A null intent sends nothing, so the number of recorded broadcasts is unchanged.
        assertEquals(count, sent().size());
    }

    /**
     * Sends through one method, then checks the newest broadcast's action, the EventType of its
     * ServiceEvent extra (null when there is none) and whether FLAG_INCLUDE_STOPPED_PACKAGES is
     * set. The action doubles as the failure message, so a failure names the case that broke.
     */
    private void assertSends(Consumer<Context> send, String action, EventType type, boolean includesStopped) {
        send.accept(app);
        Intent intent = lastSent();
        assertEquals(action, intent.getAction());
        PositiveEvent event = (PositiveEvent) intent.getSerializableExtra(SERVICE_EVENT);
        assertEquals(action, type, event == null ? null : event.getType());
        assertEquals(action, includesStopped, (intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
    }

    @Test
    public void serviceMessages() {
        assertSends(messages::sendBatchUploadRequest, STANDARD_EVENT, EventType.BATCH_UPLOAD, false);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets a broadcast reach apps in the stopped state. The
        // batch upload, rec response, PAX store and download sends must go without it.
        assertSends(messages::sendAutoRebootRequest, STANDARD_EVENT, EventType.AUTO_REBOOT, true);
        assertSends(messages::sendAutoRecRequest, STANDARD_EVENT, EventType.AUTO_REC, true);
        assertSends(messages::sendAutoRecResponse, APP_REC_PERFORMED_EVENT, null, false);
        assertSends(messages::sendAutoStartRequest, STANDARD_EVENT, EventType.AUTO_START, true);
        assertSends(messages::sendServiceStartRequest, SERVICE_START_EVENT, null, true);
        assertSends(messages::sendClearDatabaseRequest, DEACTIVATE_CLEAR_DATABASE_EVENT, EventType.CLEAR_DATABASE, true);
        assertSends(messages::sendPaxStoreUpdateRequest, PAX_PARAMS_DOWNLOAD_EVENT, null, false);
        // sendDownloadRequest also takes a force flag, so a lambda fits it to the one-argument
        // shape; the flag comes back as the isForce extra.
        assertSends(context -> messages.sendDownloadRequest(context, true), APP_DOWNLOAD_EVENT, null, false);
        assertTrue(lastSent().getBooleanExtra("isForce", false));

        // The test expects the empty and null arguments to leave USER_NAME and USER_PASSWORD_ID
        // out, while the delete and supervisor flags are still set.
        messages.sendUserRequest(app, true, "7", "", null, false);
        Intent user = lastSent();
        assertEquals(USER_ADMIN_EVENT, user.getAction());
        assertEquals("7", user.getStringExtra(USER_ID));
        assertFalse(user.hasExtra(USER_NAME) || user.hasExtra(USER_PASSWORD_ID));
        assertTrue(user.getBooleanExtra(USER_DELETE, false));
        assertFalse(user.getBooleanExtra(USER_SUPERVISOR, true));
    }

    @Test
    public void scheduledEvents() {
        PositiveScheduledEvent event = new PositiveScheduledEvent(EventType.AUTO_REBOOT, true, APP_REBOOT_EVENT, 1234L);
        // The trigger broadcasts the action stored in the event itself.
        messages.sendScheduledEventTrigger(app, event);
        assertEquals(APP_REBOOT_EVENT, lastSent().getAction());
        messages.sendScheduleEventRequest(app, event);
        Intent request = lastSent();
        assertEquals(APP_CFG_SCHEDULE_EVENT, request.getAction());
        // The schedule request flattens the event into plain extras. The type is sent as its
        // ordinal, so reordering EventType changes the number sent.
        assertEquals(EventType.AUTO_REBOOT.ordinal(), request.getIntExtra("type", -1));
        assertEquals(APP_REBOOT_EVENT, request.getStringExtra("action"));
        assertEquals(1234L, request.getLongExtra("triggerTime", -1));
    }

    @Test
    public void appUpdateSharesTheFolderFilesWithTheInstaller() throws Exception {
        // The folder holds a subfolder and one file, and only regular files are shared, so the
        // single URI expected is app.apk's.
        File folder = new File(app.getExternalFilesDir(null), "update");
        assertTrue(new File(folder, "old").mkdirs());
        assertTrue(new File(folder, "app.apk").createNewFile());
        messages.sendAppUpdateRequest(app, folder.getPath());

        // An app update starts an activity of the installer rather than sending a broadcast.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(APP_UPDATE_EVENT, share.getAction());
        assertEquals(new ComponentName("com.brivaro.eftinstaller", "com.brivaro.eftinstaller.MainActivity"), share.getComponent());
        // Files are shared as content URIs under the app's provider authority, with the path taken
        // relative to the external files directory.
        assertEquals(Collections.singletonList(Uri.parse("content://eu.brivenex.brivenexAppManager/external_files/update/app.apk")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // A folder that does not exist starts no activity.
        messages.sendAppUpdateRequest(app, new File(folder, "missing").getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
