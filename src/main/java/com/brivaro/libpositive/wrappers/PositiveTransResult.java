/*
 * Holds the full outcome of one card transaction, from approval and cancellation flags and amounts
 * to terminal, card and EMV details and any error, filled through setters. getJSONObject
 * serialises the object with Gson into an org.json JSONObject, then drops the transDetails and
 * transResponse flags. It also rewrites the cryptogram bytes as an uppercase hex string through
 * byteArrayToHexString and renames UTI to uti. Any exception along that path makes it return null
 * instead.
 */
package com.brivaro.libpositive.wrappers;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    All get functions return 0 / null if they don't exist in the json response
*/
public class PositiveTransResult {

    private String transType;
    boolean transResponse;
    boolean transDetails;
    /**
     * Both flags start false, so an object that never had them set reads as neither approved nor
     * cancelled.
     */
    boolean transApproved = false;
    boolean transCancelled = false;
    /**
     * Stored under the upper-case name here, but getJSONObject emits it under the key uti.
     */
    String UTI;
    long amountTrans;
    long amountGratuity;
    long amountCashback;
    long amountDiscount;
    boolean cvmSigRequired;
    boolean cvmPinVerified;
    String transCurrencyCode;
    String terminalId;
    String merchantId;
    String softwareVersion;
    String merchantReference;
    /**
     * Starts at 0, which getReceiptNumber returns when no receipt number was set.
     */
    int receiptNumber = 0;
    String retrievalReferenceNumber;
    String responseCode;
    String stan;
    String authorisationCode;
    String merchantTokenId;
    String cardPan;
    String cardExpiryDate;
    String cardStartDate;
    String cardScheme;
    String cardPanSequenceNumber;
    String cardType;
    String emvAid;
    String emvTsi;
    String emvTvr;
    String emvCardholderName;
    /**
     * Raw cryptogram bytes. Gson writes them as a JSON array of signed numbers, which
     * getJSONObject turns into hex.
     */
    byte[] emvCryptogram;
    String emvCryptogramType;
    /**
     * error and errorText are separate fields; setting one leaves the other unchanged.
     */
    PositiveError error;
    String errorText;


    /**
     * Setters store values as given; no sign, range or currency rule is applied to the amounts.
     */
    public void setAmountCashback(long amountCashback) {
        this.amountCashback = amountCashback;
    }

    public void setAmountDiscount(long amountDiscount) {
        this.amountDiscount = amountDiscount;
    }

    public void setAmountGratuity(long amountGratuity) {
        this.amountGratuity = amountGratuity;
    }

    public void setAmountTrans(long amountTrans) {
        this.amountTrans = amountTrans;
    }

