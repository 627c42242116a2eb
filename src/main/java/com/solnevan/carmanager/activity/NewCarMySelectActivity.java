/*
 * Lets a signed-in user pick one of their cars, or register a new one, before moving on to
 * booking. initData fetches the user's cars into carList, which CarAdapter shows. A footer row
 * swaps the list for an inline add-car form, and a successful add swaps back and fetches the list
 * again. The launch extra flag decides the next step: 0 opens the reservation-time screen with the
 * chosen car and two service toggles, while any other value first asks the server whether the car
 * has a free wash. carId holds the selection shared by all these steps, with 0 meaning no car is
 * chosen.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.CarAdapter;
import com.solnevan.carmanager.bean.CarsBean;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车辆
 */
public class NewCarMySelectActivity extends BaseActivity implements View.OnClickListener{

    private ListView lv_cars;
    private CarAdapter mAdapter;
    private List<CarsBean> carList = new ArrayList<>();
    private TextView tv_replace;
    private TextView tv_trailer;
    private TextView tv_next;
    private LinearLayout ll_addcar;
    private EditText et_carno,et_cartype;
    private TextView tv_addcar;
    private LayoutInflater mInflater;
    /**
     * Id of the selected car; 0 means none. It blocks the next step while 0, and is set back to 0
     * whenever the add-car form is opened.
     */
    private int carId = 0;
    /**
     * Service toggles sent to the reservation screen as 1 or 0; tapping their TextViews flips them
     * and swaps the icon.
     */
    private boolean needReplace = true;
    private boolean needTrailer = false;
    /**
     * Launch mode from the flag extra: -1 closes the screen, 0 goes straight to reservation time,
     * 1 also hides the service toggles, and every value other than 0 goes through the free-wash
     * check.
     */
    private int flag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -1 is the default when the caller passed no flag, and is treated as a launch error.
        flag = getIntent().getIntExtra("flag", -1);

