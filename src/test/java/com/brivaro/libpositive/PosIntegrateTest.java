/*
 * Checks the read side of PosIntegrate and the result wrappers: JSON unpacking, the rule for
 * choosing a report, PositiveTransResult's JSON form and HistoryTransResult's Parcelable round
 * trip.
 */
package com.brivaro.libpositive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.brivaro.libpositive.wrappers.HistoryTransResult;
import com.brivaro.libpositive.wrappers.PositiveError;
import com.brivaro.libpositive.wrappers.PositiveReportResult;
import com.brivaro.libpositive.wrappers.PositiveTransResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Results and reports read back, and their JSON; the report request rule. */
@RunWith(RobolectricTestRunner.class)
public class PosIntegrateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unpackReadsResultAndReportJson() {
        // One intent carries both extras, and each unpack method reads only its own.
        Intent intent = new Intent()
                .putExtra("TransResult", "{\"UTI\":\"U-9\",\"amountTrans\":1250,\"transApproved\":true,\"error\":\"NO_ERROR\"}")
                .putExtra("ReportResult", "{\"reportType\":\"ZReport\",\"saleCount\":4}");
        PositiveTransResult result = PosIntegrate.unpackResult(app, intent);
        assertEquals("U-9", result.getUTI());
        assertEquals(1250, result.getAmountTrans());
        assertTrue(result.isTransApproved());
        assertEquals(PositiveError.NO_ERROR, result.getError());
        PositiveReportResult report = PosIntegrate.unpackReport(app, intent);
        assertEquals("ZReport", report.getReportType());
        assertEquals(4, report.getSaleCount());
        // refundAmount is absent from the JSON, so Gson leaves it at 0.
        assertEquals(0, report.getRefundAmount());

        // A missing extra and text that is not JSON both give null rather than an exception.
        assertNull(PosIntegrate.unpackResult(app, new Intent()));
        assertNull(PosIntegrate.unpackReport(app, new Intent().putExtra("ReportResult", "not json")));
    }

    @Test
    public void executeReportWithoutMarkedReportSendsNothing() {
        HashMap<PosIntegrate.CONFIG_TYPE, String> config = new HashMap<>();
        // Only the exact string "true" marks a report, so "false" leaves none marked and nothing
        // is broadcast.
        config.put(PosIntegrate.CONFIG_TYPE.CT_ZREPORT, "false");
        assertEquals(PositiveError.CONFIG_ERROR,
                PosIntegrate.executeReport(app, PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_RECONCILIATION, config));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void jsonObjectRenamesUtiAndHexesTheCryptogram() throws Exception {
        PositiveTransResult result = new PositiveTransResult();
        result.setUTI("U-1");
        result.setTransDetails(true);
        result.setTransResponse(true);
        // The array holds nine bytes, but only the first eight appear in the expected hex,
        // upper-case with two digits per byte.
        result.setEmvCryptogram(new byte[]{0x0A, 1, 2, 3, 4, 5, 6, (byte) 0xF3, 9});
        JSONObject json = result.getJSONObject();
        assertEquals("U-1", json.getString("uti"));
        // The JSON renames UTI to uti and leaves out the two boolean flags set above.
        assertFalse(json.has("UTI") || json.has("transDetails") || json.has("transResponse"));
        assertEquals("0A010203040506F3", json.getString("emvCryptogram"));

        // A seven-byte array, shorter than the eight bytes that are hexed, makes getJSONObject
        // return null.
        result.setEmvCryptogram(new byte[7]);
        assertNull(result.getJSONObject());
    }

    @Test
    public void historyListSurvivesParcel() {
        HistoryTransResult entry = new HistoryTransResult();
        entry.setTransAmount(1250);
        entry.setTransDate("2026-12-16 10:30");
        entry.setTransPan("****1111");
        entry.setRnn("R1");
        entry.setReceiptNo(7);
        // The Parcel must be rewound to position 0 before it can read back what was written.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Collections.singletonList(entry));
        parcel.setDataPosition(0);
        List<HistoryTransResult> copies = parcel.createTypedArrayList(HistoryTransResult.CREATOR);
        HistoryTransResult copy = copies.get(0);
        // The type and approval were never set, so these values come from HistoryTransResult
        // itself and survive the parcel.
        assertEquals("SALE_AUTO", copy.getTransType());
        assertEquals("APPROVED", copy.getTransApproved());
        assertEquals(1250, copy.getTransAmount());
        assertEquals("2026-12-16 10:30", copy.getTransDate());
        assertEquals("****1111", copy.getTransPan());
        assertEquals("R1", copy.getRnn());
        assertEquals(7, copy.getReceiptNo());
    }
}
