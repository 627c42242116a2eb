// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException (com.baidu.mapapi.navi): no Baidu
// Maps app that can navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
