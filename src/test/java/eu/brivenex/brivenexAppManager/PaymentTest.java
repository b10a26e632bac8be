/*
 * Drives the app's payment paths under Robolectric. Broadcasts from the payment apps go to the
 * app's receivers and are checked by what reaches the Qt natives, which log each call. Requests
 * made through Pax are checked as the newest broadcast, and the PAX store, navigation bar and NFC
 * are checked through Pax and the NeptuneLite SDK classes.
 */
package eu.brivenex.brivenexAppManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.brivaro.libpositive.PosIntegrate;
import com.brivaro.libpositive.events.PositiveTransEvent;
import com.brivaro.libpositive.wrappers.HistoryTransResult;
import com.brivaro.libpositive.wrappers.PositiveReportResult;
import com.brivaro.libpositive.wrappers.PositiveTransResult;
import com.google.gson.Gson;
import com.pax.dal.entity.ENavigationKey;
import com.pax.neptunelite.api.NeptuneLiteUser;

import org.junit.Test;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Payment app results, sale and report requests, PAX store, navigation bar and NFC. */
public class PaymentTest extends AppTestBase {
    /**
     * Action of the payment app's result broadcasts, whose ReceiverResultType tells reports,
     * history and sales apart.
     */
    private static final String RESULT = "com.brivaro.TRANSACTION_RESULT";

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void handpointEndOfPayBringsQtActivityToFront() {
        app.sendBroadcast(new Intent(HandpointReceiver.HP_TRANSACTION_RESULT).putExtra("ReceiverResultType", "Declined"));
        app.sendBroadcast(new Intent(HandpointReceiver.HP_TRANSACTION_STATUS).putExtra("statusType", "STATUS_INFO_HP")
                .putExtra("statusInfo_status", "CARD_INSERTED"));
        idle();
        // A Declined result and a status update start no activity; the status is only logged, with
        // its value in quotes.
        assertNull(nextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("UAP_HandpointReceiver").stream().anyMatch(l -> l.msg.contains("'CARD_INSERTED'")));

        app.sendBroadcast(new Intent(HandpointReceiver.HP_TRANSACTION_RESULT).putExtra("ReceiverResultType", "EndOfPay"));
        idle();
        // Only an EndOfPay result brings QtActivity to the front.
        assertEquals(QtActivity.class.getName(), startedClass(nextStartedActivity()));
    }

    @Test
    public void paxResultsReachTheQtSideAsJson() {
        // Opened first so that the results have a Qt side to reach.
        openQtActivity();
        PositiveReportResult report = new PositiveReportResult();
        report.setSaleCount(3);
        report.setSaleAmount(1000);
        report.setRefundCount(1);
        report.setRefundAmount(200);
        report.setCompletionCount(1);
        report.setCompletionAmount(300);
        app.sendBroadcast(new Intent(RESULT).putExtra("ReceiverResultType", "Reports").putExtra("ReportResult", new Gson().toJson(report)));
        HistoryTransResult entry = new HistoryTransResult();
        entry.setTransAmount(1250);
        app.sendBroadcast(new Intent(RESULT).putExtra("ReceiverResultType", "History Reports")
                .putParcelableArrayListExtra("HistoryList", new ArrayList<>(Collections.singletonList(entry))));
        PositiveTransResult sale = new PositiveTransResult();
        sale.setUTI("U-1");
        sale.setCardType("EMV");
        sale.setCardPan("4111111111111111");
        sale.setTransDetails(true);
        sale.setEmvCryptogram(new byte[]{1, 2, 3, 4, 5, 6, 7, (byte) 0xF3});
        app.sendBroadcast(new Intent(RESULT).putExtra("ReceiverResultType", "Sale").putExtra("TransResponse", true)
                .putExtra("TransResult", new Gson().toJson(sale)));
        app.sendBroadcast(new Intent(RESULT).putExtra("ReceiverResultType", "Sale").putExtra("TransResult", "no json"));
        app.sendBroadcast(new Intent("com.brivaro.TRANSACTION_STATUS").putExtra("StatusEvent", "Insert card"));
        // The broadcasts wait in the queue until idle, and then all five are handled in the order
        // sent.
        idle();

        List<String> calls = nativeCalls();
        // One native call for each of the five broadcasts, in send order.
        assertEquals(5, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("native_sendPax_TRANSACTION_RESULT_EVENT(Reports, {"));
        // Amounts are in cents and are shown as units after the count: a sale amount of 1000 gives
        // "3|10.0". NET TOTAL adds the counts, 3+1+1=5, and the amounts with refunds subtracted,
        // 10.0-2.0+3.0=11.0.
        assertTrue(calls.get(0), calls.get(0).contains("\"SALE\":\"3|10.0\",\"REFUND\":\"1|2.0\",\"COMPLETION\":\"1|3.0\",\"NET TOTAL\":\"5|11.0\""));
        // 1250 shows as 12.5, and the entry's type is its default, SALE_AUTO.
        assertTrue(calls.get(1), calls.get(1).startsWith("native_sendPax_TRANSACTION_RESULT_EVENT(History Reports, [{\"Type\":\"SALE_AUTO\",\"Amount\":12.5,"));
        // A sale is passed on in PositiveTransResult's JSON form, so the same renaming and
        // eight-byte hex apply.
        assertEquals("native_sendPax_TRANSACTION_RESULT_EVENT(Sale, " + sale.getJSONObject() + ")", calls.get(2));
        assertTrue(calls.get(2), calls.get(2).contains("\"uti\":\"U-1\"") && calls.get(2).contains("\"emvCryptogram\":\"01020304050607F3\""));
        // Text that is not JSON reaches the Qt side as null.
        assertEquals("native_sendPax_TRANSACTION_RESULT_EVENT(Sale, null)", calls.get(3));
        assertEquals("native_sendPax_TRANSACTION_STATUS_EVENT(Insert card)", calls.get(4));
    }

