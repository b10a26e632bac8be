/*
 * Handles two payment broadcast actions, a transaction result and a transaction status. It logs
 * the extras each one carries and, when a payment has completed, brings the Qt activity back to
 * the foreground. onReceive first branches on the intent action and then on a string extra that
 * names the sub-type. Only a result whose type is EndOfPay goes on to bringApplicationToFront;
 * every other combination is only logged. No state is kept between broadcasts, so each call works
 * only from the incoming intent.
 */
package eu.brivenex.brivenexAppManager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtActivity;

public class HandpointReceiver extends BroadcastReceiver {

    private static final String TAG = "UAP_HandpointReceiver";
    public HandpointReceiver() {
    }

    /**
     * These strings are compared exactly with Intent.getAction(). A broadcast with any other
     * action matches neither branch, so only the first log line in onReceive is written for it.
     */
    public static final String HP_TRANSACTION_RESULT = "eu.brivenex.handpoint.TRANSACTION_RESULT";
    public static final String HP_TRANSACTION_STATUS = "eu.brivenex.handpoint.TRANSACTION_STATUS";

    public void onReceive(Context pContext, Intent pIntent)
    {
        if (pIntent != null) {
            String lAction = pIntent.getAction();
            Log.i(TAG, "HandpointReceiver, onReceive with action '" + lAction + "'");
            if (HP_TRANSACTION_RESULT.equals(lAction)) {
                Log.i(TAG, "got intent TRANSACTION_RESULT");
                // The empty default means a broadcast without this extra is reported as an unknown
                // type rather than being compared against null.
                String lReceiverResultType = "";
                if (pIntent.hasExtra("ReceiverResultType")) {
                    lReceiverResultType = pIntent.getStringExtra("ReceiverResultType");
                }
                Log.i(TAG, "intent TRANSACTION_RESULT, got ReceiverResultType '" + lReceiverResultType + "'");
                // The comparison is case-sensitive, so a value such as "endofpay" ends up in the
                // unknown-type branch and the app is not brought to the front.
                if (lReceiverResultType.equals("EndOfPay")) {
                    if (pIntent.hasExtra("endOfTransaction_finStatus")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got endOfTransaction_finStatus: " + pIntent.getStringExtra("endOfTransaction_finStatus"));
                    }
                    if (pIntent.hasExtra("cardSchemeName")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got cardSchemeName: " + pIntent.getStringExtra("cardSchemeName"));
                    }
                    if (pIntent.hasExtra("currency")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got currency: " + pIntent.getStringExtra("currency"));
                    }
                    if (pIntent.hasExtra("dueAmount")) {
                        // dueAmount and totalAmount are read with getIntExtra. If the extra is
                        // present but is not an int, the log shows the default 0 instead of the
                        // sent value.
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got dueAmount: " + pIntent.getIntExtra("dueAmount", 0));
                    }
                    if (pIntent.hasExtra("issuerResponseCode")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got issuerResponseCode: " + pIntent.getStringExtra("issuerResponseCode"));
                    }
                    if (pIntent.hasExtra("maskedCardNumber")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got maskedCardNumber: " + pIntent.getStringExtra("maskedCardNumber"));
                    }
                    if (pIntent.hasExtra("mid")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got mid: " + pIntent.getStringExtra("mid"));
                    }
                    if (pIntent.hasExtra("tid")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got tid: " + pIntent.getStringExtra("tid"));
                    }
                    if (pIntent.hasExtra("totalAmount")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got totalAmount: " + pIntent.getIntExtra("totalAmount", 0));
                    }
                    if (pIntent.hasExtra("transactionID")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got transactionID: " + pIntent.getStringExtra("transactionID"));
                    }
                    if (pIntent.hasExtra("cardHolderName")) {
                        Log.i(TAG, "intent TRANSACTION_RESULT EndOfPay, got cardHolderName: " + pIntent.getStringExtra("cardHolderName"));
                    }

                    // Every extra above is optional and only logged. Bringing the app to the front
                    // happens whichever of them were present.
                    Log.i(TAG, "intent TRANSACTION_RESULT, got ReceiverResultType EndOfPay, bring application to front!");
                    bringApplicationToFront(pContext);
                }
                else
                {
                    Log.i(TAG, "intent TRANSACTION_RESULT, unknown ReceiverResultType '" + lReceiverResultType + "'");
                }
            }
            else if (HP_TRANSACTION_STATUS.equals(lAction))
            {
                Log.i(TAG, "got intent TRANSACTION_STATUS");

                String lStatusType = "";
                if (pIntent.hasExtra("statusType")) {
                    lStatusType = pIntent.getStringExtra("statusType");
                }

                // This value is read for every status broadcast, but only the STATUS_INFO_HP
                // branch uses it.
                String lStatusInfo_status = "";
                if (pIntent.hasExtra("statusInfo_status")) {
                    lStatusInfo_status = pIntent.getStringExtra("statusInfo_status");
                }

                // This status only confirms that the payment request was picked up, so nothing
                // beyond a log line happens.
                if (lStatusType.equals("START_PAY_FROM_BROADCAST")){
                    Log.i(TAG, "intent TRANSACTION_STATUS, the brivenexHandpoint app has detected the pay request");

                }
                else if (lStatusType.equals("STATUS_INFO_HP"))
                {

                    String lStatusInfo_status_unknown = "";
                    if (pIntent.hasExtra("statusInfo_status_unknown")) {
                        lStatusInfo_status_unknown = pIntent.getStringExtra("statusInfo_status_unknown");
                    }
                    // Either field shows as empty quotes when its extra was not sent.
                    Log.i(TAG, "intent TRANSACTION_STATUS -> STATUS_INFO_HP. statusInfo_status: '" + lStatusInfo_status + "', statusInfo_status: '" + lStatusInfo_status_unknown + "'");
                }
                else
                {
                    Log.i(TAG, "intent TRANSACTION_STATUS, unknown statusType '" + lStatusType + "'");
                }
            }
        }
        else
        {
            // A null intent is only logged, so the receiver does nothing further.
            Log.i(TAG, "HandpointReceiver, onReceive but intent = null!");
        }


    }

    /**
     * Builds an explicit intent for QtActivity. CLEAR_TOP finishes any activities above an
     * existing instance, and SINGLE_TOP lets that instance receive the intent instead of a new
     * copy being created. The intent is wrapped in a PendingIntent and sent, which starts it from
     * the receiver's context.
     */
    public void bringApplicationToFront(Context pContext)
    {
        Log.d(TAG, "==== HandpointReceiver -> bringging Application to Front====");

        Intent intentBackToMainActivity = new Intent(pContext, QtActivity.class);
        intentBackToMainActivity.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // With request code 0, asking again for an equal intent returns the same PendingIntent
        // rather than a separate one.
        PendingIntent pendingBackToMainActivityIntent = PendingIntent.getActivity(pContext, 0, intentBackToMainActivity, 0);

        try {
            pendingBackToMainActivityIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


}
