// Stand-in for the Baidu map SDK's NaviParaOption (com.baidu.mapapi.navi): the two ends of a route.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    LatLng startPoint;
    LatLng endPoint;

    public NaviParaOption startPoint(LatLng start) {
        this.startPoint = start;
        return this;
    }

    public NaviParaOption endPoint(LatLng end) {
        this.endPoint = end;
        return this;
    }
}
