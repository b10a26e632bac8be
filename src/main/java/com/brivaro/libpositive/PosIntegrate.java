/*
 * Builds request events from a config map and hands them to the Messages singleton, which
 * broadcasts them to the payment app. Results come back as intents whose string extras hold JSON,
 * and Gson turns that JSON into result wrappers. The two directions share no state:
 * executeTransaction and executeReport only send, while unpackResult and unpackReport only read an
 * intent the caller already received. A report request returns its outcome as a PositiveError,
 * while a missing or unreadable result comes back as null.
 */
package com.brivaro.libpositive;

import android.content.Context;
import android.content.Intent;

import com.brivaro.libpositive.events.PositiveTransEvent;
import com.brivaro.libpositive.messages.IMessages;
import com.brivaro.libpositive.messages.Messages;
import com.brivaro.libpositive.wrappers.PositiveError;
import com.brivaro.libpositive.wrappers.PositiveReportResult;
import com.brivaro.libpositive.wrappers.PositiveTransResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

/**
 * Entry point for apps: sends transaction and report requests to the payment app and unpacks the
 * JSON results it broadcasts back.
 */
public class PosIntegrate {

    /**
     * Keys of the config map: executeTransaction reads only CT_AMOUNT and CT_LANGUAGE, and
     * executeReport reads only the three report keys.
     */
    public enum CONFIG_TYPE { CT_AMOUNT, CT_LANGUAGE, CT_XREPORT, CT_ZREPORT, CT_HISTORYREPORT }

    public enum TRANSACTION_TYPE { TRANSACTION_TYPE_SALE, TRANSACTION_TYPE_RECONCILIATION }

    public static void executeTransaction(Context context, TRANSACTION_TYPE transactionType, HashMap<CONFIG_TYPE, String> config) {
        // HashMap.get gives null for an absent key, so the amount and the language may be null;
        // config itself must not be null.
        PositiveTransEvent transEvent = new PositiveTransEvent(transactionType, config.get(CONFIG_TYPE.CT_AMOUNT));
        Messages.getInstance().sendTransactionRequest(context, transEvent, config.get(CONFIG_TYPE.CT_LANGUAGE));
    }

    /**
     * Requests the first report that the configuration marks "true": CONFIG_ERROR when none is.
     */
    public static PositiveError executeReport(Context context, TRANSACTION_TYPE transactionType, HashMap<CONFIG_TYPE, String> config) {
        IMessages.ReportType reportType;
        // The keys are checked in X, Z, History order and must equal "true" exactly. With
        // CT_XREPORT "false" and CT_ZREPORT "true", the ZReport is sent; "TRUE" counts as
        // unmarked.
        if ("true".equals(config.get(CONFIG_TYPE.CT_XREPORT))) {
            reportType = IMessages.ReportType.XReport;
        } else if ("true".equals(config.get(CONFIG_TYPE.CT_ZREPORT))) {
            reportType = IMessages.ReportType.ZReport;
        } else if ("true".equals(config.get(CONFIG_TYPE.CT_HISTORYREPORT))) {
            reportType = IMessages.ReportType.HistoryReport;
        } else {
            return PositiveError.CONFIG_ERROR;
        }
        Messages.getInstance().sendReportRequest(context, reportType);
        return PositiveError.NO_ERROR;
    }

    public static PositiveTransResult unpackResult(Context context, Intent intent) {
        return unpack(intent, "TransResult", PositiveTransResult.class);
    }

    public static PositiveReportResult unpackReport(Context context, Intent intent) {
        return unpack(intent, "ReportResult", PositiveReportResult.class);
    }

    /**
     * Reads the JSON of the string extra; null when the extra is missing or not JSON.
     */
    private static <T> T unpack(Intent intent, String extraName, Class<T> resultClass) {
        String json = intent.getStringExtra(extraName);
        if (json == null) {
            return null;
        }
        try {
            // Fields missing from the JSON keep Gson's defaults, such as 0 for a number. Malformed
            // text raises JsonParseException (JsonSyntaxException is a subclass), and that yields
            // null.
            return new Gson().fromJson(json, resultClass);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
