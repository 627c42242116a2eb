// Stand-in for the Baidu map SDK's BaiduMapNavigation (com.baidu.mapapi.navi). Navigation runs in the Baidu
// Maps app, which is not here, so every request is refused.
package com.baidu.mapapi.navi;

import android.content.Context;

public final class BaiduMapNavigation {
    private BaiduMapNavigation() {
    }

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("百度地图app未安装");
    }
}
