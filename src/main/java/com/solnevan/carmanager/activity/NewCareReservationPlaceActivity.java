/*
 * Runs the branch-selection step of a maintenance booking. It takes a car id, a serialized service
 * list, a date and a time from the launching Intent, and closes with a toast if any is missing. It
 * then starts location tracking, behind a runtime permission prompt on Android 6.0 and later. It
 * also loads province and child-city lists from the server. Once a child city id and a nonzero
 * position are both known, getPointList posts the checked service ids, city id and coordinates and
 * fills the branch list. The shared fields city1Id, city2Id, mLat, mLon and the three lists carry
 * state between these asynchronous callbacks and the click handlers.
 */
package com.solnevan.carmanager.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.NewBranchesAdapter;
import com.solnevan.carmanager.bean.BranchesBean;
import com.solnevan.carmanager.bean.CityBean;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.myspinner.MySpinner;
import com.solnevan.carmanager.view.myspinner.comomData;
import com.solnevan.carmanager.view.myspinner.onResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:预约保养--选择网点界面
 * 服务点选择界面展示
 */
public class NewCareReservationPlaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable rows; onClick opens the child-city or province spinner for them, or refetches when
     * the backing list is null.
     */
    private LinearLayout ll_citychild;
    private LinearLayout ll_citymother;

    /**
     * The adapter is built on the same branchesBeanList instance, so getPointList refills that
     * list in place and only has to notify the adapter.
     */
    private ListView lv_branches;
    private NewBranchesAdapter mAdapter;

    // 一级城市的选择器
    private MySpinner sp_city1;
    // 二级城市的选择器
    private MySpinner sp_city2;
    // 一级城市

    private TextView tv_city1;
    // 二级城市
    private TextView tv_city2;
    /**
     * Opens NewAddBranchesActivity with the current city2Id under request code 9988.
     */
    private TextView tv_recommend;

    // 位置相关
    public LocationClient mLocationClient = null;
    /**
     * Created with the activity but registered only in initLocation, so it never fires if location
     * permission is refused.
     */
    public BDLocationListener myListener = new MyLocationListener();
    // 经纬度
    private double mLon = 0;
    /**
     * Zero means no position yet; every city handler checks both values are nonzero before calling
     * getPointList.
     */
    private double mLat = 0;
    // 一级城市的ID
    private int city1Id;
    // 二级城市的Id
    private int city2Id;
    /**
     * Comma-joined ids of the checked service items, e.g. checked ids 3 and 7 give "3,7". If
     * nothing is checked it keeps whatever value it last held.
     */
    private String value = "";

    // 二级城市列表
    private List<CityBean> childCityList = new ArrayList<>();
    // 一级城市列表
    private List<CityBean> proCityList = new ArrayList<>();
    // 网点列表
    private List<BranchesBean> branchesBeanList = new ArrayList<>();

    // 预约归属ID
    private int carId = 0;

    /**
     * Each missing extra shows a toast and calls finish(), but finish() does not return, so later
     * checks still run and several toasts can appear; the layout id is set before super.onCreate
     * is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (getIntent().getIntExtra("carId", 0) == 0) {
            Toast.makeText(NewCareReservationPlaceActivity.this, "未选择车辆", Toast.LENGTH_LONG).show();
            finish();
        }
        if (getIntent().getSerializableExtra("items") == null) {
            Toast.makeText(NewCareReservationPlaceActivity.this, "未选择服务", Toast.LENGTH_LONG).show();
            finish();
        }
        if (getIntent().getStringExtra("date") == null) {
            Toast.makeText(NewCareReservationPlaceActivity.this, "未选择日期", Toast.LENGTH_LONG).show();
            finish();
        }
        if (getIntent().getStringExtra("time") == null) {
            Toast.makeText(NewCareReservationPlaceActivity.this, "未选择时间", Toast.LENGTH_LONG).show();
            finish();
        }
        // Only 0 if the carId check above already called finish().
        carId = getIntent().getIntExtra("carId", 0);

        setLayoutId(R.layout.new_activity_care_reservation_place);
        super.onCreate(savedInstanceState);
        // If any extra check failed, stop here so no permission dialog or location client is
        // started for a closing screen.
        if (isFinishing()) {
            return;
        }
        // Fine location is a runtime permission from API 23; on older versions it is granted at
        // install, so location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            // 获取经纬度
            initLocation();
        }
    }

    // 安卓6.0动态获取地理位置权限
    private void check() {
        // When permission is missing, a non-cancelable dialog explains the GPS use. Its OK button
        // dismisses it and requests the permission with code 256, which onRequestPermissionsResult
        // matches. When permission is already granted, location starts directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 将地理位置说明框写到这里
            final Dialog dialog = new Dialog(this, R.style.Dialog);
            dialog.show();
            // Not cancelable, so the only way out of the dialog is OK, which always leads to the
            // permission request.
            dialog.setCancelable(false);
            // The content view is set on the window after show(); the ids looked up below belong
            // to dialog_operate_confirm.
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_operate_confirm);
            TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
            TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);
            TextView text_tv = (TextView) window.findViewById(R.id.text_tv);
            View v_divider = window.findViewById(R.id.v_divider);
            text_tv.setText("为帮助您选择离您最近的服务点，我们需要使用手机的GPS。");
            // Hiding the second button and its divider leaves a single OK button.
            dialog_no.setVisibility(View.GONE);
            v_divider.setVisibility(View.GONE);
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(NewCareReservationPlaceActivity.this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 256);
                }
            });
        } else {
            // 获取经纬度
            initLocation();
        }
    }

    /**
     * Code 256 is the request from check(). An empty grantResults, as when the request is
     * interrupted, counts as a denial. On denial only a toast appears: location never starts, mLat
     * and mLon stay 0, and the city handlers never load branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 256:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取经纬度
                    initLocation();
                } else {
                    Toast.makeText(this, "未能获取到定位权限！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The client is built on the application context and its listener is registered before
     * start(). It is stored in mLocationClient so the listener and onDestroy can stop it.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        // bd09ll selects the coordinate system of the latitude and longitude handed to the
        // listener, which are later sent to the server unchanged.
        option.setCoorType("bd09ll");
        // Locating repeats every 3000 ms only until a fix with a nonzero latitude arrives; the
        // listener then stops the client, and onDestroy stops it if the screen goes first.
        option.setScanSpan(3000);// 可选，设置发起定位请求的间隔，int类型，单位ms
        // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有用
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * mLocationClient is null when location never started, e.g. permission denied or the screen
     * finished early, hence the check.
     */
    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop(); // 关闭定位
        }
        super.onDestroy();
    }

    // 获取一级城市
    private void getCityMother() {
        // Posts carId. A code "1" reply carries a result object with proCityList, proCityId,
        // childCityList and childCityId, used to preselect both city levels.
        HashMap<String, String> map = new HashMap<>();
        map.put("carId", carId + "");
        YLog.e(getClass().getSimpleName(), "url:https://app.carservice.example/api/getCityList\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("https://app.carservice.example/api/getCityList", map,
                new MyResultCallback<String>(NewCareReservationPlaceActivity.this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        YLog.e(NewCareReservationPlaceActivity.this.getClass().getSimpleName(), "getCityMother+Exception：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e("getCityMother+response", response);
                        // A missing key makes getString or getInt throw JSONException, which is
                        // only printed, so fields assigned before the failing key keep their new
                        // values.
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                        Gson gson = new Gson();
                                        JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                                        // 取出一级城市列表
                                        proCityList = gson.fromJson(jsonResult.getString("proCityList"), new TypeToken<List<CityBean>>() {
                                        }.getType());
                                        // Preselection needs a non-empty list and a nonzero
                                        // proCityId. city1Id is set even if no entry matches; then
                                        // tv_city1 keeps its old text. For example, proCityId 5
                                        // with an entry of id 5 shows that entry's name and tags
                                        // the view with 5.
                                        if ((proCityList != null) && (proCityList.size() > 0) && (jsonResult.getInt("proCityId") != 0)) {
                                            city1Id = jsonResult.getInt("proCityId");
                                            for (int i = 0; i < proCityList.size(); i++) {
                                                if (proCityList.get(i).getId() == city1Id) {
                                                    tv_city1.setText(proCityList.get(i).getName());
                                                    tv_city1.setTag(proCityList.get(i).getId());
                                                }
                                            }
                                        }

                                        childCityList = gson.fromJson(jsonResult.getString("childCityList"), new TypeToken<List<CityBean>>() {
                                        }.getType());
                                        if ((childCityList != null) && (childCityList.size() > 0)) {
                                            // The child list is used only if its first entry's
                                            // parent is city1Id. When proCityId was 0, city1Id
                                            // keeps its earlier value, initially 0.
                                            if (childCityList.get(0).getParentId() == city1Id) {
                                                if (jsonResult.getInt("childCityId") != 0) {
                                                    city2Id = jsonResult.getInt("childCityId");
                                                    for (int i = 0; i < childCityList.size(); i++) {
                                                        if (childCityList.get(i).getId() == city2Id) {
                                                            tv_city2.setText(childCityList.get(i).getName());
                                                            tv_city2.setTag(childCityList.get(i).getId());
                                                        }
                                                    }
                                                }
                                                // If the position is not known yet, branches are
                                                // loaded instead from the location listener once a
                                                // fix arrives.
                                                if ((city2Id != 0) && (mLat != 0) && (mLon != 0)) {
                                                    getPointList();
                                                }
                                            }
                                        }
                                    }
                                } else if (code.equals("-1")) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(),
                                                jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, NewCareReservationPlaceActivity.this);
    }

    // 根据一级城市的ID获取二级城市列表
    private void getCityChild(String cityId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId", cityId);
        OkHttpClientManager.postAsyn("https://app.carservice.example/api/getChildCityList", map,
                new MyResultCallback<String>(NewCareReservationPlaceActivity.this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e("getCityChild", response);
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                        Gson gson = new Gson();
                                        JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                                        // 取出二级城市列表
                                        childCityList = gson.fromJson(jsonResult.getString("childCityList"), new TypeToken<List<CityBean>>() {
                                        }.getType());
                                        // Choosing a province always selects its first child city;
                                        // city2Id is read back from the tag, so it equals that
                                        // child's id. Its branches are loaded once a position is
                                        // known.
                                        if ((childCityList != null) && (childCityList.size() > 0)) {
                                            tv_city2.setText(childCityList.get(0).getName());
                                            tv_city2.setTag(childCityList.get(0).getId());
                                            city2Id = Integer.parseInt(tv_city2.getTag() + "");
                                            if ((city2Id != 0) && (mLat != 0) && (mLon != 0)) {
                                                getPointList();
                                            }
                                        }
                                    }
                                } else if (code.equals("-1")) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(),
                                                jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, NewCareReservationPlaceActivity.this);
    }

    /**
     * Handles the two city rows and the recommend button; other view ids fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_citymother:
                // proCityList starts as an empty list and is null only after a null Gson result,
                // so this branch refetches the province list.
                if (proCityList == null) {
                    getCityMother();
                } else {
                    // The province spinner is built once with the list held at that moment and
                    // then reused; its listener stores the chosen id and loads that province's
                    // child cities.
                    if (sp_city1 == null) {
                        sp_city1 = new MySpinner(NewCareReservationPlaceActivity.this, proCityList, 1);
                        sp_city1.setOnResultListener(new onResultListener() {
                            @Override
                            public void onResult(Object obj) {
                                // A chosen province triggers getCityChild, which replaces the
                                // child city with the first child of the new province.
                                if (obj != null) {
                                    tv_city1.setText(((comomData) obj).getMyName());
                                    city1Id = ((comomData) obj).getMyId();
                                    getCityChild(city1Id + "");
                                }
                            }
                        });
                    } else {
                        sp_city1.show();
                    }
                }
                break;
            case R.id.ll_citychild:
                // Rebuilt on each click so it always shows the current childCityList, which
                // getCityMother and getCityChild reassign.
                if (childCityList == null) {
                    getCityChild(city1Id + "");
                } else {
                    sp_city2 = new MySpinner(this, childCityList, 1);
                    sp_city2.setOnResultListener(new onResultListener() {
                        @Override
                        public void onResult(Object obj) {
                            if (obj != null) {
                                tv_city2.setText(((comomData) obj).getMyName());
                                // Here city2Id is taken from the chosen item directly; tv_city2's
                                // tag is not updated on this path.
                                city2Id = ((comomData) obj).getMyId();
                                if ((city2Id != 0) && (mLat != 0) && (mLon != 0)) {
                                    getPointList();
                                }
                            }
                        }
                    });
                    sp_city2.show();
                }
                break;
            case R.id.tv_recommend:
                Intent it = new Intent(NewCareReservationPlaceActivity.this, NewAddBranchesActivity.class);
                // city2Id is 0 if no child city has been selected yet.
                it.putExtra("cityId", city2Id);
                startActivityForResult(it, 9988);
                break;
        }

    }

    /**
     * Receives a fix every 3000 ms until stopped, and stores the coordinates shared with the city
     * handlers.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("Latitude:" + location.getLatitude() + "\n");
            sb.append("Longitude:" + location.getLongitude());
            YLog.e("onReceiveLocation", sb.toString());
            mLon = location.getLongitude();
            mLat = location.getLatitude();
            // A latitude equal to Double.MIN_VALUE is turned back into the 0 sentinel, so such a
            // value is never sent as a coordinate.
            if (mLat == Double.MIN_VALUE) {
                mLon = 0;
                mLat = 0;
            }
            // Called on every callback, with no check on city2Id or the position, so the request
            // may carry cityId 0 or zero coordinates.
            getPointList();
            // Stops after the first nonzero latitude; until then the client keeps polling.
            if (mLat != 0) {
                mLocationClient.stop(); // 关闭定位
            }
        }
    }

    // 获取服务点
    private void getPointList() {
        // Re-reads the items extra on each call; onCreate has already ensured it is present before
        // this can run.
        List<Items> list = (List<Items>) getIntent().getSerializableExtra("items");
        StringBuffer sb = new StringBuffer();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isCheck()) {
                    sb.append(list.get(i).getId() + ",");
                }
            }
        }
        // Drops the trailing comma, e.g. "3,7," becomes "3,7". With no checked items, value keeps
        // its earlier content from initView.
        if (sb.toString().endsWith(",")) {
            value = sb.subSequence(0, sb.length() - 1).toString();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("serviceIdArray", value);
        // Numbers go as decimal strings by concatenation, e.g. a latitude of 31.5 is sent as
        // "31.5".
        map.put("cityId", city2Id + "");
        map.put("mLat", mLat + "");
        map.put("mLon", mLon + "");
        YLog.e(getClass().getSimpleName(), "url:https://app.carservice.example/api/getPointListByCityId\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("https://app.carservice.example/api/getPointListByCityId", map,
                new MyResultCallback<String>(NewCareReservationPlaceActivity.this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        YLog.e(NewCareReservationPlaceActivity.this.getClass().getSimpleName(), "getPointList+Exception：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(NewCareReservationPlaceActivity.this.getClass().getSimpleName(), "getPointList+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                        Gson gson = new Gson();
                                        // The old branches are cleared only when a non-empty
                                        // result arrives, so errors and "-1" replies leave the
                                        // previous list on screen.
                                        branchesBeanList.clear();
                                        List<BranchesBean> list = gson.fromJson(jsonObject.getString("result"),
                                                new TypeToken<List<BranchesBean>>() {
                                                }.getType());
                                        branchesBeanList.addAll(list);
                                        // The adapter holds branchesBeanList itself, so notifying
                                        // redraws the rows from the refilled list.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else if (code.equals("-1")) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(getApplicationContext(),
                                                jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, NewCareReservationPlaceActivity.this);
    }

    /**
     * Binds the views and prepares the adapter. The adapter gets the service items, a "date time"
     * string and a parameter map of carId, date, time and serviceIds for its own use.
     */
    @Override
    protected void initView() {
        new TitleMenuUtil(this, "选择服务网点");
        // 注册
        ll_citychild = V.f(this, R.id.ll_citychild);
        ll_citymother = V.f(this, R.id.ll_citymother);
        tv_city1 = V.f(this, R.id.tv_city1);
        tv_city2 = V.f(this, R.id.tv_city2);
        ll_citymother.setOnClickListener(this);
        ll_citychild.setOnClickListener(this);
        lv_branches = V.f(this, R.id.lv_branches);
        mAdapter = new NewBranchesAdapter(this, branchesBeanList, R.layout.new_listitem_website);
        mAdapter.setItems((List<Items>) getIntent().getSerializableExtra("items"));
        // The date and time extras are joined with a single space.
        mAdapter.setTime(getIntent().getStringExtra("date") + " " + getIntent().getStringExtra("time"));
        HashMap<String, String> map = new HashMap<>();
        map.put("carId", getIntent().getIntExtra("carId", 0) + "");
        map.put("date", getIntent().getStringExtra("date"));
        map.put("time", getIntent().getStringExtra("time"));
        List<Items> list = (List<Items>) getIntent().getSerializableExtra("items");
        StringBuffer sb = new StringBuffer();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isCheck()) {
                    sb.append(list.get(i).getId() + ",");
                }
            }
        }
        // Same comma-joined id list as in getPointList, built here so serviceIds is already set
        // before any branch is loaded.
        if (sb.toString().endsWith(",")) {
            value = sb.subSequence(0, sb.length() - 1).toString();
        }
        map.put("serviceIds", value);
        mAdapter.setMap(map);
        lv_branches.setAdapter(mAdapter);
        lv_branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping a row flips that branch's click flag, and the redraw lets the adapter
                // reflect it.
                branchesBeanList.get(position).setClick(!branchesBeanList.get(position).isClick());
                mAdapter.notifyDataSetChanged();
                // Scrolls so the tapped row stays in view after a change in its height.
                lv_branches.smoothScrollToPosition(position);
            }
        });
        tv_recommend = V.f(this, R.id.tv_recommend);
        tv_recommend.setOnClickListener(this);
    }

    /**
     * Loads the province and child-city lists preselected for carId, which may then trigger the
     * first branch load.
     */
    @Override
    protected void initData() {
        getCityMother();
    }
}