        if(flag == -1){
            Toast.makeText(this,"未获取到数据",Toast.LENGTH_LONG).show();
            finish();
            // The error path still calls super.onCreate, but without setting a layout id first.
            super.onCreate(savedInstanceState);
        }else{
            setLayoutId(R.layout.new_activity_carselect);
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void initView() {
        TitleMenuUtil titleMenuUtil = new TitleMenuUtil(this,"选择车辆");
        mInflater = LayoutInflater.from(this);

        tv_replace = V.f(this,R.id.tv_replace);
        tv_trailer = V.f(this,R.id.tv_trailer);
        tv_next = V.f(this,R.id.tv_next);
        lv_cars = V.f(this,R.id.lv_cars);
        ll_addcar = V.f(this,R.id.ll_addcar);

        et_carno = V.f(this,R.id.et_carno);
        et_cartype = V.f(this,R.id.et_cartype);
        tv_addcar = V.f(this,R.id.tv_addcar);

        // In flag 1 mode the replace-car and trailer choices are never sent, so their toggles are
        // hidden.
        if(flag == 1){
            tv_replace.setVisibility(View.GONE);
            tv_trailer.setVisibility(View.GONE);
        }

        // carList is changed in place later on, and notifyDataSetChanged is called after each
        // change to redraw the rows.
        mAdapter = new CarAdapter(this,carList,R.layout.new_listitem_car);
        lv_cars.setAdapter(mAdapter);

        lv_cars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YLog.e("lv_cars","size = " + carList.size() + "," + "position = " + position);
                // The footer is added after all car rows, so its position equals carList.size().
                // With 3 cars, positions 0 to 2 select a car and position 3 opens the form.
                if(position != carList.size()){
                    // Remember the car's id for the next step, pass the row position to the
                    // adapter, and redraw.
                    carId = carList.get(position).getId();
                    mAdapter.setSelectId(position);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // footer row: switch to the add-car form
                    carId = 0;
                    mAdapter.setSelectId(-1);
                    lv_cars.setVisibility(View.GONE);
                    ll_addcar.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_replace.setOnClickListener(this);
        tv_trailer.setOnClickListener(this);
        tv_addcar.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        // The footer row is the only way into the add-car form.
        View v = mInflater.inflate(R.layout.new_listitem_addcar_foot,null,true);
        lv_cars.addFooterView(v);
    }

    @Override
    protected void initData() {
        // Without a logged-in user there is no userId to query, so the screen hands over to login
        // and closes.
        if(Config.userBean == null){
            Intent it = new Intent(this,NewLoginActivity.class);
            startActivity(it);
            finish();
        }else{
            HashMap<String,String> map = new HashMap<>();
            map.put("userId",Config.userBean.getId() + "");
            YLog.e("NewCarMySelectActivity","url:" + "http://app.carservice.example/api/getCarList" + "\n" + "args:" + map.toString());
            OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCarList", map, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    YLog.e("NewCarMySelectActivity","getCarList+Exception：" +e.toString());
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.load_data_failed),Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    YLog.e("NewCarMySelectActivity","getCarList+response：" +response);

                    if(!StringUtils.isNull(response)){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 1 carries the car list, while -1 and -3 carry a message to
                            // show. Any other code is ignored.
                            if(jsonObject.getInt("code") == 1){
                                // An empty result string only shows a toast and leaves the current
                                // list untouched.
                                if(StringUtils.isNull(jsonObject.getString("result"))){
                                    Toast.makeText(NewCarMySelectActivity.this,"未搜索到车辆",Toast.LENGTH_LONG).show();
                                }else{
                                    // The list is cleared before parsing, so an empty array leaves
                                    // no stale cars and prompts the user to add one.
                                    carList.clear();
                                    Gson gson = new Gson();
                                    List<CarsBean> temp = gson.fromJson(jsonObject.getString("result"),new TypeToken<List<CarsBean>>() {}.getType());
                                    if(temp != null && temp.size() > 0){
                                        carList.addAll(temp);
                                    }else{
                                        Toast.makeText(NewCarMySelectActivity.this,"用户名下没有车辆，请添加车辆",Toast.LENGTH_LONG).show();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }else if(jsonObject.getInt("code") == -1){
                                if(!StringUtils.isNull(jsonObject.getString("message"))){
                                    Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                }
                            }else if(jsonObject.getInt("code") == -3){
                               if(!StringUtils.isNull(jsonObject.getString("message"))){
                                   Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                               }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing code, result or message key ends here
                            // with only a stack trace.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_next://下一步
                // 0 means neither a row was tapped nor, after opening the form, a car was picked
                // again.
                if(carId == 0){
                    Toast.makeText(NewCarMySelectActivity.this,"请选择或添加车辆",Toast.LENGTH_LONG).show();
                }else{
                    // Flag 0 books directly, passing both toggles as 1 or 0 under needReplaceCar
                    // and needPullCar.
                    if(flag == 0){
                        Intent it = new Intent(this,NewReservationTimeActivity.class);
                        it.putExtra("carId",carId);
                        it.putExtra("needReplaceCar",needReplace? 1: 0);
                        it.putExtra("needPullCar",needTrailer?1 : 0);
                        startActivity(it);
                    }else{

                        // Other flags go through the free-wash check, which needs a logged-in
                        // user. Without one, the login screen opens on top of this one, which
                        // stays open.
                        if(Config.userBean == null){
                            Intent it = new Intent(this,NewLoginActivity.class);
                            startActivity(it);
                        }else{
                            checkFreeWash();
                        }
                    }
                }
                break;
            case R.id.tv_trailer://拖车服务
                // Each tap flips the flag and shows the matching icon, so the icon and needTrailer
                // change together.
                if(needTrailer){
                    tv_trailer.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.time_unselect), null, null, null);
                    needTrailer = false;
                }else{
                    tv_trailer.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.carcare_select), null, null, null);
                    needTrailer = true;
                }
                break;
            case R.id.tv_replace://代驾替车
                if(needReplace){
                    tv_replace.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.time_unselect), null, null, null);
                    needReplace = false;
                }else{
                    tv_replace.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.carcare_select), null, null, null);
                    needReplace = true;
                }
                break;
            case R.id.tv_addcar://添加车辆
                // An empty plate number makes this button act as cancel: the form is hidden and
                // the list shown again.
                if(StringUtils.isNull(et_carno.getText().toString())){
                    lv_cars.setVisibility(View.VISIBLE);
                    ll_addcar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }else{
                    if(StringUtils.isNull(et_carno.getText().toString())){
                        Toast.makeText(NewCarMySelectActivity.this,"车牌号不能为空",Toast.LENGTH_LONG).show();
                    }else if(!StringUtils.checkCarNo(et_carno.getText().toString())){
                        Toast.makeText(NewCarMySelectActivity.this,"车牌号格式不正确",Toast.LENGTH_LONG).show();
                    }else{
                        // The car type is sent as typed and may be empty.
                        addNewCar(et_carno.getText().toString(),et_cartype.getText().toString());
                    }
                }

                break;
        }
    }

    /**
     * 获取免费洗车
     */

    private void checkFreeWash(){

        // Sends only the selected carId. The answer decides whether the care reservation screen
        // opens.
        final HashMap<String,String> map = new HashMap<>();
        map.put("carId",carId + "");

        YLog.e("NewCarMySelectActivity+checkFreeWash","url:" + "http://app.carservice.example/api/checkCarHasFreeWash" + "\n" + "args:" + map.toString());

        OkHttpClientManager.postAsyn("http://app.carservice.example/api/checkCarHasFreeWash", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e("NewCarMySelectActivity","checkFreeWash+Exception：" +e.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("NewCarMySelectActivity","checkFreeWash+response：" +response);

                if(!StringUtils.isNull(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Code 1 means the car has a free wash. A one-item list holding a
                        // pre-checked free-wash entry is passed to the care reservation screen as
                        // a Serializable extra.
                        if(jsonObject.getInt("code") == 1){
                            List<Items> list = new ArrayList<Items>();
                            Items items = new Items();
                            items.setId("0-35-80");
                            items.setName("免费洗车");
                            items.setCheck(true);
                            list.add(items);

                            Intent it = new Intent(NewCarMySelectActivity.this,NewCareReservationTimeActivity.class);
                            it.putExtra("carId",carId);
                            it.putExtra("items", (Serializable) list);
                            startActivity(it);
                        }else if(jsonObject.getInt("code") == -1){
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }else if(jsonObject.getInt("code") == -3){
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 添加车辆
     */
    private void addNewCar(String plateNumber,String brandDes){
        // Config.userBean must be non-null here. initData closes the screen when it is null,
        // before the form can be reached.
        HashMap<String,String> map = new HashMap<>();
        map.put("userId",Config.userBean.getId() + "");
        map.put("plateNumber",plateNumber);
        map.put("brandDes",brandDes);
        YLog.e("NewCarMySelectActivity+addNewCar","url:" + "http://app.carservice.example/api/createNewCar" + "\n" + "args:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/createNewCar", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e("NewCarMySelectActivity","addNewCar+Exception：" +e.toString());
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.load_data_failed),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("NewCarMySelectActivity","addNewCar+response：" + response);
                if(!StringUtils.isNull(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success the form is cleared and hidden, and the list is fetched again
                        // so the new car appears. The new car is not selected: carId stays 0 until
                        // the user taps its row.
                        if(jsonObject.getInt("code") == 1){
                            et_carno.setText("");
                            et_cartype.setText("");
                            lv_cars.setVisibility(View.VISIBLE);
                            ll_addcar.setVisibility(View.GONE);
                            initData();
                        }else if(jsonObject.getInt("code") == -1){
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }else if(jsonObject.getInt("code") == -3){
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
