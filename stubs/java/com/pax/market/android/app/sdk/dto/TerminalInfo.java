// Stand-in for the PAXSTORE SDK (an app-store client, not served here): the terminal's details.
package com.pax.market.android.app.sdk.dto;

public class TerminalInfo {
    private final String modelName;
    private final String serialNo;

    public TerminalInfo(String modelName, String serialNo) {
        this.modelName = modelName;
        this.serialNo = serialNo;
    }

    @Override
    public String toString() {
        return "TerminalInfo{modelName='" + modelName + "', serialNo='" + serialNo + "'}";
    }
}
