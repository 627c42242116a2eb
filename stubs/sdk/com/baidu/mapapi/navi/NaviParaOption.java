// Stand-in for the Baidu map SDK's NaviParaOption (com.baidu.mapapi.navi): the two ends of a route. There
// is no Baidu Maps app to route here, so the ends are not kept.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

    public NaviParaOption startPoint(LatLng start) {
        return this;
    }

    public NaviParaOption endPoint(LatLng end) {
        return this;
    }
}
