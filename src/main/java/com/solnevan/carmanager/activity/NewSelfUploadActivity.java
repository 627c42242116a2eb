/*
 * Collects a vehicle's plate, mileage, first registration date, model and city, then passes them
 * to the upload step. initData loads the city list over HTTP into childCityList for the city
 * spinner. The model comes back from a selection screen through onActivityResult, and the date
 * comes from a picker dialog. Each choice is held in a field whose starting value marks it as
 * unset. The Next button checks these in a fixed order, shows a toast for the first problem, and
 * opens NewSelfUploadCarActivity with the values as extras once every check passes.
 */
package com.solnevan.carmanager.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CityBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.MonPickerDialog;
import com.solnevan.carmanager.view.myspinner.MySpinner;
import com.solnevan.carmanager.view.myspinner.comomData;
import com.solnevan.carmanager.view.myspinner.onResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSelfUploadActivity extends BaseActivity {
    private int userId = 0;//用户id
    private String carno = "";//车牌号

    private EditText et_carno;
    private EditText et_mile;

    private TextView tv_next;

    private TextView tv_selectcartype;
    private LinearLayout ll_selectcartype;

    private TextView tv_year;
    private LinearLayout ll_year;

    private TextView tv_location;
    private LinearLayout ll_location;

    private MySpinner<CityBean> sp_city;
    private List<CityBean> childCityList = new ArrayList<CityBean>();
    /**
     * carId 0, yearId -1 and cityId 0 mean nothing has been chosen, and Next tests for these
     * values. yearId only ever becomes 0, as a flag that a date was picked.
     */
    private int carId = 0;//车型Id
    private int yearId = -1;//年份Id
    private int cityId = 0;//城市id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getIntExtra("userId", 0);
        // Without a userId extra, the id of Config.userBean is used. With neither, a toast is
        // shown and finish() is called.
        if (userId == 0) {
            if (Config.userBean == null) {
                Toast.makeText(this, "userId为0", Toast.LENGTH_LONG).show();
                finish();
            } else {
                userId = Config.userBean.getId();
            }
        }
        // Read under the key caino and put into the plate field in initView. getStringExtra gives
        // null when the extra is absent.
        carno = getIntent().getStringExtra("caino");

        setLayoutId(R.layout.new_activity_selfupload);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        new TitleMenuUtil(this, "自助上传车辆");

        et_carno = V.f(this, R.id.et_carno);
        et_carno.setText(carno);
        et_mile = V.f(this, R.id.et_mile);

        tv_next = V.f(this, R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, so only one toast
                // appears per tap.
                if (StringUtils.isNull(et_carno.getText().toString())) {
                    Toast.makeText(NewSelfUploadActivity.this, "车牌号不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.checkCarNo(et_carno.getText().toString().toUpperCase())) {
                    Toast.makeText(NewSelfUploadActivity.this, "车牌号格式不正确", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isNull(et_mile.getText().toString())) {
                    Toast.makeText(NewSelfUploadActivity.this, "里程数不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isInt(et_mile.getText().toString().replaceFirst("^0*", ""))) {
                    Toast.makeText(NewSelfUploadActivity.this, "里程数必须为正整数", Toast.LENGTH_LONG).show();
                } else if (yearId == -1) {
                    Toast.makeText(NewSelfUploadActivity.this, "请选择初次注册年份", Toast.LENGTH_LONG).show();
                } else if (Long.parseLong(StringUtils.date2TimeStamp(tv_year.getText().toString(), "yyyy-MM")) - Long.parseLong(StringUtils.timeStamp()) > 0) {
                    Toast.makeText(NewSelfUploadActivity.this, "初次注册年份不能超过当前时间", Toast.LENGTH_LONG).show();
                } else if(carId == 0){
                    Toast.makeText(NewSelfUploadActivity.this, "请选择车型", Toast.LENGTH_LONG).show();
                }else {
                    // If the location text already reads 上海, that counts as chosen and cityId is
                    // set to 3 without opening the spinner. Any other text, with cityId still 0,
                    // stops the tap here.
                    if (cityId == 0) {
                        if("上海".equals(tv_location.getText().toString())){
                            cityId = 3;
                        }else {
                            Toast.makeText(NewSelfUploadActivity.this, "请选择所在城市", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // buyYear carries the full yyyy-MM-dd text from the picker, and mileage
                    // carries the zero-stripped digits.
                    Intent it = new Intent(NewSelfUploadActivity.this, NewSelfUploadCarActivity.class);
                    it.putExtra("userId", userId);
                    it.putExtra("plateNumber", et_carno.getText().toString());
                    it.putExtra("buyYear", tv_year.getText().toString());
                    it.putExtra("mileage", et_mile.getText().toString().replaceFirst("^0*", ""));
                    it.putExtra("brandId", carId);
                    it.putExtra("cityId", cityId);
                    startActivity(it);
                }
            }
        });

        tv_selectcartype = V.f(this, R.id.tv_selectcartype);
        ll_selectcartype = V.f(this, R.id.ll_selectcartype);
        ll_selectcartype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(NewSelfUploadActivity.this, NewCarSelectActivity.class);
                // Request code 256 is matched in onActivityResult.
                startActivityForResult(it, 256);
            }
        });

        tv_year = V.f(this, R.id.tv_year);
        ll_year = V.f(this, R.id.ll_year);
        ll_year.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the current year, month and day.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new MonPickerDialog(NewSelfUploadActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // Only year and month are changed, so the day stays the current
                                // one. The text keeps that day, and Next parses it with pattern
                                // yyyy-MM.
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                // Marks that a date was chosen; Next compares yearId with -1.
                                yearId = 0;
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                tv_year.setText(formatter.format(calendar.getTime()));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        tv_location = V.f(this, R.id.tv_location);
        ll_location = V.f(this, R.id.ll_location);
        ll_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner is built on the first tap with the list current at that moment, and
                // again on the first tap after the cities arrive. Other taps reuse it through show().
                if (sp_city == null) {
                    sp_city = new MySpinner<CityBean>(NewSelfUploadActivity.this, childCityList, 1);
                    sp_city.setOnResultListener(new onResultListener() {

                        @Override
                        public void onResult(Object obj) {
                            // A null result keeps the current city. Otherwise the item's id and
                            // name replace cityId and the location text.
                            if(obj != null) {
                                cityId = ((comomData) obj).getMyId();
                                tv_location.setText(((comomData) obj).getMyName());
                            }
                        }
                    });
                } else {
                    sp_city.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with data is taken as a model choice. The id falls back to 0, which Next
        // still treats as no model chosen.
        if (requestCode == 256 && resultCode == 1) {
            if (data != null) {
                tv_selectcartype.setText(data.getStringExtra("cartype"));
                carId = data.getIntExtra("id", 0);
            }
        }
    }

    @Override
    protected void initData() {
        YLog.e("NewSelfUploadActivity-initData", "http://service.example/api/getAllCity");
        // Posts an empty body, and the callback below parses the reply.
        OkHttpClientManager.postAsyn("http://service.example/api/getAllCity", "", new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                // On failure childCityList keeps its previous contents, which is empty unless an
                // earlier load succeeded.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewSelfUploadActivity-initData", response);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // getString throws JSONException when a key is absent. The catch below
                        // prints the trace and leaves the city list unchanged.
                        String code = jsonObject.getString("code");
                        String result = null;
                        // Code 1 carries the city array in result, and code -1 carries a message
                        // to show. Other codes are ignored.
                        if (code.equals("1")) {
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                result = jsonObject.getString("result");
                                Gson gson = new Gson();
                                // This assigns a new list to the field, so a spinner created earlier
                                // is dropped and the next tap builds one with the cities.
                                childCityList = gson.fromJson(result, new TypeToken<List<CityBean>>() {
                                }.getType());
                                sp_city = null;

                            }
                        } else if (code.equals("-1")) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this);
    }
}
