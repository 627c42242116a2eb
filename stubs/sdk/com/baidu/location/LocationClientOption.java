// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings the app
// gives. The stand-in's fixes come from a system property, so the settings only are kept.
package com.baidu.location;

public class LocationClientOption {
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean needDeviceDirect;
    boolean isNeedLocationDescribe;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