    public void setAuthorisationCode(String authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public void setCardPanSequenceNumber(String cardPanSequenceNumber) {
        this.cardPanSequenceNumber = cardPanSequenceNumber;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public void setCardStartDate(String cardStartDate) {
        this.cardStartDate = cardStartDate;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCvmPinVerified(boolean cvmPinVerified) {
        this.cvmPinVerified = cvmPinVerified;
    }

    public void setCvmSigRequired(boolean cvmSigRequired) {
        this.cvmSigRequired = cvmSigRequired;
    }

    public void setEmvAid(String emvAid) {
        this.emvAid = emvAid;
    }

    public void setEmvCardholderName(String emvCardholderName) {
        this.emvCardholderName = emvCardholderName;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array appear
     * here and in getJSONObject.
     */
    public void setEmvCryptogram(byte[] emvCryptogram) {
        this.emvCryptogram = emvCryptogram;
    }

    public void setEmvCryptogramType(String emvCryptogramType) {
        this.emvCryptogramType = emvCryptogramType;
    }

    public void setEmvTsi(String emvTsi) {
        this.emvTsi = emvTsi;
    }

    public void setEmvTvr(String emvTvr) {
        this.emvTvr = emvTvr;
    }

    public void setError(PositiveError error) {
        this.error = error;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public void setMerchantTokenId(String merchantTokenId) {
        this.merchantTokenId = merchantTokenId;
    }

    public void setReceiptNumber(int receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
        this.retrievalReferenceNumber = retrievalReferenceNumber;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTransApproved(boolean transApproved) {
        this.transApproved = transApproved;
    }

    public void setTransCancelled(boolean transCancelled) {
        this.transCancelled = transCancelled;
    }

    public void setTransCurrencyCode(String transCurrencyCode) {
        this.transCurrencyCode = transCurrencyCode;
    }

    public void setTransDetails(boolean transDetails) {
        this.transDetails = transDetails;
    }

    public void setTransResponse(boolean transResponse) {
        this.transResponse = transResponse;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setUTI(String UTI) {
        this.UTI = UTI;
    }

    public String getTransType() {
        return transType;
    }

    public boolean isTransResponse() {
        return transResponse;
    }

    public boolean isTransDetails() {
        return transDetails;
    }

    public boolean isTransApproved() {
        return transApproved;
    }

    public boolean isTransCancelled() {
        return transCancelled;
    }

    public String getUTI() {
        return UTI;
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

    public long getAmountDiscount() {
        return amountDiscount;
    }

    public boolean isCvmSigRequired() {
        return cvmSigRequired;
    }

    public boolean isCvmPinVerified() {
        return cvmPinVerified;
    }

    public String getTransCurrencyCode() {
        return transCurrencyCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getMerchantReference() {
        return merchantReference;
    }

    public int getReceiptNumber() {
        return receiptNumber;
    }

    public String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getStan() {
        return stan;
    }

    public String getAuthorisationCode() {
        return authorisationCode;
    }

    public String getMerchantTokenId() {
        return merchantTokenId;
    }

    public String getCardPan() {
        return cardPan;
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public String getCardStartDate() {
        return cardStartDate;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public String getCardPanSequenceNumber() {
        return cardPanSequenceNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getEmvAid() {
        return emvAid;
    }

    public String getEmvTsi() {
        return emvTsi;
    }

    public String getEmvTvr() {
        return emvTvr;
    }

    public String getEmvCardholderName() {
        return emvCardholderName;
    }

    public byte[] getEmvCryptogram() {
        return emvCryptogram;
    }

    public String getEmvCryptogramType() {
        return emvCryptogramType;
    }

    public PositiveError getError() {
        return error;
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * Returns null on any exception, such as a JSON parse failure or a cryptogram array with fewer
     * entries than the loop below reads.
     */
    public JSONObject getJSONObject() {
        try {
            Gson gson = new Gson();
            // Gson writes every non-transient field, private ones included, keyed by field name.
            // By default it omits null fields, so unset strings, the cryptogram and error are
            // absent rather than null.
            String jsonText = gson.toJson(this, PositiveTransResult.class);
            JSONObject jsonObj = new JSONObject(jsonText);
            // Primitive booleans are never null, so Gson always writes these two and both removals
            // run. The flags stay readable only through the getters.
            if (jsonObj.has("transDetails")) {
                jsonObj.remove("transDetails");
            }
            if (jsonObj.has("transResponse")) {
                jsonObj.remove("transResponse");
            }

            //Convert cryptogram
            if (jsonObj.has("emvCryptogram")) {
                // Reads exactly eight entries: a longer array is cut to its first eight bytes, and
                // a shorter one makes getInt throw, so the method returns null.
                int arrLen = 8;
                byte[] arr = new byte[arrLen];
                JSONArray jsonArr = jsonObj.getJSONArray("emvCryptogram");
                if (jsonArr != null) {
                    for (int i = 0; i < arrLen; i++) {
                        // The cast keeps the low eight bits of each JSON number, so a value
                        // written as -1 comes back as the byte 0xFF.
                        arr[i] = (byte) jsonArr.getInt(i);
                    }
                    String newCryptogram = PositiveTransResult.byteArrayToHexString(arr);
                    // Replaces the JSON array under the same key with the hex string; for example,
                    // bytes 0x0A and 0xFF would read "0AFF".
                    jsonObj.remove("emvCryptogram");
                    jsonObj.put("emvCryptogram", newCryptogram);
                }

            }

            // Renames the key to lower case and keeps the value. If UTI was null, Gson left it
            // out, and no uti key appears.
            if (jsonObj.has("UTI")) {
                String uti = jsonObj.getString("UTI");
                jsonObj.remove("UTI");
                jsonObj.put("uti", uti);
            }

            return jsonObj;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns "" for null and for an empty array; otherwise two uppercase hex digits per byte, in
     * array order.
     */
    public static String byteArrayToHexString(byte[] b) {
        if (b == null) return "";
        int len = b.length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // & binds before |, so b & 0xFF gives 0..255, and OR with 0xFFFFFF00 forces eight hex
            // digits for substring(6) to keep the last two. For example, byte 10 gives 0xFFFFFF0A,
            // "ffffff0a", then "0a"; byte -1 gives "ffffffff", then "ff".
            builder.append(Integer.toHexString(b[i] & 0xFF | 0xFFFFFF00).substring(6));
        }
        // toHexString produces lowercase letters, so the whole result is uppercased once here.
        return builder.toString().toUpperCase();
    }
}
