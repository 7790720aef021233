// Stand-in for the Baidu location SDK's client options; only the scan span is acted on.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;

    /**
     * These setters record nothing in this stub, unlike the Baidu SDK, whose option object keeps
     * each setting for the client.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setProdName(String name) {
    }
}
