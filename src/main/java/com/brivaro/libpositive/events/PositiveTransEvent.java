/*
 * An immutable transaction request carried as a serializable Intent extra. The amount stays the
 * caller's string, so "12.50" from executeTransaction reaches the payment app unparsed; it is null
 * when the config has no CT_AMOUNT.
 */
package com.brivaro.libpositive.events;

import com.brivaro.libpositive.PosIntegrate;

import java.io.Serializable;

/**
 * A transaction request sent to the payment app as the ServiceEvent extra.
 */
public class PositiveTransEvent implements Serializable {

    private final PosIntegrate.TRANSACTION_TYPE transactionType;
    private final String amount;

    public PositiveTransEvent(PosIntegrate.TRANSACTION_TYPE transactionType, String amount) {
        this.transactionType = transactionType;
        this.amount = amount;
    }

    public PosIntegrate.TRANSACTION_TYPE getTransactionType() {
        return transactionType;
    }

    public String getAmount() {
        return amount;
    }
}
