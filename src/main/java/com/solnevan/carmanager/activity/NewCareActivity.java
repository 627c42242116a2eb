/*
 * Shows the service records of one of the user's cars, chosen from a spinner. initData calls
 * getCarList, which posts the user id from Config.userBean and stores the reply in carList, or
 * opens NewLoginActivity when there is no user. Tapping the car row starts that load if carList is
 * still null, builds the MySpinner on first use, or shows it again on later taps. Choosing a car
 * with a nonzero id sets carId and calls getRecord, which posts carId and replaces the records
 * behind the NewCareAdapter.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.NewCareAdapter;
import com.solnevan.carmanager.bean.CarsBean;
import com.solnevan.carmanager.bean.RepairBean;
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

public class NewCareActivity extends BaseActivity {
    private LinearLayout ll_selectcar;
    private ListView lv_repair;
    private TextView tv_caino;
    private List<RepairBean> list = new ArrayList<>();
    private NewCareAdapter mAdapter;
    /**
     * Id of the selected car, 0 until a car is chosen in the spinner; getRecord is only called for
     * a nonzero id.
     */
    private int carId = 0;
    /**
     * True until a car-list reply comes back with no cars; that first empty reply shows no toast
     * and clears the flag, so only later empty replies are announced.
     */
    private boolean first = true;
    private MySpinner sp_car;
    /**
     * null means the cars have not been loaded yet; an empty list means the load found none.
     */
    private List<CarsBean> carList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_activity_care);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "服务记录");
        lv_repair = V.f(this, R.id.lv_repair);
        mAdapter = new NewCareAdapter(this, list, R.layout.new_listitem_care);
        lv_repair.setAdapter(mAdapter);
        ll_selectcar = V.f(this, R.id.ll_selectcar);
        tv_caino = V.f(this, R.id.tv_caino);
        ll_selectcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no car list yet, a tap only starts the load, and a further tap is needed to
                // reach the spinner once the cars arrive.
                if (carList == null) {
                    getCarList();
                } else if (carList.size() > 0) {
                    if (sp_car == null) {
                        // The spinner is built once from carList, and later taps reuse it through
                        // show.
                        sp_car = new MySpinner<CarsBean>(NewCareActivity.this, carList, 1);
                        sp_car.setOnResultListener(new onResultListener() {
                            @Override
                            public void onResult(Object obj) {
                                if (obj != null) {
                                    // The chosen item is read through comomData for its display
                                    // name and its id.
                                    tv_caino.setText(((comomData) obj).getMyName());
                                    carId = ((comomData) obj).getMyId();
                                    if (carId != 0) {
                                        getRecord();
                                    }
                                }
                            }
                        });
                    } else {
                        sp_car.show();
                    }
                } else {
                    Toast.makeText(NewCareActivity.this, "用户名下没有车辆，请添加车辆", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void getCarList() {
        // When no user is signed in, the request is skipped and the login screen opens instead.
        if (Config.userBean != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", "" + Config.userBean.getId());
            YLog.e("NewCareActivity", "url:http://app.carservice.example/api/getCarList\nargs:" + params.toString());
            OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCarList", params, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    YLog.e("NewCareActivity", "getCarList+Exception：" + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    YLog.e("NewCareActivity", "getCarList+response：" + response);
                    if (!StringUtils.isNull(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Here the code is read as an int, while getRecord compares it as a
                            // string; 1 is success, and -1 and -3 both show the server message
                            // when there is one.
                            if (jsonObject.getInt("code") == 1) {
                                if (StringUtils.isNull(jsonObject.getString("result"))) {
                                    if (!first) {
                                        Toast.makeText(NewCareActivity.this, "未搜索到车辆", Toast.LENGTH_LONG).show();
                                    }
                                    first = false;
                                } else {
                                    // The list object is created on the first reply that carries a
                                    // result and is cleared and refilled on later ones.
                                    if (carList == null) {
                                        carList = new ArrayList<CarsBean>();
                                    } else {
                                        carList.clear();
                                    }
                                    Gson gson = new Gson();
                                    List<CarsBean> temp = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<CarsBean>>() {
                                    }.getType());
                                    if (temp != null && temp.size() > 0) {
                                        carList.addAll(temp);
                                    } else {
                                        // A result that parses to no cars leaves carList non-null
                                        // but empty, so the next tap shows the no-cars toast.
                                        if (!first) {
                                            Toast.makeText(NewCareActivity.this, "用户名下没有车辆，请添加车辆", Toast.LENGTH_LONG).show();
                                        }
                                        first = false;
                                    }
                                }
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
                            // A malformed reply is only logged, and carList keeps whatever state
                            // it had.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Intent it = new Intent(this, NewLoginActivity.class);
            startActivity(it);
        }
    }

    @Override
    protected void initData() {
        // Loads the cars as the screen starts; the first flag keeps this automatic load silent if
        // it finds no cars.
        getCarList();
    }

    private void getRecord() {
        HashMap<String, String> map = new HashMap<>();
        // Records are fetched for the current carId, so choosing another car replaces the list.
        map.put("carId", carId + "");
        YLog.e("NewCareActivity", map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getOrders", map, new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                // A network failure leaves the previous records on screen and only shows the
                // load-failed toast.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e("NewCareActivity", response);
                Gson gson = new Gson();
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            // On success the old records are cleared before the new ones are
                            // added, and the adapter is refreshed even when result is empty, so a
                            // car with no records shows an empty list.
                            list.clear();
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                List<RepairBean> temp = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<RepairBean>>() {
                                }.getType());
                                if (temp != null && temp.size() > 0) {
                                    list.addAll(temp);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else if (code.equals("-1") && !StringUtils.isNull(jsonObject.getString("message"))) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this);
    }
}
