/*
 * Turns payment-terminal broadcasts into calls into native code. For TRANSACTION_RESULT, onReceive
 * reads the ReceiverResultType extra and builds one of three things: a JSON summary of a report, a
 * JSON array of history entries, or the library's transaction JSON. It passes that, with the type,
 * to native_sendPax_TRANSACTION_RESULT_EVENT. For TRANSACTION_STATUS it forwards the StatusEvent
 * string to native_sendPax_TRANSACTION_STATUS_EVENT. Amounts arrive in minor units and are divided
 * by 100.0 before they are sent. printDebugLog and maskPan only write transaction details to the
 * log, with the card number masked.
 */
package eu.brivenex.brivenexAppManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivaro.libpositive.PosIntegrate;
import com.brivaro.libpositive.wrappers.HistoryTransResult;
import com.brivaro.libpositive.wrappers.PositiveReportResult;
import com.brivaro.libpositive.wrappers.PositiveTransResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaxReceiver extends BroadcastReceiver {

    private static final String TAG = "Brivenex_PaxReceiver";

    /**
     * Set from the ReceiverResultType extra, it chooses the branch and is also the type sent to
     * native code; it is only overwritten when the extra is present.
     */
    String resultType;
    String responseTitle;
    ArrayList<HistoryTransResult> transHistoryList;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null){

            if ("com.brivaro.TRANSACTION_RESULT".equals(intent.getAction())){

                Log.i(TAG,"TRANSACTION_RESULT_EVENT = " + intent.getAction());

                if (intent.hasExtra("ReceiverResultType")) {
                    resultType = intent.getStringExtra("ReceiverResultType");
                }

                // In the Reports branch each line is stored as "count|amount" with the amount in
                // major units, so 3 sales totalling 1250 become "3|12.5". If unpackReport returns
                // null, an empty JSONObject is still sent.
                if ((resultType != null) && resultType.equals("Reports")){

                    PositiveReportResult ereportSummary =  PosIntegrate.unpackReport(context, intent);

                    JSONObject objectData = new JSONObject();
                    if(ereportSummary != null){

                        // A JSONException stops the remaining puts, but the keys already added are
                        // still sent.
                        try {
                            objectData.put("ReportType", ereportSummary.getReportType());
                            objectData.put("SALE", ereportSummary.getSaleCount()+"|"+(ereportSummary.getSaleAmount()/100.0));
                            objectData.put("REFUND", ereportSummary.getRefundCount()+"|"+(ereportSummary.getRefundAmount()/100.0));
                            objectData.put("COMPLETION", ereportSummary.getCompletionCount()+"|"+(ereportSummary.getCompletionAmount()/100.0));

                            // The net count adds sales, refunds and completions, while the net
                            // amount subtracts refunds. For example, sales 10000, refunds 2500 and
                            // completions 500 give 8000, sent as 80.0. Cashback and gratuity are
                            // not part of the net total.
                            long nCount = ereportSummary.getSaleCount() +
                                    ereportSummary.getRefundCount() +
                                    ereportSummary.getCompletionCount();

                            long nAmount = ereportSummary.getSaleAmount() -
                                    ereportSummary.getRefundAmount() +
                                    ereportSummary.getCompletionAmount();

                            objectData.put("NET TOTAL", nCount+"|"+(nAmount/100.0));

                            objectData.put("CASHBACK", ereportSummary.getCashbackCount()+"|"+(ereportSummary.getCashbackAmount()/100.0));
                            objectData.put("GRATUITY", ereportSummary.getGratuityCount()+"|"+(ereportSummary.getGratuityAmount()/100.0));

                        } catch (JSONException e) {

                        }

                    }
                    native_sendPax_TRANSACTION_RESULT_EVENT(resultType, objectData);
                } else if ((resultType != null) && resultType.equals("History Reports")){

                    // The History Reports branch builds one JSONObject per HistoryTransResult,
                    // with Amount divided by 100.0. An entry is appended only after all seven puts
                    // succeed, so a failed entry is dropped rather than sent half-filled.
                    transHistoryList = intent.getParcelableArrayListExtra("HistoryList");
                    JSONArray historyArray = new JSONArray();
                    for (int i = 0; i < transHistoryList.size(); i++) {

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("Type", transHistoryList.get(i).getTransType());
                            obj.put("Amount", transHistoryList.get(i).getTransAmount()/100.0);
                            obj.put("Status", transHistoryList.get(i).getTransApproved());
                            obj.put("Date Time", transHistoryList.get(i).getTransDate());
                            obj.put("PAN", transHistoryList.get(i).getTransPan());
                            obj.put("RNN", transHistoryList.get(i).getRnn());
                            obj.put("Receipt No", transHistoryList.get(i).getReceiptNo());

                            historyArray.put(obj);
                        } catch (JSONException e) {

                        }
                    }
                    native_sendPax_TRANSACTION_RESULT_EVENT(resultType, historyArray);
                } else  {

                    // Any other type, including a missing one, is treated as a single transaction
                    // result. TransResponse only decides whether the details or the error text are
                    // logged; the library's JSON is sent in both cases, and null is sent when
                    // unpacking fails.
                    PositiveTransResult result =  PosIntegrate.unpackResult(context, intent);
                    if(result != null){

                        if(intent.getBooleanExtra("TransResponse", false)){
                            printDebugLog(result);

                        }else{
                            String code =  result.getErrorText();
                            Log.i(TAG, "Transaction not found, error: " + code);
                        }

                        native_sendPax_TRANSACTION_RESULT_EVENT(resultType, result.getJSONObject());
                    } else {
                        native_sendPax_TRANSACTION_RESULT_EVENT(resultType, null);
                    }
                }

            }else if ("com.brivaro.TRANSACTION_STATUS".equals(intent.getAction())){
                // A status event carries only a string, which is forwarded unchanged.
                String result = intent.getStringExtra("StatusEvent");

                Log.d(TAG, "Status event " + result);

                native_sendPax_TRANSACTION_STATUS_EVENT(result.toString());

            }
        } else {
            Log.d(TAG, "Receiver intent is null");
        }

    }

    /**
     * Logs the basic fields every time, the details block only when isTransDetails is true, and
     * the EMV tags only for card type EMV or CTLS, where compareTo returning 0 means an exact
     * match.
     */
    private void printDebugLog(PositiveTransResult result){

        Log.i(TAG, "Transaction Type = " + result.getTransType());
        Log.i(TAG, "UTI = " + result.getUTI());
        Log.i(TAG, "Amount = "  + result.getAmountTrans());
        Log.i(TAG, "Approved = " + result.isTransApproved());
        Log.i(TAG, "Cancelled = " + result.isTransCancelled());

        Log.i(TAG, "SigRequired = " + result.isCvmSigRequired());
        Log.i(TAG, "PINVerified = " + result.isCvmPinVerified());

        Log.i(TAG, "Currency = " + result.getTransCurrencyCode());
        Log.i(TAG, "Tid = "  + result.getTerminalId());
        Log.i(TAG, "Mid = " + result.getMerchantId());
        Log.i(TAG, "Version = "  + result.getSoftwareVersion());

        if(result.isTransDetails() == true){

            Log.i(TAG, "Transaction Details:");
            Log.i(TAG, "ReceiptNumber = "  + result.getReceiptNumber());
            Log.i(TAG, "RRN = "  + result.getRetrievalReferenceNumber());
            Log.i(TAG, "ResponseCode = "  + result.getResponseCode());
            Log.i(TAG, "Stan = "  + result.getStan());
            Log.i(TAG, "AuthCode = "  + result.getAuthorisationCode());
            Log.i(TAG, "MerchantTokenId = "  + result.getMerchantTokenId());

            String cardType = result.getCardType();
            Log.i(TAG, "CardType = "  + cardType);

            if((cardType.compareTo("EMV") == 0) || (cardType.compareTo("CTLS") == 0)){

                Log.i(TAG, "AID = "  + result.getEmvAid());
                Log.i(TAG, "TSI = "  + result.getEmvTsi());
                Log.i(TAG, "TVR = "  + result.getEmvTvr());

                Log.i(TAG, "CryptogramType = "  + result.getEmvCryptogramType());
            }

            // The PAN goes through maskPan, so only its last four characters reach the log.
            Log.i(TAG, "PAN = "  + maskPan(String.valueOf(result.getCardPan())));

            Log.i(TAG, "Scheme = "  + result.getCardScheme());
            Log.i(TAG, "PSN = "  + result.getCardPanSequenceNumber());


        }
    }

    /**
     * Replaces all but the last four characters with '*', and masks strings of four characters or
     * fewer completely: "ABCDEFGH" gives "****EFGH" and "ABCD" gives "****".
     */
    private static String maskPan(String pan){

        int len = pan.length();
        int visible = len > 4 ? 4 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len - visible; i++) {
            sb.append('*');
        }
        sb.append(pan.substring(len - visible));
        return sb.toString();
    }

    /**
     * Converts each byte to two uppercase hex digits; null gives an empty string.
     */
    public  String byteArrayToHexString(byte[] bytes){

        if (bytes == null)
            return "";

        int len = bytes.length;
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < len; i++) {
            // Masking with 0xff removes sign extension, and setting the upper 24 bits makes
            // toHexString return eight digits, so substring(6) keeps a zero-padded pair. Byte 0x0A
            // becomes ffffff0a, then 0a, then 0A after upper-casing; byte -1 becomes ff.
            int v = bytes[i];
            v &= 0x000000ff;
            v |= 0xffffff00;
            String hv = Integer.toHexString(v);
            sb.append(hv.substring(6));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Implemented in native code through JNI; transResult is a JSONObject, a JSONArray or null
     * depending on the branch.
     */
    private native void native_sendPax_TRANSACTION_RESULT_EVENT(String posType, Object transResult);

    private native void native_sendPax_TRANSACTION_STATUS_EVENT(String statusEvent);

}
