/*
 * Shows a map home screen that finds points of one kind around the user and draws them as
 * clustered markers. The kinds are parking lots, repair or service points and gas stations, chosen
 * by the tab index `cur` (0, 1 or 2). A location fix centres the map. From there, a Baidu POI
 * bound search over the screen feeds `onGetPoiResult`, then `upLoadBaiduData`, which posts the
 * hits to the backend and draws the enriched list it returns through `setupCluster`. Filter
 * buttons skip Baidu and ask the backend for a box around the screen, widening it by powers of
 * three while results are empty. Shared fields tie the flow together: `cur`, `which`, `times`,
 * `needLoc`, `backcenter` and the per-tab selection ints. The side drawer, login state, like count
 * and app update check sit around this flow.
 */
package com.solnevan.carmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.ParkBean;
import com.solnevan.carmanager.bean.UserBean;
import com.solnevan.carmanager.bean.VersionBean;
import com.solnevan.carmanager.bean.ZanBean;
import com.solnevan.carmanager.clusterutil.clustering.Cluster;
import com.solnevan.carmanager.clusterutil.clustering.ClusterItem;
import com.solnevan.carmanager.clusterutil.clustering.ClusterManager;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.ClientUpdate;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.view.MyPopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is both the click listener for every control and menu item and the POI search
 * listener for the Baidu `PoiSearch` created in `onCreate`.
 */
public class NewMapMainActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener {

    private DrawerLayout mDrawerLayout;
    private LinearLayout ll_menu, ll_repair, ll_aboutus, ll_feedback, ll_duringfix, ll_checkupdate, ll_exit, ll_replacecar,
            ll_regorlog, ll_carcare, ll_changephone;
    private TextView tv_park, tv_repair, tv_refueling, tv_fuel, tv_search, tv_reservation, tv_record,
            tv_kongxian, tv_yiban, tv_fanmang, tv_service1, tv_service2, tv_service3, tv_service4, tv_zannum, tv_username;
    private View gray_layout, v_exit, v_changephone,v_regorlog, view;
    private RelativeLayout rl_park;
    private ImageView iv_freecar, iv_feedback, iv_backcentre, iv_refresh;
    private PoiSearch mPoiSearch = null;
    private BaiduMap mBaiduMap = null;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * `loadNums` is passed as the page capacity of each bound search, so a Baidu search returns at
     * most 20 points per request.
     */
    private int loadIndex = 0;
    private int loadNums = 20;
    private int boundtimes = 0;// 扩大搜索的次数
    /**
     * Values used throughout: 0 is the parking tab, 1 the repair/service tab, 2 the gas station
     * tab. `cur` picks the search keyword, the backend endpoints, the marker icons and the popup
     * kind.
     */
    private int cur = 0;// 记录当前街区是哪个
    /**
     * The listener resets this to 0 after handling a navigation (1) or record (2) request, so
     * later fixes go back to the plain centring path.
     */
    private int needLoc = 0;// 定位后的操作 0为居中 1为导航 2为记车位
    private ClusterManager<MyItem> mClusterManager;
    /**
     * `center` is the user position from the centring path of the location listener. `end` is a
     * navigation target read from a clicked view's tag. `start` is the fix taken just before
     * navigation begins.
     */
    private LatLng center, start, end;
    private MapView mMapView;
    /**
     * Last map status built for the back-to-centre animation or the recentre step in
     * `setupCluster`.
     */
    private MapStatus ms;
    /**
     * Bottom popup for the tapped marker. `onClick` dismisses it on any click, including clicks
     * that come from views inside it.
     */
    private MyPopupWindow menuWindow;
    /**
     * Screen coordinates of the last single-finger touch-down on the map, used to measure drag
     * length on touch-up.
     */
    private float startX = 0, startY = 0;

    private SharedPreferHelper sp;
    /**
     * 0 means no busy filter. Values 1 to 3 are sent as `busyLevel` and match the idle, general
     * and busy buttons.
     */
    private int parkselect = 0;// 停车场筛选
    /**
     * 0 means no filter. Values 1 to 4 map to buttons service2, service3, service4 and service1,
     * in that order, and match the type codes decoded in `getBitmapDescriptor`.
     */
    private int serviceselect = 0;// 服务点筛选
    /**
     * 0 means no filter; 1 is the cheap-fuel filter.
     */
    private int fuelselect = 0;// 加油站筛选
    /**
     * Expansion level for filter searches. `getLatLng` scales the screen box by 3 to the power
     * `times`. It is reset to 0 when markers are drawn or a retry cap is reached.
     */
    private int times = 0;

    private int which = 0;// 首次进来或加油站时候，筛选条件无效。0为搜所有不加条件，1为加条件搜索
    /**
     * Set by the report buttons and the dialog OK button. The marker popup's dismiss listener
     * consumes it to reload markers once.
     */
    private boolean needRefresh = false;
    /**
     * Set by the back-to-centre click. While true, the map render callback starts a search. It is
     * cleared when `setupCluster` draws markers or when Baidu finds nothing.
     */
    private boolean backcenter = false;
    /**
     * True once a second finger touches down during the current gesture, so pinch zooms do not
     * count as drags that trigger a refresh.
     */
    private boolean isMultiPoint = false;
    /**
     * Set when a new intent asks for the service tab with the yellow filter. The render callback
     * then applies that filter instead of a plain search.
     */
    private boolean fromReplace=false;

    /**
     * Tab index captured when the Baidu search is issued. `upLoadBaiduData` drops results that
     * arrive after the user has switched tabs.
     */
    private int searchFromBaiduCur = 0;

    //更新程序的变量
    private VersionBean vbean;

