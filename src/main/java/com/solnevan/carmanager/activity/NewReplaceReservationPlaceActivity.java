/*
 * Lets the user pick a service point that has replacement cars, then either book at it or view its
 * price list. On start it gets location permission where the platform requires it and starts
 * periodic location updates. Each update posts the coordinates to fetch the points, which fill a
 * list shared with the adapter. Tapping a row stores the point's id, name and price text in fields
 * that the booking and price buttons read later, and both buttons refuse to act while pointId is
 * still -1. Booking first asks the server whether the user already has a car order, and sends the
 * user to the order screen or to the completion screen depending on the answer.
 */
package com.solnevan.carmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.NewItemPriceAdapter;
import com.solnevan.carmanager.adapter.NewReplaceBranchesAdapter;
import com.solnevan.carmanager.bean.BranchesBean;
import com.solnevan.carmanager.bean.ItemPriceBean;
import com.solnevan.carmanager.bean.ReplaceCarBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代步车_选预约点
 *
 */
public class NewReplaceReservationPlaceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_bottom;
    private TextView tv_goreservation, tv_itemprice;
    private ListView lv_branches;
    private NewReplaceBranchesAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; getPointList clears and refills it in place, so the
     * adapter shows new rows without being replaced, and row taps index into it by position.
     */
    private List<BranchesBean> branchesBeanList = new ArrayList<>();
    /**
     * Created only in initLocation, so it stays null when permission is refused; onDestroy checks
     * for that before stopping it.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Latest coordinates from the listener, sent as-is to the point query; 0 means no usable fix.
     */
    private double mLon = 0, mLat = 0;
    /**
     * Only city2Id is assigned, by the location listener just before each query, and it is sent as
     * the cityId parameter.
     */
    private int city1Id, city2Id;
    /**
     * -1 means no row has been tapped yet; both action buttons check it before using pointName or
     * priceDes.
     */
    private int pointId = -1;
    /**
     * Raw price text of the selected point, split into rows in onClick: entries separated by ';',
     * and name and price separated by ',' within an entry.
     */
    private String priceDes = "";
    private String pointName = "";
    /**
     * Parsed result of the latest reservation check; its car order decides where booking leads.
     */
    private ReplaceCarBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_activity_replace_reservation_place);
        super.onCreate(savedInstanceState);
        // Runtime permission requests exist only from API 23 (M); below that the permission is
        // granted at install, so location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            initLocation();
        }
    }

    /**
     * If fine location is not granted yet, shows an explanation dialog first and asks the system
     * only after OK is tapped; the answer comes back in onRequestPermissionsResult under request
     * code 256. If it is already granted, location starts directly.
     */
    private void check() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Dialog dialog = new Dialog(this, R.style.Dialog);
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_operate_confirm);
            TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
            TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);
            TextView text_tv = (TextView) window.findViewById(R.id.text_tv);
            View v_divider = window.findViewById(R.id.v_divider);
            text_tv.setText("为帮助您选择离您最近的服务点，我们需要使用手机的GPS。");
            // Hiding the negative button and its divider, together with setCancelable(false),
            // leaves OK as the only way to close the dialog, so every path leads to the permission
            // request.
            dialog_no.setVisibility(View.GONE);
            v_divider.setVisibility(View.GONE);
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(NewReplaceReservationPlaceActivity.this, new String[]{android.Manifest
                            .permission.ACCESS_FINE_LOCATION}, 256);
                }
            });
        } else {
            initLocation();
        }
    }

    /**
     * Starts repeated location updates every 3000 ms, delivered to myListener. Each update
     * triggers a new point query until an update with a non-zero latitude stops the client.
     */
    private void initLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        mLocationClient.setLocOption(option);
        //开始定位
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // mLocationClient is null when permission was denied or the dialog is still open, so stop
        // is only called on a client that was created.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 256: {
                // An empty grantResults array counts as a denial. In that case location never
                // starts, no point query is sent, and the list stays empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                } else {
                    Toast.makeText(this, "未能获取到定位权限！", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void initView() {
        ll_back = V.f(this, R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_bottom = V.f(this, R.id.ll_bottom);
        tv_goreservation = V.f(this, R.id.tv_goreservation);
        tv_itemprice = V.f(this, R.id.tv_itemprice);
        tv_goreservation.setOnClickListener(this);
        tv_itemprice.setOnClickListener(this);
        lv_branches = (ListView) findViewById(R.id.lv_branches);
        // The adapter is built on branchesBeanList itself, so later changes to that list only need
        // notifyDataSetChanged.
        mAdapter = new NewReplaceBranchesAdapter(this, branchesBeanList, R.layout.new_listitem_replace);
        lv_branches.setAdapter(mAdapter);
        lv_branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped position to the adapter and redraws so the selection shows.
                mAdapter.setCur(position);
                mAdapter.notifyDataSetChanged();
                // The bottom bar holding the booking and price buttons is made visible if it was
                // hidden, and it stays visible for later taps.
                if (ll_bottom.getVisibility() == View.GONE) {
                    ll_bottom.setVisibility(View.VISIBLE);
                }
                // Caches the chosen point's id, price text and name so the button handlers don't
                // need the list position; each tap overwrites all three.
                pointId = branchesBeanList.get(position).getServicePoint().getId();
                priceDes = branchesBeanList.get(position).getServicePoint().getPriceDes();
                pointName = branchesBeanList.get(position).getServicePoint().getName();
            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * Asks the server for the user's replacement-car data. A result with a car order sends the
     * user to NewReplaceCarActivity and closes this screen; otherwise
     * NewCompleteResrvationActivity opens with the chosen pointId and pointName. It does nothing
     * when no user is logged in.
     */
    private void checkHasReservation() {
        if (Config.userBean != null) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", Config.userBean.getId() + "");
            YLog.e("NewReplaceReservationPlaceActivity-initData", map.toString());
            YLog.e("NewReplaceReservationPlaceActivity-url", "http://app.service.example/api/getReplaceCarDate");
            OkHttpClientManager.postAsyn("http://app.service.example/api/getReplaceCarDate", map, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    YLog.e("NewReplaceReservationPlaceActivity-login", response);
                    // An empty response is ignored without a toast, so the button then seems to do
                    // nothing.
                    if (!StringUtils.isNull(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Code "1" with an empty result does nothing, "-1" shows the server
                            // message if there is one, and any other code is ignored.
                            if (code.equals("1")) {
                                if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                    Gson gson = new Gson();
                                    bean = gson.fromJson(jsonObject.getString("result"), new TypeToken<ReplaceCarBean>() {
                                    }.getType());
                                    if (bean != null && bean.getCarOrder() != null) {
                                        Toast.makeText(getApplicationContext(), "您已预约过了代步车订单，请至首页查看", Toast.LENGTH_LONG).show();
                                        Intent it = new Intent(NewReplaceReservationPlaceActivity.this, NewReplaceCarActivity.class);
                                        startActivity(it);
                                        // finish runs only when an order already exists. On the
                                        // booking path this screen stays on the back stack, so the
                                        // user can return and choose another point.
                                        finish();
                                    } else {
                                        Intent it = new Intent(NewReplaceReservationPlaceActivity.this, NewCompleteResrvationActivity.class);
                                        it.putExtra("pointId", pointId);
                                        it.putExtra("pointName", pointName);
                                        startActivity(it);
                                    }
                                }
                            } else if (code.equals("-1")) {
                                if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.tv_goreservation:
                // Both buttons need a selected point; without one a "select a branch first" toast
                // is shown and nothing else happens.
                if (pointId == -1) {
                    Toast.makeText(this, "请先选择网点", Toast.LENGTH_LONG).show();
                    return;
                }
                // Without a logged-in user the login screen opens with needReturn set, and no
                // reservation check is made on this tap.
                if (Config.userBean == null) {
                    Intent intent = new Intent(NewReplaceReservationPlaceActivity.this, NewLoginActivity.class);
                    intent.putExtra("needReturn", true);
                    startActivity(intent);
                } else {
                    checkHasReservation();
                }
                break;
            case R.id.tv_itemprice:
                if (pointId == -1) {
                    Toast.makeText(this, "请先选择网点", Toast.LENGTH_LONG).show();
                    return;
                }
                // A point with empty price text gets a "no price list" toast instead of an empty
                // popup.
                if (StringUtils.isNull(priceDes)) {
                    Toast.makeText(this, "当前选择的网点无价目表", Toast.LENGTH_LONG).show();
                    return;
                }
                // Turns priceDes into rows. For example, "Wash,30;Wax,80" gives (Wash, 30) and
                // (Wax, 80), and "Check" gives one row named Check with no price. Only the first
                // two comma parts of an entry are used, and the -1 limit keeps a trailing empty
                // part, so "Wash," gives price "" and num[1] exists.
                List<ItemPriceBean> list = new ArrayList<>();
                if (priceDes.contains(";")) {
                    String[] nums = priceDes.split(";");
                    for (int i = 0; i < nums.length; i++) {
                        ItemPriceBean item = new ItemPriceBean();
                        if (nums[i].contains(",")) {
                            String[] num = nums[i].split(",", -1);
                            item.setItemname(num[0]);
                            item.setItemprice(num[1]);
                        } else {
                            item.setItemname(nums[i]);
                        }
                        list.add(item);
                    }
                } else {
                    if (priceDes.contains(",")) {
                        String[] num = priceDes.split(",", -1);
                        ItemPriceBean item = new ItemPriceBean();
                        item.setItemname(num[0]);
                        item.setItemprice(num[1]);
                        list.add(item);
                    } else {
                        ItemPriceBean item = new ItemPriceBean();
                        item.setItemname(priceDes);
                        list.add(item);
                    }
                }
                showPopup(list);
                break;
        }
    }

    /**
     * Shows the price list in a full-width popup anchored to the bottom of the window and dims the
     * activity to 0.5 alpha; dismissing the popup restores alpha 1. The title shows the selected
     * pointName.
     */
    private void showPopup(List<ItemPriceBean> list) {
        View view = getLayoutInflater().inflate(R.layout.popup_itemprice, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable with a background drawable set let a tap outside or the
        // back key close the popup, and that also fires the dismiss listener below.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.add_new_style);
        pop.setBackgroundDrawable(new ColorDrawable(0x80000000));
        if (pop.isShowing()) {
            pop.dismiss();// 关闭
        } else {
            backgroundAlpha(this, 0.5f);//0.0-1.0
            // The y offset equals the bottom bar's height, which lifts the popup above the booking
            // and price buttons.
            pop.showAtLocation((View) findViewById(R.id.tv_itemprice), Gravity.BOTTOM, 0, ll_bottom.getHeight());
        }
        TextView tv_name = V.f(view, R.id.tv_name);
        tv_name.setText(pointName);
        ImageView iv_close = V.f(view, R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ListView lv_itemprice = V.f(view, R.id.lv_itemprice);
        NewItemPriceAdapter mAdapter = new NewItemPriceAdapter(this, list, R.layout.new_listitem_price);
        lv_itemprice.setAdapter(mAdapter);
        // Restores full opacity however the popup closes: through the close icon, an outside tap
        // or back.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(NewReplaceReservationPlaceActivity.this, 1f);//0.0-1.0
            }
        });
    }

    /**
     * Dims the whole activity by setting the window's alpha attribute; FLAG_DIM_BEHIND is added on
     * each call.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 获取有代步车的预约点
     */
    private void getPointList() {
        // Sends cityId from city2Id and the current coordinates, which are 0 when there was no
        // fix.
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId", city2Id + "");
        map.put("mLat", "" + mLat);
        map.put("mLon", "" + mLon);
        YLog.e(this.getClass().getSimpleName(), "url:https://app.service.example/api/getPointHasReplaceCar\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("https://app.service.example/api/getPointHasReplaceCar", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed),
                        Toast.LENGTH_LONG).show();
                YLog.e(NewReplaceReservationPlaceActivity.this.getClass().getSimpleName(), "getPointList+Exception：" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewReplaceReservationPlaceActivity.this.getClass().getSimpleName(), "getPointList+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                // The old rows are cleared only on code "1" with a non-empty
                                // result, so error replies keep the previous points on screen. The
                                // selection fields keep their values across a refill.
                                branchesBeanList.clear();
                                List<BranchesBean> list = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<BranchesBean>>() {
                                }.getType());
                                branchesBeanList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (code.equals("-1")) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Runs on each location update. A latitude equal to Double.MIN_VALUE is treated as no fix
         * and both coordinates are reset to 0, but the point query is still sent, so points load
         * even without a position. The client stops only once a non-zero latitude arrives; until
         * then every update sends another query.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("Latitude:" + location.getLatitude() + "\n");
            sb.append("Longitude:" + location.getLongitude());
            YLog.e("onReceiveLocation", sb.toString());
            mLon = location.getLongitude();
            mLat = location.getLatitude();
            if (mLat == Double.MIN_VALUE) {
                mLon = 0;
                mLat = 0;
            }
            // Fixed value that goes out as cityId in the query that follows.
            city2Id = 3;
            getPointList();//获取有代步车的预约点
            if (mLat != 0) {
                mLocationClient.stop();
            }
        }

    }
}
