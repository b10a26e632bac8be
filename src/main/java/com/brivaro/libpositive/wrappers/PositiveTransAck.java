/*
 * Carries a transaction acknowledgement: a uti string, a transaction amount, a currency code,
 * gratuity and cashback amounts, and a type, all set and read through plain accessors with no
 * checks.
 */
package com.brivaro.libpositive.wrappers;

public class PositiveTransAck {
    /**
     * Every field except transType is package-private, so code in this package can bypass the
     * accessors. Strings start null and amounts start 0.
     */
    String uti;
    long amountTrans;
    String transCurrencyCode;
    long amountGratuity;
    long amountCashback;
    private String transType;

    public void setAmountCashback(long amountCashback) {
        this.amountCashback = amountCashback;
    }

    public void setAmountGratuity(long amountGratuity) {
        this.amountGratuity = amountGratuity;
    }

    public void setAmountTrans(long amountTrans) {
        this.amountTrans = amountTrans;
    }

    public void setTransCurrencyCode(String transCurrencyCode) {
        this.transCurrencyCode = transCurrencyCode;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setUti(String uti) {
        this.uti = uti;
    }

    public String getTransType() {
        return transType;
    }

    public String getUti() {
        return uti;
    }

    public long getAmountTrans() {
        return amountTrans;
    }

    public long getAmountGratuity() {
        return amountGratuity;
    }

    public long getAmountCashback() {
        return amountCashback;
    }

    public String getTransCurrencyCode() {
        return transCurrencyCode;
    }

}
