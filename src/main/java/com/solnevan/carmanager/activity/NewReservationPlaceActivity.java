/*
 * Lets the user choose a province and then a city, finds the device position with the Baidu
 * location client, and lists the service branches of the chosen city for that position. onCreate
 * checks the reservation extras and then starts location, asking for permission first where the
 * platform needs it. The province and city lists load through getCityMother and getCityChild, and
 * a branch query through getPointList runs only once both a city id (city2Id) and a non-zero
 * position (mLat, mLon) are known. Whichever step completes last triggers that query: a city
 * response, a spinner choice or the location callback. city1Id, city2Id, mLat and mLon are the
 * shared state that links these asynchronous paths.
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
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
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

public class NewReservationPlaceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_citychild;
    private LinearLayout ll_citymother;
    private TextView tv_city1;
    private TextView tv_city2;
    private TextView tv_exit;
    private ListView lv_branches;
    private NewBranchesAdapter mAdapter;
    /**
     * This one list instance is handed to the adapter and refilled in place by getPointList, so
     * the adapter sees new branches after notifyDataSetChanged.
     */
    private List<BranchesBean> branchesBeanList = new ArrayList<BranchesBean>();
    private String address;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * A value of 0 means no usable fix yet, and every branch query is guarded on both coordinates
     * being non-zero.
     */
    private double mLon = 0;
    private double mLat = 0;
    /**
     * These stay 0 until a server default or a spinner choice sets them, and city2Id at 0 blocks
     * the branch query.
     */
    private int city1Id ;
    private int city2Id ;
    /**
     * They start empty but are reassigned from Gson results, which can be null when the JSON value
     * is null; onClick refetches in that case.
     */
    private List<CityBean> childCityList  = new ArrayList<CityBean>();
    private List<CityBean> proCityList = new ArrayList<CityBean>();
    private MySpinner sp_city1;
    private MySpinner sp_city2;
    /**
     * carId at 0 and the flags at -1 match the getIntExtra defaults in onCreate, so they mark a
     * missing extra.
     */
    private int carId = 0;
    private int needReplaceCar = -1;
    private int needPullCar = -1;
    /**
     * Both are sent as the date and time parameters and shown to the adapter joined by a space.
     */
    private String serviceTime;
    private String timeRange;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before any layout or base setup, so an incomplete launch can be
        // rejected early.
        serviceTime = getIntent().getStringExtra("serviceTime");
        timeRange = getIntent().getStringExtra("timeRange");
        carId = getIntent().getIntExtra("carId",0);
        needReplaceCar = getIntent().getIntExtra("needReplaceCar",-1);
        needPullCar = getIntent().getIntExtra("needPullCar",-1);
        // For example, a launch without a carId extra gets the default 0, which shows the toast
        // and closes the screen.
        if(carId == 0 || needReplaceCar == -1 || needPullCar == -1){
            Toast.makeText(this, "未获取到数据", Toast.LENGTH_LONG).show();
            finish();
            // finish() only schedules the close, and Android still requires super.onCreate to run,
            // or it throws SuperNotCalledException.
            super.onCreate(savedInstanceState);
        }else {
            if(StringUtils.isNull(serviceTime) || StringUtils.isNull(timeRange)){
                Toast.makeText(this, "预约时间为空", Toast.LENGTH_LONG).show();
                finish();
                super.onCreate(savedInstanceState);
            }else{
                // A layout id is set before super.onCreate only on this valid path; the rejected
                // paths skip it.
                setLayoutId(R.layout.new_activity_reservation_place);
                super.onCreate(savedInstanceState);
                // Runtime permission prompts exist from API 23; on older versions the permission
                // comes with installation, so location starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    check();
                }else {
                    initLocation();
                }
            }
        }

    }

    /**
     * When fine location is not granted, it shows a one-button explanation dialog whose OK button
     * asks for the permission, and the answer comes back in onRequestPermissionsResult under the
     * same request code. When it is already granted, location starts at once.
     */
    private void check() {
        //判断是否有权限获取GPS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            final Dialog dialog = new Dialog(this,R.style.Dialog);
            dialog.show();
            // Without cancel, the dialog can only be left through OK, which always leads to the
            // permission request.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_operate_confirm);
            TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
            TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);
            TextView text_tv = (TextView) window.findViewById(R.id.text_tv);
            View v_divider = window.findViewById(R.id.v_divider);
            text_tv.setText("为帮助您选择离您最近的服务点，我们需要使用手机的GPS。");
            // Hiding the second button and its divider leaves a single choice in the shared
            // confirm layout.
            dialog_no.setVisibility(View.GONE);
            v_divider.setVisibility(View.GONE);
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // This request code must match the case in onRequestPermissionsResult, or the
                    // result falls through to the base class and location never starts.
                    ActivityCompat.requestPermissions(NewReservationPlaceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x0100);
                }
            });
        } else{
            initLocation();
        }
    }

    /**
     * Builds a new client on the application context, attaches myListener and starts periodic
     * scans, so fixes arrive in MyLocationListener until the client is stopped.
     */
    private void initLocation(){
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setScanSpan(3000); // 设置发起定位请求的间隔时间，单位毫秒
        mLocationClient.setLocOption(option);
        mLocationClient.start(); //启动SDK定位


    }

    @Override
    protected void onDestroy() {
        // The client is null when permission was refused or the dialog is still open, because
        // initLocation never ran.
        if(mLocationClient != null){
            mLocationClient.stop(); //关闭定位
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0x0100:
                // The length check also covers an empty result array. On refusal no client starts,
                // mLat stays 0, and no branch query is made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//判断是否有权限
                    initLocation();
                } else {
                    Toast.makeText(this, "未能获取到定位权限！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }
    /**
     * Asks the server for the province list and a default province and city, fills the two labels
     * with the matching names, and requests branches when a city and position are both known.
     */
    private void getCityMother() {
        HashMap<String, String> map = new HashMap<>();
        map.put("carId","" + Config.carid);
        YLog.e(getClass().getSimpleName(),"url:http://app.carservice.example/api/getCityList\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCityList", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                YLog.e(NewReservationPlaceActivity.this.getClass().getSimpleName(),"getCityMother+Exception：" +e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e("getCityMother+response",response);
                if(!StringUtils.isNull(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        // Code "1" is success and "-1" is failure with an optional message; any
                        // other code is ignored, and parse errors are only printed.
                        if(code.equals("1")){//code等于1，请求成功
                            if(!StringUtils.isNull(jsonObject.getString("result"))){
                                Gson gson = new Gson();
                                JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                                //proCityList省份的城市列表
                                proCityList = gson.fromJson(jsonResult.getString("proCityList"), new TypeToken<List<CityBean>>() {}.getType());
                                // A proCityId of 0 means no default, so tv_city1 and city1Id keep
                                // their earlier values.
                                if(proCityList != null&& proCityList.size()>0&&jsonResult.getInt("proCityId")!=0){
                                    city1Id = jsonResult.getInt("proCityId");
                                    for (int i = 0; i < proCityList.size(); i++) {
                                        if(proCityList.get(i).getId() == city1Id){
                                            tv_city1.setText(proCityList.get(i).getName());
                                            // The tag keeps the id next to the shown name.
                                            tv_city1.setTag(proCityList.get(i).getId());
                                        }
                                    }
                                }
                                //childCityList市区的城市列表
                                childCityList = gson.fromJson(jsonResult.getString("childCityList"), new TypeToken<List<CityBean>>() {}.getType());
                                // The first child's parentId must equal city1Id. For example,
                                // city1Id 5 with parentId 5 applies the default city, while
                                // parentId 7 leaves city2Id unset and skips the query, even though
                                // childCityList has already been replaced.
                                if(childCityList != null&&childCityList.size()>0 && childCityList.get(0).getParentId() == city1Id){
                                    if(jsonResult.getInt("childCityId")!= 0){
                                        city2Id = jsonResult.getInt("childCityId");
                                        for (int i = 0; i < childCityList.size(); i++) {
                                            if(childCityList.get(i).getId() == city2Id){
                                                tv_city2.setText(childCityList.get(i).getName());
                                                tv_city2.setTag(childCityList.get(i).getId());
                                            }
                                        }
                                    }
                                    // If no fix has arrived yet, MyLocationListener makes this
                                    // query later, because city2Id is now set.
                                    if(city2Id != 0 && mLat !=0 && mLon !=0){
                                        getPointList();
                                    }
                                }

                            }
                        }else if(code.equals("-1")){//code等于-1，请求失败
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText( NewReservationPlaceActivity.this.getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },this);
    }
    /**
     * Loads the cities of the given province, picks the first one as the current city, and
     * requests branches when the position is known. It is used after a province choice and when
     * childCityList is null.
     */
    private void getCityChild(String cityId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId",cityId);
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getChildCityList", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("getCityChild",response);
                if(!StringUtils.isNull(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if(code.equals("1")){//code等于1，请求成功
                            if(!StringUtils.isNull(jsonObject.getString("result"))){
                                Gson gson = new Gson();
                                JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                                childCityList = gson.fromJson(jsonResult.getString("childCityList"), new TypeToken<List<CityBean>>() {}.getType());
                                if(childCityList!=null&&childCityList.size()>0){
                                        tv_city2.setText(childCityList.get(0).getName());
                                        tv_city2.setTag(childCityList.get(0).getId());
                                        // The id is read back from the tag just set, which holds
                                        // the first child's id as an Integer, so the cast unboxes
                                        // it.
                                        city2Id = (int) tv_city2.getTag();
                                        if(city2Id != 0 && mLat !=0 && mLon !=0){
                                            getPointList();
                                        }
                                }
                            }
                        }else if(code.equals("-1")){//code等于-1，请求失败
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText( NewReservationPlaceActivity.this.getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },this);
    }
    /**
     * Binds the views and builds the adapter over branchesBeanList. The adapter gets the
     * reservation display time and a map of the carId, the two flags, the date and the time.
     */
    @Override
    protected void initView() {
        new TitleMenuUtil(this, "选择服务网点");
        ll_citychild = V.f(this, R.id.ll_citychild);
        ll_citymother = V.f(this, R.id.ll_citymother);
        tv_city1 = V.f(this, R.id.tv_city1);
        tv_city2 = V.f(this, R.id.tv_city2);
        ll_citymother.setOnClickListener(this);
        ll_citychild.setOnClickListener(this);
        lv_branches = (ListView) findViewById(R.id.lv_branches);
        mAdapter = new NewBranchesAdapter(this, branchesBeanList, R.layout.new_listitem_website);
        mAdapter.setTime(serviceTime+" "+timeRange);
        HashMap<String, String> map = new HashMap<>();
        map.put("carId", "" + carId);
        map.put("needReplaceCar", "" + needReplaceCar);
        map.put("needPullCar", "" + needPullCar);
        map.put("date", serviceTime);
        map.put("time", timeRange);
        mAdapter.setMap(map);
        lv_branches.setAdapter(mAdapter);
        lv_branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped item's flag is flipped, so a second tap restores it and other
                // items keep their state.
                branchesBeanList.get(position).setClick(!branchesBeanList.get(position).isClick());
                mAdapter.notifyDataSetChanged();
            }
        });
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit opens NewLoginActivity and closes this screen, removing it from the back
                // stack.
                Intent it = new Intent(NewReservationPlaceActivity.this, NewLoginActivity.class);
                startActivity(it);
                finish();
            }
        });

    }

    @Override
    protected void initData() {
        // Only the province list loads at start; the city list comes from its response or from a
        // later province choice.
        getCityMother();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_citymother:
                // A null list means the last parse gave nothing, so the list is fetched again
                // instead of opening a spinner.
                if(proCityList == null){
                    getCityMother();
                }else{
                    // The province spinner is created once and reused, so it keeps the list it was
                    // built with even if proCityList is later reassigned.
                    if(sp_city1 == null)
                    {
                        sp_city1 = new MySpinner<CityBean>(this, proCityList,1);
                        sp_city1.setOnResultListener(new onResultListener() {
                            @Override
                            public void onResult(Object obj) {
                                if(obj != null){
                                    tv_city1.setText(((comomData)obj).getMyName());
                                    city1Id = ((comomData)obj).getMyId();
                                    // A new province loads its cities, which selects the first
                                    // city and may start the branch query.
                                    getCityChild("" + city1Id);
                                }
                            }
                        });
                    }else{
                        sp_city1.show();
                    }
                }
                break;
            case R.id.ll_citychild:
                if(childCityList == null){
                    getCityChild("" + city1Id);
                }else{
                    // The city spinner is rebuilt on every click, so it always shows the current
                    // childCityList.
                    sp_city2 = new MySpinner<CityBean>(this, childCityList,1);
                    sp_city2.setOnResultListener(new onResultListener() {
                        @Override
                        public void onResult(Object obj) {
                            if(obj != null){
                                tv_city2.setText(((comomData)obj).getMyName());
                                city2Id = ((comomData)obj).getMyId();
                                // The same guard as the server paths applies, so a choice made
                                // before the first fix only stores city2Id.
                                if(city2Id != 0 && mLat !=0 && mLon !=0){
                                    getPointList();
                                }
                            }
                        }
                    });
                    sp_city2.show();
                }
                break;
        }
    }

    /**
     * Posts city2Id and the coordinates, and on success replaces the adapter's list with the
     * returned branches in server order.
     */
    private void getPointList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId","" + city2Id);
        map.put("mLat","" + mLat);
        map.put("mLon","" + mLon);
        YLog.e(getClass().getSimpleName(),"url:https://app.carservice.example/api/getPointHasReplaceCar\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("https://app.carservice.example/api/getPointHasReplaceCar", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                YLog.e(NewReservationPlaceActivity.this.getClass().getSimpleName(),"getPointList+Exception："+e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewReservationPlaceActivity.this.getClass().getSimpleName(),"getPointList+response："+response);
                if(!StringUtils.isNull(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if(code.equals("1")){//code等于1，请求成功
                            if(!StringUtils.isNull(jsonObject.getString("result"))){
                                Gson gson = new Gson();
                                // Clearing and refilling keeps the list reference that the adapter
                                // holds, instead of swapping in Gson's new list.
                                branchesBeanList.clear();
                                // Here the result is a bare array, unlike the city endpoints,
                                // whose result is an object that wraps the lists.
                                List<BranchesBean> list = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<BranchesBean>>() {}.getType());
                                branchesBeanList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }else if(code.equals("-1")){//code等于-1，请求失败
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText( NewReservationPlaceActivity.this.getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },this);
    }
    /**
     * 定位回调监听 百度地图定位
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Runs once for every scan span while the client is active. It stores the fix, clears it
         * when the latitude equals Double.MIN_VALUE, queries branches when a city is chosen, and
         * stops the client after the first non-zero latitude. For example, a first callback at
         * Double.MIN_VALUE resets both to 0 and scanning continues, and the next real fix is
         * stored and the client stops.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("Latitude:"+location.getLatitude()+"\n");
            sb.append("Longitude:"+location.getLongitude());
            YLog.e("onReceiveLocation",sb.toString());
            mLon = location.getLongitude();
            mLat=location.getLatitude();
            if(mLat == Double.MIN_VALUE){
                mLon = 0;
                mLat = 0;
            }
            if(city2Id != 0){
                getPointList();
            }
            // Stopping after the first usable fix keeps the branch list from being refetched every
            // scan span.
            if(mLat !=0){
                mLocationClient.stop();
            }
        }

    }


}