    @Test
    public void saleAndReportRequestsAreSent() {
        // The amount and the language go through unchanged; the language extra is named languae.
        Pax.lib_executeTransaction("12.50", "en");
        Intent request = lastBroadcast();
        assertEquals("com.brivaro.TRANSACTION_REQUEST", request.getAction());
        PositiveTransEvent event = (PositiveTransEvent) request.getSerializableExtra("ServiceEvent");
        assertEquals(PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_SALE, event.getTransactionType());
        assertEquals("12.50", event.getAmount());
        assertEquals("en", request.getStringExtra("languae"));

        // Report numbers 1 to 3 map to ReportType extras 0 to 2.
        for (int reportType = 1; reportType <= 3; reportType++) {
            Pax.lib_executeReport(reportType);
            assertEquals("com.brivaro.REPORT_REQUEST_EVENT", lastBroadcast().getAction());
            assertEquals(reportType - 1, lastBroadcast().getIntExtra("ReportType", -1));
        }
    }

    @Test
    public void paxStoreReportsToTheQtSide() throws Exception {
        openQtActivity();
        // The PAX store methods are private, so the test calls them by reflection.
        Method init = Pax.class.getDeclaredMethod("initPaxStore", String.class, String.class);
        Method terminalInfo = Pax.class.getDeclaredMethod("getPaxTerminalInfo");
        init.setAccessible(true);
        terminalInfo.setAccessible(true);
        // The first init uses an empty key and secret: it reports 0, and the terminal info that
        // follows is an error. The second init uses both values, reports 1, and the terminal info
        // then carries the model.
        init.invoke(null, "", "");
        terminalInfo.invoke(null);
        init.invoke(null, "key", "secret");
        terminalInfo.invoke(null);

        List<String> calls = nativeCalls();
        // Ten calls in all; only those whose content the test pins are checked.
        assertEquals(10, calls.size());
        assertEquals("native_setVarFromJava(paxSdkStoreInitDone, 0)", calls.get(0));
        assertTrue(calls.get(2), calls.get(2).startsWith("native_setTerminalInfo([_ERROR_]"));
        assertEquals("native_setVarFromJava(getPaxTerminalInfoDone, 0)", calls.get(3));
        assertEquals("native_setVarFromJava(paxSdkStoreInitDone, 1)", calls.get(5));
        assertTrue(calls.get(7), calls.get(7).startsWith("native_setTerminalInfo(") && calls.get(7).contains(Build.MODEL));
        assertEquals("native_setVarFromJava(getPaxTerminalInfoDone, 1)", calls.get(8));
        // The last call marks the store callback as no longer busy.
        assertEquals("native_setVarFromJava(paxStoreCallBackBusy, 0)", calls.get(9));
    }

    @Test
    public void navigationBarAndNfcSerial() {
        Pax.pax_showNavBar();
        NeptuneLiteUser.Sys sys = (NeptuneLiteUser.Sys) NeptuneLiteUser.getInstance().getDal(app).getSys();
        // Showing the bar both enables and shows it, with BACK on and RECENT off.
        assertTrue(sys.navigationBarEnabled && sys.navigationBarShown);
        assertEquals(true, sys.navigationKeys.get(ENavigationKey.BACK));
        assertEquals(false, sys.navigationKeys.get(ENavigationKey.RECENT));

        System.setProperty("pax.picc.card", "04A1B20F");
        // The serial comes from the card the PICC returns, which here follows the pax.picc.card
        // system property; with no card the result is "-1".
        assertEquals("04A1B20F", new Pax().getPaxNfcSerialNum());
        System.clearProperty("pax.picc.card");
        assertEquals("-1", new Pax().getPaxNfcSerialNum());
    }
}
