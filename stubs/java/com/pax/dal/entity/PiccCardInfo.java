// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served): a detected card.
package com.pax.dal.entity;

public class PiccCardInfo {
    private final byte[] serialInfo;

    public PiccCardInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }
}
