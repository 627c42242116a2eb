package com.solnevan.carmanager.common;

import com.solnevan.carmanager.bean.UserBean;
import com.solnevan.carmanager.wxapi.WXEntryActivity;

/**
 * 全局数据
 */
public class Config {

    /** 当前登录用户，null 表示未登录 */
    public static UserBean userBean;

    /** 当前车辆 id，0 表示没有车辆 */
    public static int carid;

    /** 收到的赞数 */
    public static int zannum;

    /** 当前车辆的蓝牙名称 */
    public static String BluetoothName;

    /** 微信登录授权返回后的回调 */
    public static WXEntryActivity.wxcallback wxcallbackListener;
}
