/*
 * Holds one transaction history entry (type, approval status, amount, date, pan, rnn and receipt
 * number) and moves it between Android components as a Parcel. A Parcel carries no field names, so
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order with the
 * same types. CREATOR is what Android calls to rebuild an instance through that constructor.
 */
package com.brivaro.libpositive.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryTransResult implements Parcelable {
    /**
     * A no-argument instance starts with these two strings set. The Parcel constructor replaces
     * them with whatever was written, including null.
     */
    String transType = "SALE_AUTO";
    String transApproved = "APPROVED";
    /**
     * The amount and receiptNo start at 0, and the other strings start null until set.
     */
    long transAmount;
    String transDate;
    String transPan;
    String rnn;
    int receiptNo;

    public HistoryTransResult() {
    }

    /**
     * Reads in exactly the writeToParcel order: string, string, long, string, string, string, int.
     * A new field must go at the same position in both methods.
     */
    public HistoryTransResult(Parcel source) {
        transType = source.readString();
        transApproved = source.readString();
        transAmount = source.readLong();
        transDate = source.readString();
        transPan = source.readString();
        rnn = source.readString();
        receiptNo =source.readInt();
    }

    public void setReceiptNo(int receiptNo){
        this.receiptNo = receiptNo;
    }

    public void setRnn(String rnn) {
        this.rnn = rnn;
    }

    public void setTransAmount(long transAmount) {
        this.transAmount = transAmount;
    }

    public void setTransApproved(String transApproved) {
        this.transApproved = transApproved;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransPan(String transPan) {
        this.transPan = transPan;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransType() {
        return transType;
    }

    public String getTransApproved() {
        return transApproved;
    }

    public long getTransAmount() {
        return transAmount;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransPan() {
        return transPan;
    }

    public String getRnn() {
        return rnn;
    }

    public int getReceiptNo(){
        return this.receiptNo;
    }



    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transType);
        dest.writeString(transApproved);
        dest.writeLong(transAmount);
        dest.writeString(transDate);
        dest.writeString(transPan);
        dest.writeString(rnn);
        dest.writeInt(receiptNo);
    }

    /**
     * newArray only allocates a null-filled array of the requested size for Android to fill.
     */
    public static final Parcelable.Creator<HistoryTransResult> CREATOR = new Creator<HistoryTransResult>() {
        public HistoryTransResult createFromParcel(Parcel source) {
            return new HistoryTransResult(source);
        }

        public HistoryTransResult[] newArray(int size) {
            return new HistoryTransResult[size];
        }
    };
}
