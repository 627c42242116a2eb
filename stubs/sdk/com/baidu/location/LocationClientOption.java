// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings the app
// gives. The stand-in's fixes come from a system property, so only the address setting is used.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }
}
