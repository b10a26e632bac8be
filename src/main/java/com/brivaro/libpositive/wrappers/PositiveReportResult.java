/*
 * Collects the totals of one report as plain properties: a result type, a report type, a response
 * flag, and a count with an amount for each of sale, refund, completion, cashback and gratuity.
 * Callers fill it through the setters and read it back through the getters. Nothing here parses,
 * validates or links the values, so a count and its matching amount are set and read
 * independently.
 */
package com.brivaro.libpositive.wrappers;

/*
    All get functions return 0 / null if they don't exist in the json response
*/
public class PositiveReportResult {

    /**
     * Both strings start null and reportResponse starts false, so a report that never had them set
     * reads as null and false.
     */
    private String resultType;
    private String reportType;
    private boolean reportResponse;

    /**
     * Each count and amount is a long initialised to 0, so an unset figure reads as zero. A zero
     * result cannot tell an absent value from a reported zero.
     */
    private long saleCount = 0;
    private long saleAmount = 0;
    private long refundCount = 0;
    private long refundAmount = 0;
    private long completionCount = 0;
    private long completionAmount = 0;
    private long cashbackCount = 0;
    private long cashbackAmount = 0;
    private long gratuityCount = 0;
    private long gratuityAmount = 0;


    /**
     * Setters store the value exactly as given, with no range or sign check, so negative counts or
     * amounts are kept as they come.
     */
    public void setCashbackAmount(long cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setCashbackCount(long cashbackCount) {
        this.cashbackCount = cashbackCount;
    }

    public void setCompletionAmount(long completionAmount) {
        this.completionAmount = completionAmount;
    }

    public void setCompletionCount(long completionCount) {
        this.completionCount = completionCount;
    }

    public void setGratuityAmount(long gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }

    public void setGratuityCount(long gratuityCount) {
        this.gratuityCount = gratuityCount;
    }

    public void setRefundAmount(long refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundCount(long refundCount) {
        this.refundCount = refundCount;
    }

    public void setReportResponse(boolean reportResponse) {
        this.reportResponse = reportResponse;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setSaleAmount(long saleAmount) {
        this.saleAmount = saleAmount;
    }

    public void setSaleCount(long saleCount) {
        this.saleCount = saleCount;
    }

    public String getResultType() {
        return resultType;
    }

    public String getReportType() {
        return reportType;
    }

    /**
     * Boolean getter named with the is prefix; it returns false until setReportResponse(true) is
     * called.
     */
    public boolean isReportResponse() {
        return reportResponse;
    }

    public long getSaleCount() {
        return saleCount;
    }

    public long getSaleAmount() {
        return saleAmount;
    }

    public long getRefundCount() {
        return refundCount;
    }

    public long getRefundAmount() {
        return refundAmount;
    }

    public long getCompletionCount() {
        return completionCount;
    }

    public long getCompletionAmount() {
        return completionAmount;
    }

    public long getCashbackCount() {
        return cashbackCount;
    }

    public long getCashbackAmount() {
        return cashbackAmount;
    }

    public long getGratuityCount() {
        return gratuityCount;
    }

    public long getGratuityAmount() {
        return gratuityAmount;
    }
}