    /**
     * Single dispatcher for the controls registered in `initView`. Some cases (the go-there and
     * report buttons, `dialog_ok`) belong to views that `initView` never registers. Those cases
     * read data from the clicked view's tag.
     */
    @Override
    public void onClick(View v) {
        // Report buttons and `dialog_ok` mark the markers stale, so the map reloads when the popup
        // closes.
        if (v.getId() == R.id.ll_kongxian || v.getId() == R.id.ll_yiban || v.getId() == R.id.ll_fanmang
                || v.getId() == R.id.ll_pianyi || v.getId() == R.id.ll_haixing || v.getId() == R.id.ll_taigui
                || v.getId() == R.id.dialog_ok) {
            needRefresh = true;
        }
        // `needRefresh` has already been set above. If this dismiss fires the popup's dismiss
        // listener, that listener sees the flag and reloads at once.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        Intent it;
        switch (v.getId()) {
            // Both the user name label and the register/login item open the login screen; the
            // drawer is toggled first.
            case R.id.tv_username:
            case R.id.ll_regorlog:
                menuClick();
                it = new Intent(this, NewLoginActivity.class);
                startActivity(it);
                break;
            // Logged-in users with `hasCar` equal to 1 go to the main car screen. Other logged-in
            // users go to the self-upload screen with their id. Users who are not logged in are
            // sent to login.
            case R.id.ll_duringfix:
                menuClick();
                if (Config.userBean != null) {
                    if (Config.userBean.getHasCar() == 1) {
                        it = new Intent(this, NewMainActivity.class);
                        startActivity(it);
                    } else {
                        it = new Intent(this, NewSelfUploadActivity.class);
                        it.putExtra("userId", Config.userBean.getId());
                        startActivity(it);
                    }
                } else {
                    it = new Intent(this, NewLoginActivity.class);
                    startActivity(it);
                }
                break;
            // Car care needs a login; otherwise the login screen opens instead.
            case R.id.ll_carcare:
                menuClick();
                if (Config.userBean == null) {
                    it = new Intent(this, NewLoginActivity.class);
                } else {
                    it = new Intent(this, NewCareActivity.class);
                }
                startActivity(it);
                break;
            case R.id.ll_changephone:
                menuClick();
                it = new Intent(this, NewChangePhoneActivity.class);
                startActivity(it);
                break;
            // Feedback opens from either the drawer or the map button. It does not toggle the
            // drawer, and it sends users who are not logged in to login.
            case R.id.ll_feedback:
            case R.id.iv_feedback:
                if (Config.userBean == null) {
                    it = new Intent(this, NewLoginActivity.class);
                } else {
                    it = new Intent(this, NewFeedBackActivity.class);
                }
                startActivity(it);
                break;
            // Type 1 makes the version check report both failures and the up-to-date case, unlike
            // the silent check at start-up.
            case R.id.ll_checkupdate:
                menuClick();
                appVersion(1);
                break;
            // Logging out stores an empty user string. `onResume` only parses a non-empty value,
            // so the user stays logged out. The login screen is started before this activity
            // finishes.
            case R.id.ll_exit:
                it = new Intent(this, NewLoginActivity.class);
                startActivity(it);
                sp.putString("user", "");
                Config.userBean=null;
                finish();
                break;
            // With no filter (`which` 0) the refresh repeats the Baidu screen search. Otherwise it
            // repeats the backend filter for the current tab with its stored selection and the
            // current `times`.
            case R.id.iv_refresh://刷新
                if (which == 0) {
                    searchInBound();
                } else {
                    if (cur == 0) {
                        parkfilter(parkselect);
                    } else if (cur == 1) {
                        servicefilter(serviceselect);
                    } else {
                        fuelfilter(fuelselect);
                    }
                }
                break;
            // With no saved parking address, a fix is requested with `needLoc` 2, and the listener
            // opens the record screen with that position. With a saved address, the saved-spot
            // screen opens directly.
            case R.id.tv_record:// 记车位
            case R.id.ll_record:
                if (StringUtils.isNull(sp.getString("my_car_park_address"))) {
                    needLoc = 2;
                    if (mLocationClient != null)
                        mLocationClient.start();
                } else {
                    it = new Intent(this, NewMyParkActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.ll_menu:
                menuClick();
                break;
            // Switching to the parking tab clears markers and map overlays and resets the four
            // service icons and `serviceselect`. It shows the parking-only panels and restarts
            // location. The restarted fix takes the `needLoc` 0 path, which recentres and then
            // searches.
            case R.id.tv_park:// 停车场街区
                if (cur != 0) {
                    cur = 0;
                    if (mClusterManager != null)
                        mClusterManager.clearItems();
                    if (mBaiduMap != null)
                        mBaiduMap.clear();
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 0;// 服务点筛选重置
                    tv_park.setBackgroundResource(R.drawable.bg_mapmain_subtitle_s);
                    tv_refueling.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    tv_repair.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    tv_record.setVisibility(View.VISIBLE);
                    rl_park.setVisibility(View.VISIBLE);
                    ll_repair.setVisibility(View.GONE);
                    tv_fuel.setVisibility(View.GONE);
                    tv_reservation.setVisibility(View.GONE);
                    if (mLocationClient != null)
                        mLocationClient.start();
                }
                break;
            // Gas station tab: clears markers, shows the fuel filter and reservation buttons, and
            // restarts location so the centring path runs a fresh search.
            case R.id.tv_refueling:// 加油站街区
                if (cur != 2) {
                    cur = 2;
                    if (mClusterManager != null)
                        mClusterManager.clearItems();
                    if (mBaiduMap != null)
                        mBaiduMap.clear();
                    tv_park.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    tv_repair.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    tv_refueling.setBackgroundResource(R.drawable.bg_mapmain_subtitle_s);
                    tv_record.setVisibility(View.GONE);
                    rl_park.setVisibility(View.GONE);
                    ll_repair.setVisibility(View.GONE);
                    tv_fuel.setVisibility(View.VISIBLE);
                    tv_reservation.setVisibility(View.VISIBLE);
                    if (mLocationClient != null)
                        mLocationClient.start();
                }
                break;
            // Repair tab: resets the three busy icons and `parkselect`, shows the service filter
            // row and restarts location for a fresh centred search.
            case R.id.tv_repair:// 维修街区
                if (cur != 1) {
                    cur = 1;
                    if (mClusterManager != null)
                        mClusterManager.clearItems();
                    if (mBaiduMap != null)
                        mBaiduMap.clear();
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.idle);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_kongxian.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.general);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_yiban.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.busy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fanmang.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 0;// 筛选重置
                    tv_park.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    tv_refueling.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    tv_repair.setBackgroundResource(R.drawable.bg_mapmain_subtitle_s);
                    tv_record.setVisibility(View.GONE);
                    rl_park.setVisibility(View.GONE);
                    ll_repair.setVisibility(View.VISIBLE);
                    tv_fuel.setVisibility(View.GONE);
                    tv_reservation.setVisibility(View.GONE);
                    if (mLocationClient != null)
                        mLocationClient.start();
                }
                break;
            // Opens the likes screen whether or not a user is logged in.
            case R.id.tv_zannum:
                it = new Intent(this, NewAboutZanActivity.class);
                startActivity(it);
                break;
            // The search button clears the current tab's filter and its icons, then sets `which`
            // to 0. The next refresh or drag then uses the Baidu search.
            case R.id.tv_search:// 搜索按钮
                if (cur == 0) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.idle);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_kongxian.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.general);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_yiban.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.busy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fanmang.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 0;// 筛选重置
                } else if (cur == 2) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cheap);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fuel.setCompoundDrawables(null, null, drawable, null);
                    fuelselect = 0;// 加油站筛选重置
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 0;// 服务点筛选重置
                }
                // Resetting `which` makes later drags and refreshes run Baidu searches rather than
                // backend filters.
                which = 0;// 筛选范围范围重置
                searchInBound();
                break;
            // Bottom dialog of service entries. It is built each time, and its views are looked up
            // in the dialog window, not the activity.
            case R.id.iv_freecar:
                final Dialog dialog = new Dialog(this, R.style.Dialog);
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_mapmain_service);
                window.setGravity(Gravity.BOTTOM);
                TextView tv_carevaluate = (TextView) window.findViewById(R.id.tv_carevaluate);
                final TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
                TextView tv_daike = (TextView) window.findViewById(R.id.tv_daike);
                final LinearLayout ll_b = (LinearLayout) window.findViewById(R.id.ll_b);
                final LinearLayout ll_bt = (LinearLayout) window.findViewById(R.id.ll_bt);
                TextView tv_dial = (TextView) window.findViewById(R.id.tv_dial);
                // Car evaluation follows the same login and `hasCar` routing as the during-fix
                // menu item, after closing the dialog.
                tv_carevaluate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (Config.userBean != null) {
                            if (Config.userBean.getHasCar() == 1) {
                                Intent it = new Intent(NewMapMainActivity.this,
                                        NewMainActivity.class);
                                startActivity(it);
                            } else {
                                Intent it = new Intent(NewMapMainActivity.this,
                                        NewSelfUploadActivity.class);
                                it.putExtra("userId", Config.userBean.getId());
                                startActivity(it);
                            }
                        } else {
                            Intent it = new Intent(NewMapMainActivity.this, NewLoginActivity.class);
                            startActivity(it);
                        }
                    }
                });
                // Switches the dialog body in place to the valet section and changes the title; no
                // new screen opens.
                tv_daike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tv_title.setText("代客服务");
                        ll_b.setVisibility(View.GONE);
                        ll_bt.setVisibility(View.VISIBLE);
                    }
                });
                tv_dial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `ACTION_DIAL` only fills in the dialer, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:400-000-0000");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                break;
            // Reservation and fuel card screen; requires a login.
            case R.id.tv_reservation://预订/加油卡
                if (Config.userBean == null) {
                    it = new Intent(this, NewLoginActivity.class);
                } else {
                    it = new Intent(this, NewReservationCardActivity.class);
                }
                startActivity(it);
                break;
            // Toggle: tapping busy while it is already selected clears it (`parkselect` 0, `which`
            // 0). Otherwise it selects 3, highlights busy and un-highlights idle and general.
            // `parkfilter` runs in both cases, and with 0 it sends no `busyLevel` parameter.
            case R.id.tv_fanmang:
                which = 1;
                if (parkselect != 3) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.idle);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_kongxian.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.general);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_yiban.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.busy_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fanmang.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 3;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.busy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fanmang.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 0;// 筛选重置
                }
                parkfilter(parkselect);
                break;
            // Same toggle as busy, for level 2 (general).
            case R.id.tv_yiban:
                which = 1;
                if (parkselect != 2) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.idle);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_kongxian.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.general_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_yiban.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.busy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fanmang.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 2;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.general);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_yiban.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 0;// 筛选重置
                }
                parkfilter(parkselect);
                break;
            // Same toggle for level 1 (idle). Here `which` is set only inside the branches, with
            // the same outcome as the other two buttons.
            case R.id.tv_kongxian:
                if (parkselect != 1) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.idle_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_kongxian.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.general);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_yiban.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.busy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fanmang.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 1;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.idle);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_kongxian.setCompoundDrawables(null, null, drawable, null);
                    parkselect = 0;// 筛选重置
                }
                parkfilter(parkselect);
                break;
            // Animates to the user position at zoom 18 and sets `backcenter`. The render callback
            // then runs the search once drawing of the new view finishes, so the screen corners
            // used for the box are those of the centred view.
            case R.id.iv_backcentre:
                ms = new MapStatus.Builder().target(center).zoom(18).build();
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
                backcenter = true;
                break;
            // service1 selects code 4, which `getBitmapDescriptor` draws in yellow. A second tap
            // on an active filter clears it back to 0 and `which` 0.
            case R.id.tv_service1:
                which = 1;
                if (serviceselect != 4) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 4;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 0;// 筛选重置
                }
                servicefilter(serviceselect);
                break;
            // service2 selects code 1, which is drawn in purple.
            case R.id.tv_service2:
                which = 1;
                if (serviceselect != 1) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 1;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 0;// 筛选重置
                }
                servicefilter(serviceselect);
                break;
            // service3 selects code 2, which is drawn in red.
            case R.id.tv_service3:
                which = 1;
                if (serviceselect != 2) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 2;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 0;// 筛选重置
                }
                servicefilter(serviceselect);
                break;
            // service4 selects code 3, which is drawn in blue.
            case R.id.tv_service4:
                which = 1;
                if (serviceselect != 3) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_yellow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service1.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_purple);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service2.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service3.setCompoundDrawables(null, null, drawable, null);
                    drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 3;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.circle_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_service4.setCompoundDrawables(null, null, drawable, null);
                    serviceselect = 0;// 筛选重置
                }
                servicefilter(serviceselect);
                break;
            // Cheap-fuel toggle between 1 and 0, followed by a backend gas station query.
            case R.id.tv_fuel:
                which = 1;
                if (fuelselect != 1) {
                    which = 1;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cheap_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fuel.setCompoundDrawables(null, null, drawable, null);
                    fuelselect = 1;// 筛选
                } else {
                    which = 0;
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cheap);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_fuel.setCompoundDrawables(null, null, drawable, null);
                    fuelselect = 0;// 筛选重置
                }
                fuelfilter(fuelselect);
                break;
            // Replace-car screen; the drawer is toggled before it opens.
            case R.id.ll_replacecar:
                menuClick();
                it = new Intent(this, NewReplaceCarActivity.class);
                startActivity(it);
                break;
            case R.id.ll_aboutus:
                menuClick();
                it = new Intent(this, NewAboutUsActivity.class);
                startActivity(it);
                break;
            // The popup's go-there buttons carry the destination `LatLng` as their tag. A fresh
            // fix is requested with `needLoc` 1, and the listener passes both points to
            // `startNavi`.
            case R.id.tv_gothere:
            case R.id.tv_fuelgothere:
            case R.id.tv_fixgothere:
                needLoc = 1;// 定位后导航到这里
                // The cast assumes the tag is a `LatLng`; any other tag type throws
                // `ClassCastException` here.
                end = (LatLng) v.getTag();
                if (mLocationClient != null)
                    mLocationClient.start();
                break;
            // Report buttons carry the point id as their tag. Type "1" reports a busy level and
            // type "2" a price level, each with a result from 1 to 3. For example, `ll_haixing`
            // sends type "2" with result "2".
            case R.id.ll_kongxian:// 上传信息：空闲
                updateInfo(v.getTag().toString(), "1", "1");
                break;
            case R.id.ll_yiban:
                updateInfo(v.getTag().toString(), "1", "2");
                break;
            case R.id.ll_fanmang:
                updateInfo(v.getTag().toString(), "1", "3");
                break;
            case R.id.ll_pianyi:
                updateInfo(v.getTag().toString(), "2", "1");
                break;
            case R.id.ll_haixing:
                updateInfo(v.getTag().toString(), "2", "2");
                break;
            case R.id.ll_taigui:
                updateInfo(v.getTag().toString(), "2", "3");
                break;
            default:
                break;
        }

    }

    /**
     * Runs the Baidu POI search over the current screen. The box is built from the map points
     * under the display's pixel (0,0) and (width, height). The keyword depends on the tab, and the
     * results arrive in `onGetPoiResult`. Markers are cleared first, so the map stays empty until
     * results are drawn.
     */
    private void searchInBound() {
        if (mClusterManager != null)
            mClusterManager.clearItems();
        if (mBaiduMap != null)
            mBaiduMap.clear();
        LatLng ll_left = getLatLng("left",0);
        LatLng ll_right = getLatLng("right",0);
        LatLngBounds searchbound = new LatLngBounds.Builder().include(ll_left)
                .include(ll_right).build();
        mPoiSearch.searchInBound(new PoiBoundSearchOption().bound(searchbound).keyword(getKeyWord())
                .pageCapacity(loadNums));
        // Recording the tab here lets `upLoadBaiduData` ignore results if the user switches tabs
        // before the response arrives.
        searchFromBaiduCur=cur;
    }

    /**
     * Posts a crowd report for one point. `userId` is sent only when logged in. On code 1,
     * anonymous users get a dialog inviting them to log in and logged-in users get a thank-you
     * toast. Codes -1 and -3 show the server message when it is non-empty.
     */
    private void updateInfo(String id, String type, String level) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        if (Config.userBean != null) {// 登录了的话
            map.put("userId", "" + Config.userBean.getId());
        }
        map.put("type", type);
        map.put("result", level);
        YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example/api/carParkEvaluate" + "\n" + "args:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/carParkEvaluate",
                map, new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "updateInfo+Exception：" + e.toString());
                        Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "updateInfo+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // The anonymous dialog cannot be cancelled by back or outside
                                // taps; only its two buttons close it.
                                if (jsonObject.getInt("code") == 1) {
                                    if (Config.userBean == null) {
                                        // dialog_operate_confirm
                                        final Dialog dialog = new Dialog(
                                                NewMapMainActivity.this, R.style.Dialog);
                                        dialog.show();
                                        dialog.setCancelable(false);
                                        Window window = dialog.getWindow();
                                        window.setContentView(R.layout.dialog_operate_confirm);
                                        TextView dialog_ok = (TextView) window
                                                .findViewById(R.id.dialog_ok);
                                        TextView dialog_no = (TextView) window
                                                .findViewById(R.id.dialog_no);
                                        TextView text_tv = (TextView) window
                                                .findViewById(R.id.text_tv);
                                        text_tv.setText("感谢你提交的报告，登录后提交你将有机会获得到其他用户送出的赞");
                                        dialog_ok.setText("登录");
                                        dialog_no.setText("做好事不留名");
                                        // This `dialog_ok` has its own listener, so it does not go
                                        // through the activity's `onClick` and does not set
                                        // `needRefresh`.
                                        dialog_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                Intent it = new Intent(NewMapMainActivity.this, NewLoginActivity.class);
                                                startActivity(it);
                                            }
                                        });
                                        dialog_no.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "感谢你提交的报告，你将有机会获得到其他用户送出的赞", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Backend parking query. The box comes from `getLatLng` at the current `times`, and
     * `busyLevel` is sent only for a non-zero filter. Results are drawn through `setupCluster`. An
     * empty result while still on the parking tab retries with a wider box.
     */
    private void parkfilter(int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        YLog.e("parkfilter","times = " + times);
        // For a 1080x1920 display with `times` 1, the left point is at pixel (-3240,-5760) and the
        // right at (3240,5760). With `times` 2 they are at (-9720,-17280) and (9720,17280).
        LatLng ll_left = getLatLng("left",times );
        LatLng ll_right = getLatLng("right",times);
        map.put("startLng", "" + ll_left.longitude);
        map.put("startLat", "" + ll_left.latitude);
        map.put("endLng", "" + ll_right.longitude);
        map.put("endLat", "" + ll_right.latitude);
        if (type != 0) {
            map.put("busyLevel", "" + type);// 筛选类型
        }
        YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example/api/getCarParks" + "\n" + "args:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCarParks",
                map, new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "parkfilter+Exception：" + e.toString());
                        Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "parkfilter+response：" + response);
                        if (StringUtils.isNull(response)) {
                            Toast.makeText(NewMapMainActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    if (StringUtils.isNull(jsonObject.getString("result"))) {
                                        // 没有结果时扩大范围再查
                                        if (cur == 0 && times < 6) {
                                            times++;
                                            parkfilter(type);
                                        } else {
                                            // The chain has hit its cap, so `times` goes back to 0
                                            // and the next filter starts from the plain screen
                                            // box.
                                            if (cur == 0 && times >= 6) {
                                                times = 0;
                                            }
                                            Toast.makeText(
                                                    NewMapMainActivity.this,
                                                    "抱歉，未找到结果",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Gson gson = new Gson();
                                        // The backend list has the same shape as the list built
                                        // from Baidu hits, so both go through `setupCluster`.
                                        List<ParkBean> temp = gson
                                                .fromJson(
                                                        jsonObject
                                                                .getString("result"),
                                                        new TypeToken<List<ParkBean>>() {
                                                        }.getType());
                                        if (temp != null && temp.size() >= 0) {
                                            setupCluster(temp);
                                        }
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Backend service-point query, the same as `parkfilter` but with the filter sent as `type` (1
     * to 4). Retries happen only while `cur` is 1.
     */
    private void servicefilter(int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        YLog.e("servicefilter", "times = " + times);
        LatLng ll_left = getLatLng("left",times);
        LatLng ll_right = getLatLng("right",times);
        map.put("startLng", "" + ll_left.longitude);
        map.put("startLat", "" + ll_left.latitude);
        map.put("endLng", "" + ll_right.longitude);
        map.put("endLat", "" + ll_right.latitude);
        if (type != 0) {
            map.put("type", "" + type);// 筛选类型
        }
        YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example/api/getServicePoints" + "\n" + "args:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getServicePoints",
                map, new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "servicefilter+Exception：" + e.toString());
                        Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "servicefilter+response：" + response);
                        if (StringUtils.isNull(response)) {
                            Toast.makeText(NewMapMainActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    if (StringUtils.isNull(jsonObject.getString("result"))) {
                                        // 没有结果时扩大范围再查
                                        if (cur == 1 && times < 6) {
                                            times++;
                                            servicefilter(type);
                                        } else {
                                            if (cur == 1 && times >= 6) {
                                                times = 0;
                                            }
                                            Toast.makeText(
                                                    NewMapMainActivity.this,
                                                    "抱歉，未找到结果",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Gson gson = new Gson();
                                        List<ParkBean> temp = gson
                                                .fromJson(
                                                        jsonObject
                                                                .getString("result"),
                                                        new TypeToken<List<ParkBean>>() {
                                                        }.getType());
                                        if (temp != null && temp.size() >= 0) {
                                            setupCluster(temp);
                                        }
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty `onBefore` and `onAfter` overrides replace whatever the callback base
                    // class does before and after this request. The other requests keep that base
                    // behaviour.
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * Backend gas station query. A non-zero `fuelselect` is sent as `type`, and the retry chain
     * runs only while `cur` is 2.
     */
    private void fuelfilter(int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        YLog.e("fuelfilter", "times = " + times);
        LatLng ll_left = getLatLng("left",times);
        LatLng ll_right = getLatLng("right",times);
        map.put("startLng", "" + ll_left.longitude);
        map.put("startLat", "" + ll_left.latitude);
        map.put("endLng", "" + ll_right.longitude);
        map.put("endLat", "" + ll_right.latitude);
        if (type != 0) {
            map.put("type", "" + type);// 筛选类型
        }
        YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example/api/getGasStations" + "\n" + "args:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getGasStations",
                map, new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "fuelfilter+Exception：" + e.toString());
                        Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "fuelfilter+response：" + response);
                        if (StringUtils.isNull(response)) {
                            Toast.makeText(NewMapMainActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    if (StringUtils.isNull(jsonObject.getString("result"))) {
                                        // 没有结果时扩大范围再查
                                        if (cur == 2 && times < 6) {
                                            times++;
                                            fuelfilter(type);
                                        } else {
                                            if (cur == 2 && times >= 6) {
                                                times = 0;
                                            }
                                            Toast.makeText(
                                                    NewMapMainActivity.this,
                                                    "抱歉，未找到结果",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Gson gson = new Gson();
                                        List<ParkBean> temp = gson
                                                .fromJson(
                                                        jsonObject
                                                                .getString("result"),
                                                        new TypeToken<List<ParkBean>>() {
                                                        }.getType());
                                        if (temp != null && temp.size() >= 0) {
                                            setupCluster(temp);
                                        }
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The layout id is handed over before `super.onCreate`, and the POI listener is attached
     * before any search can be issued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_activity_combo);
        super.onCreate(savedInstanceState);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // From Android 6 the location permission is requested at run time through `check()`. Older
        // versions get location and the silent version check straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            initLocation();// 初始化定位
            appVersion(0);
        }
    }

    /**
     * A `needupdate` extra triggers a version check. Otherwise the extras may select a tab and
     * service filter. Only `cur` 1 with `serviceselect` 4 changes the screen: it switches to the
     * repair tab and recentres, and the render callback applies the yellow filter because
     * `fromReplace` is set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("needupdate")) {
                    appVersion(1);
                } else {
                    // These assignments hold even when the following branch is skipped. A
                    // different tab index is then stored without the tab's panels being switched.
                    cur = bundle.getInt("cur", 0);
                    serviceselect = bundle.getInt("serviceselect", 0);
                    if (cur == 1 && serviceselect == 4) {
                        fromReplace=true;
                        tv_park.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                        tv_refueling.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                        tv_repair.setBackgroundResource(R.drawable.bg_mapmain_subtitle_s);
                        tv_record.setVisibility(View.GONE);
                        rl_park.setVisibility(View.GONE);
                        ll_repair.setVisibility(View.VISIBLE);
                        tv_fuel.setVisibility(View.GONE);
                        iv_backcentre.performClick();//创建后进行点定位
                    }
                }
            }
        }
    }

    /**
     * Without fine location, a one-button dialog explains the need, and OK requests location
     * together with storage write under code 256. The answer arrives in
     * `onRequestPermissionsResult`. With permission already granted, location and the silent
     * version check start right away.
     */
    private void check() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            //危险权限没有授权，先向用户说明为什么需要权限，再去请求权限
            final Dialog dialog = new Dialog(this, R.style.Dialog);
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_operate_confirm);
            TextView dialog_ok = (TextView) window
                    .findViewById(R.id.dialog_ok);
            TextView dialog_no = (TextView) window
                    .findViewById(R.id.dialog_no);
            TextView text_tv = (TextView) window
                    .findViewById(R.id.text_tv);
            View v_divider=window.findViewById(R.id.v_divider);
            text_tv.setText("为帮助您选择离您最近的服务点，我们需要使用手机的GPS。");
            // The cancel button and its divider are hidden, so the dialog can only be left through
            // the permission request.
            dialog_no.setVisibility(View.GONE);
            v_divider.setVisibility(View.GONE);
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(NewMapMainActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 256);
                }
            });
        } else { //已经拥有权限
            initLocation();// 初始化定位
            appVersion(0);
        }
    }

    /**
     * Uses the bd09ll coordinate type so fixes line up with the Baidu map without conversion. The
     * 3000 ms scan span makes the client report every three seconds until the listener stops it.
     * The address is requested because the record path passes `getAddrStr()` on.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        option.setIsNeedLocationDescribe(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Wires the screen, drawer, map and cluster manager. The map listeners here drive searches: a
     * long drag triggers a debounced refresh, the render callback runs the recentre search, and
     * marker taps open the detail popup.
     */
    @Override
    protected void initView() {
        sp = new SharedPreferHelper(this, "loginShared");
        mDrawerLayout = V.f(this, R.id.id_drawerLayout);
        ll_menu = V.f(this, R.id.ll_menu);
        tv_park = V.f(this, R.id.tv_park);
        tv_repair = V.f(this, R.id.tv_repair);
        tv_refueling = V.f(this, R.id.tv_refueling);
        rl_park = V.f(this, R.id.rl_park);
        ll_repair = V.f(this, R.id.ll_repair);
        tv_fuel = V.f(this, R.id.tv_fuel);
        iv_freecar = V.f(this, R.id.iv_freecar);
        iv_feedback = V.f(this, R.id.iv_feedback);
        tv_record = V.f(this, R.id.tv_record);
        tv_kongxian = V.f(this, R.id.tv_kongxian);
        tv_yiban = V.f(this, R.id.tv_yiban);
        tv_fanmang = V.f(this, R.id.tv_fanmang);
        tv_zannum = V.f(this, R.id.tv_zannum);
        tv_service1 = V.f(this, R.id.tv_service1);
        tv_service2 = V.f(this, R.id.tv_service2);
        tv_service3 = V.f(this, R.id.tv_service3);
        tv_service4 = V.f(this, R.id.tv_service4);
        gray_layout = V.f(this, R.id.gray_layout);
        tv_search = V.f(this, R.id.tv_search);
        iv_backcentre = V.f(this, R.id.iv_backcentre);
        iv_refresh = V.f(this, R.id.iv_refresh);
        tv_reservation = V.f(this, R.id.tv_reservation);
        mMapView = V.f(this, R.id.bmapView);

        // The record button's label and icon depend on whether a parking spot address is saved.
        // `onResume` repeats this so the label updates after returning from the record screens.
        if (StringUtils.isNull(sp.getString("my_car_park_address"))) {
            tv_record.setText("记车位");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.recordpark);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_record.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.findpark);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_record.setCompoundDrawables(drawable, null, null, null);
            tv_record.setText("找车位");
        }


        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // My-location display must be on for `setMyLocationData` in the listener to show the
        // user's dot.
        mBaiduMap.setMyLocationEnabled(true);
        // The cluster manager is created here, before the listeners below that hand it map status
        // changes and marker clicks.
        mClusterManager = new ClusterManager<>(this, mBaiduMap);

        tv_zannum.setOnClickListener(this);
        ll_menu.setOnClickListener(this);
        tv_park.setOnClickListener(this);
        tv_repair.setOnClickListener(this);
        tv_refueling.setOnClickListener(this);
        iv_freecar.setOnClickListener(this);
        iv_feedback.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        tv_kongxian.setOnClickListener(this);
        tv_yiban.setOnClickListener(this);
        tv_fanmang.setOnClickListener(this);
        tv_service1.setOnClickListener(this);
        tv_service2.setOnClickListener(this);
        tv_service3.setOnClickListener(this);
        tv_service4.setOnClickListener(this);
        tv_fuel.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        iv_backcentre.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        tv_reservation.setOnClickListener(this);

        tv_username = (TextView) findViewById(R.id.tv_username);
        ll_regorlog = (LinearLayout) findViewById(R.id.ll_regorlog);
        v_regorlog = findViewById(R.id.v_regorlog);
        ll_carcare = (LinearLayout) findViewById(R.id.ll_carcare);
        ll_replacecar = (LinearLayout) findViewById(R.id.ll_replacecar);
        ll_changephone = (LinearLayout) findViewById(R.id.ll_changephone);
        v_changephone = findViewById(R.id.v_changephone);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        ll_duringfix = (LinearLayout) findViewById(R.id.ll_duringfix);
        ll_checkupdate = (LinearLayout) findViewById(R.id.ll_checkupdate);
        ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
        v_exit = findViewById(R.id.v_exit);

        ll_regorlog.setOnClickListener(this);
        tv_username.setOnClickListener(this);
        ll_carcare.setOnClickListener(this);
        ll_replacecar.setOnClickListener(this);
        ll_changephone.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_duringfix.setOnClickListener(this);
        ll_checkupdate.setOnClickListener(this);
        ll_exit.setOnClickListener(this);
        ll_aboutus.setOnClickListener(this);

        // The drawer listener animates the content behind the sliding drawer and locks the right
        // drawer when a drawer closes.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            /**
             * 当侧边栏被滑动的时候触发
             */
            @Override
            public void onDrawerSlide(View drawerView, float offset) {
                // 1.得到mContent 让其X，Y轴缩放
                View mContent = mDrawerLayout.getChildAt(0);
                // `offset` runs from 0 (closed) to 1 (open). `scale` is its complement.
                // `rightScale` shrinks the content from 1 down to 0.8 as the drawer opens. For
                // example, offset 0.5 gives `scale` 0.5 and `rightScale` 0.9.
                View mMenu = drawerView;
                float scale = 1 - offset;
                float rightScale = 0.8f + scale * 0.2f;
                // The branch relies on the drawer view carrying the tag "LEFT". Any other tag
                // value takes the right-side animation.
                if (drawerView.getTag().equals("LEFT")) {
                    // The left menu grows from 0.7 to full size and its alpha from 0.6 to 1. At
                    // offset 0.5 the scale is 0.85 and the alpha 0.8, while the content slides
                    // right by half the menu width.
                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));
                    // The content is scaled around its left edge at mid height, so it shrinks
                    // toward the menu side.
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                } else {
                    // For the right drawer, the content slides left by the menu width times the
                    // offset and scales around its right edge.
                    ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * offset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Each time any drawer closes, the right drawer is locked shut. After that only
                // code can open it.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });

        // Detects single-finger drags longer than a third of the display width and reloads the
        // markers for the new view one second after the last such drag.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture starts as single-touch and records its start point; a
                        // second finger marks it as a pinch.
                        isMultiPoint = false;
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultiPoint = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isMultiPoint) {
                            float endX = event.getX();
                            float endY = event.getY();
                            // The threshold is a straight-line pixel distance. On a 1080 px wide
                            // display a drag must exceed 360 px.
                            if (Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY)) > getDisplayMetrics().widthPixels / 3) {
                                // Each qualifying drag overwrites `startTime`, which debounces the
                                // threads started below.
                                startTime = System.currentTimeMillis();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            long nowtime = System.currentTimeMillis();
                                            // A thread started by an earlier drag finds a newer
                                            // `startTime` and does nothing. For drags at 0 ms and
                                            // 400 ms, the first thread wakes at 1000 ms, sees only
                                            // 600 ms elapsed, and skips; the second fires at 1400
                                            // ms.
                                            if (nowtime - startTime >= 1000) {
                                                if (which == 0) {
                                                    // Searches touch the map and views, so the work is
                                                    // handed to the main-looper handler instead of
                                                    // running on this background thread.
                                                    myhandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            searchInBound();//which 只有0才是发起点搜索
                                                        }
                                                    });
                                                } else {
                                                    // With a filter active, the handler runs the current
                                                    // tab's backend filter; the message contents are not
                                                    // read.
                                                    myhandler.sendEmptyMessage(0);
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                        break;
                }
            }
        });
        // The cluster manager receives map status changes and marker clicks, and it calls the two
        // listeners set below.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        // Tapping a cluster zooms the map to the bounds of all its items, in the map view's pixel
        // size.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                // Create the builder to collect all essential cluster items for the bounds.
                List<MyItem> items = (List<MyItem>) cluster.getItems();
                LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                for (MyItem myItem : items) {
                    builder2 = builder2.include(myItem.getPosition());
                }
                LatLngBounds latlngBounds = builder2.build();
                // Zoom to fit the bounds of all items.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
                mBaiduMap.animateMapStatus(u);
                return false;
            }
        });
        // Parking and fuel markers first fetch the latest report and then show the popup. Service
        // markers open popup kind 2 at once. Closing the popup reloads the markers if a report was
        // sent.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem item) {
                if (cur == 0 || cur == 2) {
                    getTheLastEvaluate(item.getItem());
                } else if (cur == 1) {
                    menuWindow = new MyPopupWindow(
                            NewMapMainActivity.this, item.getItem(), NewMapMainActivity.this, 2);
                    gray_layout.setVisibility(View.VISIBLE);
                    menuWindow.showAtLocation(
                            (View) NewMapMainActivity.this.findViewById(R.id.bmapView), Gravity.BOTTOM
                                    | Gravity.CENTER_HORIZONTAL, 0, 0);
                    menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            gray_layout.setVisibility(View.GONE);
                            if (needRefresh) {
                                needRefresh = false;
                                // With a filter active this reload always runs `parkfilter`,
                                // because this popup is the one used for service points on tab 1.
                                if (which == 0) {
                                    searchInBound();
                                } else {
                                    parkfilter(parkselect);
                                }
                            }
                        }
                    });
                }

                return false;
            }
        });
        // After any render while `backcenter` is true, a search starts for the now-centred view. A
        // pending `fromReplace` instead applies the yellow service filter.
        mBaiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
            @Override
            public void onMapRenderFinished() {
                if (backcenter) {
                    if(fromReplace){
                        // Zeroing the selection first makes the click below select code 4 rather
                        // than toggle it off.
                        serviceselect = 0;
                        tv_service1.performClick();
                        fromReplace=false;
                    }else {
                        searchInBound();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Hands the route to the external Baidu map app. When that app is missing or too old, the SDK
     * throws and the user is offered an install.
     */
    public void startNavi(LatLng ll_start, LatLng ll_end) {
        NaviParaOption para = new NaviParaOption().startPoint(ll_start).endPoint(ll_end);
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, NewMapMainActivity.this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog();
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sends the user to get the latest Baidu map app through the SDK helper.
                OpenClientUtil.getLatestBaiduMapApp(NewMapMainActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloads the user from the saved "user" JSON on every resume, then switches the drawer items
     * between the logged-in and logged-out states. The like count is fetched only for a logged-in
     * user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sp = new SharedPreferHelper(this, "loginShared");
        if (!StringUtils.isNull(sp.getString("user"))) {
            Gson gson = new Gson();
            Config.userBean = gson.fromJson(sp.getString("user"),
                    new TypeToken<UserBean>() {
                    }.getType());
        }
        if (Config.userBean == null) {
            ll_changephone.setVisibility(View.GONE);
            v_changephone.setVisibility(View.GONE);
            ll_exit.setVisibility(View.GONE);
            v_exit.setVisibility(View.GONE);
            tv_username.setText("登录/注册");
            // Only when logged out is the user name clickable as a login entry.
            tv_username.setClickable(true);
            tv_zannum.setText("集赞");
        } else {
            tv_username.setText(Config.userBean.getName());
            tv_username.setClickable(false);
            ll_changephone.setVisibility(View.VISIBLE);
            v_changephone.setVisibility(View.VISIBLE);
            ll_exit.setVisibility(View.VISIBLE);
            v_exit.setVisibility(View.VISIBLE);
            getZan();
        }


        if (sp != null) {
            if (StringUtils.isNull(sp.getString("my_car_park_address"))) {
                tv_record.setText("记车位");
                Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.recordpark);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_record.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.findpark);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_record.setCompoundDrawables(drawable, null, null, null);
                tv_record.setText("找车位");
            }
        }
    }

    /**
     * Releases the POI search before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {
        mPoiSearch.destroy();
        super.onDestroy();
    }

    /**
     * Callback for `searchInBound`. "Not found" or a null result shows a toast and clears both the
     * filter mode and the pending recentre. A successful result goes to the backend through
     * `upLoadBaiduData`. An ambiguous keyword lists the suggested cities.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG)
                    .show();
            which=0;//加油站的时候 筛选点和范围点 筛完一次后就失效 这里要初始化范围筛选
            backcenter = false;//回到中心点的搜索已完成
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            YLog.e("result", result.getAllPoi().size() + "");
            upLoadBaiduData(result);
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 检索词有歧义，获取建议检索词列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(this, strInfo,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends Baidu hits to the backend for the current tab and draws what comes back. It does
     * nothing if the result is empty or the tab has changed since the search.
     */
    private void upLoadBaiduData(PoiResult result) {
        if (result != null && result.getAllPoi() != null && result.getAllPoi().size() > 0&&searchFromBaiduCur==cur) {
            final List<ParkBean> list = new ArrayList<ParkBean>();
            for (PoiInfo info : result.getAllPoi()) {
                ParkBean bean = new ParkBean();
                bean.setUid(info.uid);
                bean.setName(info.name);
                bean.setCity(info.city);
                bean.setAddress(info.address);
                bean.setLat(info.location.latitude);
                bean.setLng(info.location.longitude);
                // A phone number is copied only for service points.
                if (cur == 1) {
                    bean.setPhone(info.phoneNum);
                }
                list.add(bean);
            }
            Gson gson = new Gson();
            final String re = gson.toJson(list);
            if (!StringUtils.isNull(re)) {
                final String url;
                // Each tab posts to its own endpoint, with the whole list as one JSON string in
                // the "data" field.
                if (cur == 0) {
                    url = "http://app.carservice.example/api/carParkData";
                } else if (cur == 1) {
                    url = "http://app.carservice.example/api/servicePointData";
                } else {
                    url = "http://app.carservice.example/api/gasStationData";
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("data", re);
                YLog.e(getClass().getSimpleName(), "url:" + url + "\n" + "args:" + map.toString());
                OkHttpClientManager.postAsyn(url, map, new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On network failure the raw Baidu list is drawn, so markers still appear
                        // without the backend.
                        setupCluster(list);
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "upLoadBaiduData+Exception：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "upLoadBaiduData+response：" + response);
                        if (StringUtils.isNull(response)) {
                            setupCluster(list);
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    if (StringUtils.isNull(jsonObject.getString("result")))
                                        setupCluster(list);
                                    else {
                                        Gson gson = new Gson();
                                        List<ParkBean> temp = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<ParkBean>>() {
                                        }.getType());
                                        // The backend list replaces the Baidu one only when
                                        // non-empty; otherwise the Baidu list is drawn as it is.
                                        if (temp != null && temp.size() > 0) {
                                            list.clear();
                                            list.addAll(temp);
                                        }
                                        setupCluster(list);
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    // A non-empty message is shown instead of drawing, so the map
                                    // stays empty in that case.
                                    if (StringUtils.isNull(jsonObject.getString("message")))
                                        setupCluster(list);
                                    else
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (StringUtils.isNull(jsonObject.getString("message")))
                                        setupCluster(list);
                                    else
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A malformed response also falls back to drawing the Baidu list.
                                setupCluster(list);
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }

        }
    }

    /**
     * Replaces all markers with the given list. A null list leaves the map untouched. A non-empty
     * list resets `times`, clusters the items and zooms to fit them, then recentres on the user if
     * a back-to-centre search is pending. An empty list in filter mode retries the tab's filter
     * with a wider box, up to `times` 5.
     */
    private void setupCluster(List<ParkBean> list) {
        if (list != null) {
            if (mClusterManager != null)
                mClusterManager.clearItems();
            if (mBaiduMap != null)
                mBaiduMap.clear();
            List<MyItem> items = new ArrayList<MyItem>();
            for (ParkBean item : list) {
                items.add(new MyItem(item));
            }
            if (items.size() != 0) {
                times = 0;// 初始化 次数归零
                mClusterManager.addItems(items);
                mClusterManager.cluster();
                LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                for (MyItem myItem : items) {
                    builder2 = builder2.include(myItem.getPosition());
                }
                LatLngBounds latlngBounds = builder2.build();
                // Zoom to fit the bounds of all items.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
                mBaiduMap.animateMapStatus(u);
                if (backcenter) {
                    // This status sets only the target, so it keeps the zoom chosen by the
                    // fit-to-bounds step above and just moves the view onto the user.
                    ms = new MapStatus.Builder().target(center).build();
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
                    backcenter = false;
                }
            } else {
                // Empty lists from Baidu searches (`which` 0) end here silently, without a retry
                // or a toast.
                if (which == 1) {//是筛选的话
                    if (times < 5) {
                        times++;
                        if (cur == 0) {
                            parkfilter(parkselect);
                        } else if (cur == 1) {
                            servicefilter(serviceselect);
                        } else if (cur == 2) {
                            fuelfilter(fuelselect);
                        }
                    } else {
                        if (times >= 5) {
                            times = 0;
                        }
                        Toast.makeText(NewMapMainActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    //方向的东西 left right
    private LatLng getLatLng(String direction ,int times) {
        Point pt = new Point();
        DisplayMetrics dm = getDisplayMetrics();
        if(times==0){
            if ("left".equals(direction)) {
                pt.x = 0;
                pt.y = 0;
            } else {
                pt.x = dm.widthPixels;
                pt.y = dm.heightPixels;
            }
        }else{
            if ("left".equals(direction)) {
                pt.x = -(int) (Math.pow(3, times) * dm.widthPixels);
                pt.y = -(int) (Math.pow(3, times) * dm.heightPixels);
            } else {
                pt.x = (int) (Math.pow(3, times) * dm.widthPixels);
                pt.y = (int) (Math.pow(3, times) * dm.heightPixels);
            }
        }


        return mMapView.getMap().getProjection()
                .fromScreenLocation(pt);
    }

    /**
     * Acts on each fix according to `needLoc` and stops the client once a request is handled.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            double mLon = location.getLongitude();
            double mLat = location.getLatitude();
            // A latitude of `Double.MIN_VALUE` is treated as no fix and zeroed. A pending record
            // request still opens the record screen with a placeholder address and 0,0. Centring
            // and navigation requests keep the client running until a real fix arrives.
            if (mLat == Double.MIN_VALUE) {
                mLon = 0;
                mLat = 0;
                if (needLoc == 2) {
                    mLocationClient.stop();
                    needLoc = 0;
                    Intent it = new Intent(
                            NewMapMainActivity.this, NewMyRecordActivity.class);
                    it.putExtra("address", "定位无法获取");
                    it.putExtra("lat", mLat);
                    it.putExtra("lng", mLon);
                    startActivity(it);
                }
            }
            if (mLat != 0) {
                // The centring path stores the user position, shows the location dot and clicks
                // back-to-centre. That click starts the recentre and search chain.
                if (needLoc == 0) {
                    mLocationClient.stop();
                    center = new LatLng(mLat, mLon);
                    MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude()).
                            longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    iv_backcentre.performClick();//创建后进行点定位
                } else if (needLoc == 1) {
                    // `end` was set by the go-there click before the location request began.
                    start = new LatLng(mLat, mLon);
                    startNavi(start, end);
                    mLocationClient.stop();
                    needLoc = 0;
                } else if (needLoc == 2) {
                    mLocationClient.stop();
                    needLoc = 0;
                    Intent it = new Intent(
                            NewMapMainActivity.this, NewMyRecordActivity.class);
                    // The address comes from the fix because `initLocation` asks for addresses.
                    it.putExtra("address", location.getAddrStr());
                    it.putExtra("lat", mLat);
                    it.putExtra("lng", mLon);
                    startActivity(it);
                }
            }
        }
    }

    /**
     * Wraps a backend or Baidu point as a cluster item. It is an inner class, so its icon depends
     * on the activity's current `cur` at the time the icon is asked for.
     */
    public class MyItem implements ClusterItem {
        private ParkBean item;

        public MyItem(ParkBean bean) {
            this.item = bean;
        }

        public ParkBean getItem() {
            return item;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(item.getLat(), item.getLng());
        }

        /**
         * Picks the marker icon from the tab and point data. A parking icon follows `busyLevel` 0
         * to 3. A service icon encodes which of the type codes 1 purple, 2 red, 3 blue and 4
         * yellow the point offers. A gas station icon shows whether any fuel price changed.
         */
        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            BitmapDescriptor descriptor;
            int id = 0;
            if (cur == 0) {
                switch (item.getBusyLevel()) {
                    case 0:
                        id = R.mipmap.busy0;
                        break;
                    case 1:
                        id = R.mipmap.busy1;
                        break;
                    case 2:
                        id = R.mipmap.busy2;
                        break;
                    case 3:
                        id = R.mipmap.busy3;
                        break;
                }
            } else if (cur == 1) {
                // Service points without types use the parking level-0 icon.
                if (item.getTypes() != null
                        && item.getTypes().size() > 0) {
                    switch (item.getTypes().size()) {
                        case 1:
                            if (item.getTypes().get(0) == 1) {
                                id = R.mipmap.service_one_purple;
                            } else if (item.getTypes().get(0) == 2) {
                                id = R.mipmap.service_one_red;
                            } else if (item.getTypes().get(0) == 3) {
                                id = R.mipmap.service_one_blue;
                            } else if (item.getTypes().get(0) == 4) {
                                id = R.mipmap.service_one_yellow;
                            }
                            break;
                        case 2:
                            // Two types are identified by their product, which differs for every
                            // pair of distinct codes: 3x4=12 yellow-blue, 4x2=8 yellow-red, 2x3=6
                            // red-blue, 4x1=4 yellow-purple, 3x1=3 blue-purple, 2x1=2 red-purple.
                            int count = 1;
                            for (int level : item.getTypes()) {
                                count *= level;
                            }
                            if (count == 12) {
                                id = R.mipmap.service_two_yb;
                            } else if (count == 8) {
                                id = R.mipmap.service_two_yr;
                            } else if (count == 6) {
                                id = R.mipmap.service_two_rb;
                            } else if (count == 4) {
                                id = R.mipmap.service_two_yp;
                            } else if (count == 3) {
                                id = R.mipmap.service_two_bp;
                            } else if (count == 2) {
                                id = R.mipmap.service_two_rp;
                            }
                            break;
                        case 3:
                            // Three types are identified by the missing code. All four codes sum
                            // to 10, so a sum of 9 lacks 1 (purple), 8 lacks 2 (red), 7 lacks 3
                            // (blue) and 6 lacks 4 (yellow).
                            int count2 = 0;
                            for (int level : item.getTypes()) {
                                count2 += level;
                            }
                            if (count2 == 9) {
                                id = R.mipmap.service_three_excludepurple;
                            } else if (count2 == 8) {
                                id = R.mipmap.service_three_excludered;
                            } else if (count2 == 7) {
                                id = R.mipmap.service_three_excludeblue;
                            } else if (count2 == 6) {
                                id = R.mipmap.service_three_excludeyellow;
                            }
                            break;
                        case 4:
                            id = R.mipmap.service_four;
                            break;
                    }
                } else {
                    id = R.mipmap.busy0;
                }

            } else {
                if (item.getPrices() != null && item.getPrices().size() > 0) {
                    boolean cheapflag = false;
                    boolean expensiveflag = false;
                    // Any price drop wins and stops the scan. Otherwise any rise gives the red
                    // icon, and no changes give the yellow one.
                    for (ParkBean.Price bean : item.getPrices()) {
                        if (bean.getChangePrice() < 0) {
                            cheapflag = true;
                            break;
                        } else if (bean.getChangePrice() > 0) {
                            expensiveflag = true;
                        }
                    }
                    if (cheapflag) {
                        id = R.mipmap.cheapfuel;
                    } else if (expensiveflag) {
                        id = R.mipmap.service_one_red;
                    } else {
                        id = R.mipmap.service_one_yellow;
                    }

                } else {
                    id = R.mipmap.service_one_yellow;
                }

            }
            // Parking with price level 1 or lower, and service points scored 4 or more, get the
            // icon scaled to 1.5 times its size as a highlight.
            if ((cur == 0 && item.getPriceLevel() <= 1) || (cur == 1 && item.getScore() >= 4)) {//好评
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                Matrix matrix = new Matrix();
                matrix.postScale(1.5f, 1.5f); //长和宽放大缩小的比例
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                descriptor = BitmapDescriptorFactory.fromBitmap(resizeBmp);
            } else {
                descriptor = BitmapDescriptorFactory.fromResource(id);
            }
            return descriptor;
        }
    }

    /**
     * Size of the whole default display, not of the map view. The drag threshold and `getLatLng`
     * both depend on it.
     */
    @NonNull
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Opens the left drawer if it is closed and closes it otherwise.
     */
    public void menuClick() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Request 256 comes from `check()`, with results in the order of that request: index 0 is
     * location and index 1 is storage write. Location starts only when the first is granted. The
     * silent version check runs only when a second result exists and is granted. Request 1 comes
     * from `verifyStoragePermissions`, and index 0 there is the read permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 256: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限请求成功
                    initLocation();// 初始化定位
                } else {
                    Toast.makeText(this, "未能获取到定位权限！", Toast.LENGTH_LONG).show();
                }
                if(grantResults.length >= 2){
                    if(grantResults[1] == PackageManager.PERMISSION_GRANTED){//允许权限,版本更新
                        appVersion(0);
                    }else{
                        Toast.makeText(this, "未能获取到读写文件权限！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case REQUEST_EXTERNAL_STORAGE: {// 更新前的读写权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reaching this case means the update check already found a newer version and
                    // set `vbean`.
                    new ClientUpdate(this, vbean.getAppVersionUrl(), vbean.getContent(), vbean.getAppVersionNumber()).check();
                } else {
                    Toast.makeText(this, "未能获取到读写文件夹权限！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the server for the latest version. The update flow continues only when the server's
     * version number is above the installed `versionCode` and the download link ends in ".apk".
     * Storage permission is then checked before `ClientUpdate` starts. Type 0 stays quiet on
     * failure and when already up to date.
     */
    private void appVersion(final int type) {// type为1的时候：没有更新的话，提示当前是最新版本
        YLog.e(getClass().getSimpleName(), "url:" + "https://app.carservice.example/api/getAPPLatestVersion");
        OkHttpClientManager.postAsyn("https://app.carservice.example/api/getAPPLatestVersion",
                "", new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "appVersion+Exception：" + e.toString());
                        if (type == 1) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "appVersion+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                        Gson gson = new Gson();
                                        vbean = gson.fromJson(jsonObject.getString("result"), new TypeToken<VersionBean>() {
                                        }.getType());
                                        if (vbean != null) {
                                            if (vbean.getVersion() > getVersion()) {
                                                // A link that is null, empty or not an ".apk" file
                                                // is refused with a toast and no download.
                                                if (vbean.getAppVersionUrl() == null || "".equals(vbean.getAppVersionUrl()) || !vbean.getAppVersionUrl().endsWith(".apk")) {
                                                    Toast.makeText(NewMapMainActivity.this, "app下载地址不正确！", Toast.LENGTH_LONG).show();
                                                } else {
                                                    verifyStoragePermissions(NewMapMainActivity.this);
                                                }
                                            } else if (type == 1) {
                                                Toast.makeText(NewMapMainActivity.this, "当前版本是最新版本！", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message")))
                                        Toast.makeText(NewMapMainActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Request code for the pre-update storage request, kept apart from the 256 used by the
     * start-up request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Only the write permission is checked. When it is missing, both read and write are requested
     * and the update resumes in the permission callback. When it is present, the update starts at
     * once.
     */
    private void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity,
                "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            new ClientUpdate(this, vbean.getAppVersionUrl(), vbean.getContent(), vbean.getAppVersionNumber()).check();
        }

    }

    /**
     * Returns the installed `versionCode`, which `appVersion` compares with the server's version
     * number.
     */
    public int getVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }


    /**
     * Fetches the latest report on a parking lot or gas station, writes it into the bean as a
     * message, then opens the popup: kind 1 for parking, 3 for fuel. Points without an id get no
     * request and no popup.
     */
    private void getTheLastEvaluate(final ParkBean item) {
        if (item.getId() != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", item.getId());
            if (Config.userBean != null) {
                map.put("userId", "" + Config.userBean.getId());
            }
            final String url;
            if (cur == 0)
                url = "http://app.carservice.example/api/getLastEvaluate";
            else
                url = "http://app.carservice.example/api/getGasStationLastEvaluate";
            YLog.e(getClass().getSimpleName(), "url:" + url + "\n" + "args:" + map.toString());
            OkHttpClientManager.postAsyn(url, map, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "getLastEvaluate+Exception：" + e.toString());
                    Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "getLastEvaluate+response：" + response);
                    if (!StringUtils.isNull(response)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 1) {
                                if (jsonObject.getString("result") != null
                                        && !StringUtils.isNull(jsonObject.getString("result"))) {
                                    Gson gson = new Gson();
                                    ZanBean zan = gson.fromJson(jsonObject.getString("result"), new TypeToken<ZanBean>() {
                                    }.getType());
                                    StringBuffer sb = new StringBuffer();
                                    if (zan != null) {
                                        // The message reads as user name, the formatted creation
                                        // date in full-width brackets, then "这里" followed by the
                                        // text from `returnShare`.
                                        sb.append(zan.getUserName()).append("（")
                                                .append(StringUtils.getStandardDate(zan.getCreateAt()))
                                                .append("）").append("：").append("这里")
                                                .append(returnShare(zan));
                                        item.setHasLike(zan.getHasLike());
                                    }
                                    // Assigned even when the parsed report is null, which leaves
                                    // an empty message on the bean.
                                    item.setLatestMsg(sb.toString());
                                }
                                if (cur == 0) {
                                    menuWindow = new MyPopupWindow(
                                            NewMapMainActivity.this, item, NewMapMainActivity.this, 1);
                                } else {
                                    menuWindow = new MyPopupWindow(
                                            NewMapMainActivity.this, item, NewMapMainActivity.this, 3);
                                }
                                gray_layout.setVisibility(View.VISIBLE);
                                menuWindow.showAtLocation(
                                        (View) NewMapMainActivity.this.findViewById(R.id.bmapView), Gravity.BOTTOM
                                                | Gravity.CENTER_HORIZONTAL, 0, 0);
                                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        gray_layout.setVisibility(View.GONE);
                                        if (needRefresh) {
                                            needRefresh = false;
                                            // With a filter active, only the parking tab reloads
                                            // through `parkfilter`; gas stations are left as they
                                            // are.
                                            if (which == 0) {
                                                searchInBound();
                                            } else {
                                                if (cur == 0) {
                                                    parkfilter(parkselect);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else if (jsonObject.getInt("code") == -1) {
                                if (!StringUtils.isNull(jsonObject.getString("message")))
                                    Toast.makeText(
                                            getApplicationContext(),
                                            jsonObject.getString("message"),
                                            Toast.LENGTH_LONG).show();
                            } else if (jsonObject.getInt("code") == -3) {
                                if (!StringUtils.isNull(jsonObject.getString("message")))
                                    Toast.makeText(
                                            getApplicationContext(),
                                            jsonObject.getString("message"),
                                            Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Builds the report text. Type 1 looks the level up in the parking info array and type 2 in
     * the price info array. Any other type describes a fuel price change. For example, change -0.3
     * for oil "92" gives "92#优惠0.3元", and 0 also counts as "优惠".
     */
    private String returnShare(ZanBean zan) {
        String type;
        if (zan.getType() == 1) {
            type = StringUtils.getStringArrayValueByIndex(getResources()
                    .getStringArray(R.array.parkinfo), zan.getLevel());
        } else if (zan.getType() == 2) {
            type = StringUtils.getStringArrayValueByIndex(getResources()
                    .getStringArray(R.array.priceinfo), zan.getLevel());
        } else {
            if (zan.getChangePrice() <= 0) {
                type = zan.getOilTypeName() + "#" + "优惠"
                        + Math.abs(zan.getChangePrice()) + "元";
            } else {
                type = zan.getOilTypeName() + "#" + "涨了"
                        + Math.abs(zan.getChangePrice()) + "元";
            }
        }
        return type;
    }

    /**
     * Keyword for the Baidu bound search on the current tab; any tab other than 0 or 1 searches
     * for gas stations.
     */
    private String getKeyWord(){
        String kw;
        if (cur == 0) {// 停车区
            kw = "停车场";
        } else if (cur == 1) {// 维修街区
            kw = "汽车服务";
        } else {//加油站街区
            kw = "加油站";
        }
        return kw;
    }
    /**
     * Time of the most recent long drag; only the debounce threads in the touch listener read it.
     */
    private long startTime;
    /**
     * Bound to the main looper so the work posted from the drag threads runs on the UI thread. Any
     * message runs the current tab's backend filter with its stored selection.
     */
    private Handler myhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (cur == 0) {
                parkfilter(parkselect);
            } else if (cur == 1) {
                servicefilter(serviceselect);
            } else {
                fuelfilter(fuelselect);
            }
        }
    };

    /**
     * Needs a logged-in user; it is called only from the logged-in branch of `onResume`. It shows
     * the like count and compares it with the last stored value. For example, stored 5 and server
     * 8 give a toast about 3 new likes. The new count is then stored for next time.
     */
    private void getZan() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", "" + Config.userBean.getId());
        YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example/api/getLikeNum" + "\n" + "args:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getLikeNum", map, new MyResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "getZan+Exception：" + e.toString());
                        Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewMapMainActivity.this.getClass().getSimpleName(), "getZan+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 1) {
                                    tv_zannum.setText(jsonObject.getString("result"));
                                    // The result string must be a plain integer for this parse.
                                    Config.zannum = Integer.parseInt(jsonObject.getString("result"));
                                    if (Config.zannum > sp.getInt("zannum")) {
                                        Toast.makeText(NewMapMainActivity.this, "最近您获得了" + (Config.zannum - sp.getInt("zannum")) + "个赞！再接再厉哦！", Toast.LENGTH_LONG).show();
                                    }
                                    sp.putInt("zannum", Config.zannum);
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

}
