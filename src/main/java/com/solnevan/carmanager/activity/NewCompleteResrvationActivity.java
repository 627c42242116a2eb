/*
 * Collects a car-repair booking for the service point passed in the intent, checks the chosen date
 * with the server, and then submits the repair order. Submitting runs in a fixed order: local
 * field checks in onClick, then checkDate, and only if that answers code 1 does confirmRepair post
 * the order. The plate field, carno, selectId and carId are kept in step by a TextWatcher and the
 * car spinner. The order sends a car id when a listed car is still chosen, and the typed plate
 * text otherwise. getCarList fills carList for the spinner, both on start-up for a logged-in user
 * and again when the car row is tapped before any list has loaded.
 */
package com.solnevan.carmanager.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarsBean;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息
 */
public class NewCompleteResrvationActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_selecttime;
	private LinearLayout ll_selectcar;
    private TextView tv_time;
    private MySpinner sp_car;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_idcode;
    private EditText et_carno;
    private TextView tv_submit;
    /**
     * Cars owned by the user, built from getCarList's "result" array. It stays null until a
     * response carries a non-empty result, and the car row uses null to mean "not loaded yet".
     */
    private List<CarsBean> carList;
    /**
     * Id of the listed car that is currently chosen, or 0 when the plate field holds text not
     * taken from the spinner. confirmRepair uses 0 to decide whether to send carNumber or carId.
     */
    private int carId = 0;
    private int needReplaceCar = 1;//0：不需要，1：需要
    private int needPullCar = 1;//0：不需要，1：需要
    /**
     * Service point the booking is for, taken from the intent. 0 means it was missing and the
     * screen closes at once.
     */
    private int pointId = 0;
    private String pointName = "";
    /**
     * Plate text of the last car picked from the spinner. The plate TextWatcher compares the field
     * against it to tell whether the user has edited the selection.
     */
    private String carno = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntExtra falls back to 0 when the extra is absent, so a missing pointId and an
        // explicit 0 are treated the same.
        pointId = getIntent().getIntExtra("pointId", 0);
        pointName = getIntent().getStringExtra("pointName");
        if (pointId == 0){
            Toast.makeText(this, "未获取到数据", Toast.LENGTH_LONG).show();
            // super.onCreate is still called after finish(), because Android requires every
            // onCreate to reach the superclass. No layout id is set on this path.
            this.finish();
            super.onCreate(savedInstanceState);
        }else{
            // The layout id is set before super.onCreate, and only when a valid pointId arrived.
            setLayoutId(R.layout.new_activity_complete_reservation);
            super.onCreate(savedInstanceState);
        }

    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this,pointName);
        ll_selecttime = V.f(this, R.id.ll_selecttime);
        ll_selectcar = V.f(this, R.id.ll_selectcar);
        tv_time = V.f(this, R.id.tv_time);
        et_name = V.f(this, R.id.et_name);
        et_phone = V.f(this, R.id.et_phone);
        et_idcode = V.f(this, R.id.et_idcode);
        tv_submit = V.f(this, R.id.tv_submit);
        et_carno = V.f(this,R.id.et_carno);
        // Name and phone are pre-filled from the logged-in user when there is one. They stay
        // editable and are sent as typed.
        if (Config.userBean!=null){
            et_name.setText(Config.userBean.getName());
            et_phone.setText(Config.userBean.getPhone());
        }

        ll_selectcar.setOnClickListener(this);
        ll_selecttime.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        et_carno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            // Any edit that makes the plate differ from the last spinner choice drops carId to 0,
            // so the order falls back to sending the typed plate. Typing the chosen plate back
            // exactly restores carId from selectId. For example, after picking car id 7 with plate
            // P, deleting one character sets carId to 0, and retyping it sets carId back to 7.
            if(!s.toString().equals(carno) ){
                carId = 0;
            }else{
                carId = selectId;
            }
            }
        });
    }

    @Override
    protected void initData() {
        // The list is fetched only for a logged-in user, because getCarList reads
        // Config.userBean.getId() without a null check.
        if (Config.userBean != null) {
            getCarList();
        }
    }

    /**
     * Posts the repair order. It is reached only from checkDate's code-1 response, after onClick
     * has validated every field.
     */
    private void confirmRepair() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Exactly one of carNumber or carId is sent, chosen by whether the plate still matches a
        // spinner pick.
        if (carId == 0) {//未选择已有车辆
            map.put("carNumber", et_carno.getText().toString());
        } else {
            map.put("carId", carId + "");
        }
        map.put("date", tv_time.getText().toString());
        map.put("pointId", pointId + "");
        map.put("needReplaceCar", needReplaceCar + "");
        map.put("needPullCar", needPullCar + "");
        map.put("name", et_name.getText().toString());
        map.put("phone", et_phone.getText().toString());
        map.put("cardNumber", et_idcode.getText().toString());
        // Config.userBean is dereferenced directly here. checkDate confirmed it was non-null
        // before its request went out.
        map.put("userId", Config.userBean.getId() + "");
        YLog.e(getClass().getSimpleName(), "url:" + "https://app.carservice.example/api/repairOrder");
        OkHttpClientManager.postAsyn("https://app.carservice.example/api/repairOrder", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(NewCompleteResrvationActivity
                        .this, NewCompleteResrvationActivity.this.getResources().getString(R.string.load_data_failed)
                        , Toast.LENGTH_LONG).show();
                YLog.e(getClass().getSimpleName(), "confirm+Exception：" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewCompleteResrvationActivity.this.getClass().getSimpleName(),
                        "confirm+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Code 1 opens the replace-car screen. Code -1 shows the server's message,
                        // if it has one. Any other code is ignored silently.
                        if (code == 1) {
                            //跳转到预约服务成功界面
                            Toast.makeText(NewCompleteResrvationActivity.this, "预约维修代步车成功", Toast.LENGTH_LONG).show();
                            Intent it = new Intent(NewCompleteResrvationActivity.this,
                                    NewReplaceCarActivity.class);
                            startActivity(it);
                            BaseActivity.finishAll(new NewReplaceCarActivity());
                        } else if (code == -1) {
                            if (!StringUtils.isNull(jsonObject.getString("message")))
                                Toast.makeText(NewCompleteResrvationActivity.this.getApplicationContext(), jsonObject
                                        .getString("message"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(NewCompleteResrvationActivity.this, NewCompleteResrvationActivity.this.getResources()
                                .getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }

                }

            }
        }, this);
    }
    /**
     * Second stage of submitting: asks the server whether tv_time's date can be booked, and calls
     * confirmRepair only on code 1.
     */
    private void checkDate(){
        // Without a logged-in user, the date check is skipped and the login screen is opened. The
        // form stays as filled in.
        if (Config.userBean == null) {
            Toast.makeText(this,"登录已失效，请重新登录",Toast.LENGTH_LONG).show();
            Intent it = new Intent(this, NewLoginActivity.class);
            startActivity(it);
        }else{
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", Config.userBean.getId()+"");
            map.put("dateStr", tv_time.getText().toString());
            YLog.e(getClass().getSimpleName(), "url:" + "http://app.carservice.example/api/checkDate" + "\nargs:" + map
                    .toString());
            OkHttpClientManager.postAsyn("http://app.carservice.example/api/checkDate", map, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(NewCompleteResrvationActivity
                            .this, NewCompleteResrvationActivity.this.getResources().getString(R.string.load_data_failed)
                            , Toast.LENGTH_LONG).show();
                    YLog.e(getClass().getSimpleName(), "confirm+Exception：" + e.toString());
                }
                @Override
                public void onResponse(String response) {
                    YLog.e(NewCompleteResrvationActivity.this.getClass().getSimpleName(),
                            "confirm+response：" + response);
                    if (!StringUtils.isNull(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 1 continues to confirmRepair. Code -1 shows the server's
                            // reason, and other codes end the flow with no feedback.
                            if (code == 1) {
                                confirmRepair();
                            } else if (code == -1) {
                                if (!StringUtils.isNull(jsonObject.getString("message")))

                                    Toast.makeText(NewCompleteResrvationActivity.this.getApplicationContext(), jsonObject
                                            .getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewCompleteResrvationActivity.this, NewCompleteResrvationActivity.this.getResources()
                                    .getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        }



                    }

                }
            }, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selecttime:
                // The picker opens on today's date, and the same Calendar instance is reused to
                // build the chosen date.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog;
                dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog
                        .OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        calendar.set(Calendar.YEAR, year);
                        // DatePicker's monthOfYear and Calendar.MONTH are both zero-based, so the
                        // value is passed through unchanged. The MM pattern then prints it one
                        // higher: monthOfYear 0 with dayOfMonth 9 becomes "01-09".
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat formatter = new SimpleDateFormat
                                ("yyyy-MM-dd");
                        // The yyyy-MM-dd text in tv_time is the only place the date is kept.
                        // Submit validation, checkDate's dateStr and the order's date field all
                        // read it back from there.
                        tv_time.setText(formatter.format(calendar
                                .getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.ll_selectcar:
            // With no list loaded yet, a tap either sends the user to log in or starts a fetch.
            // The spinner can appear only on a later tap, after the response has filled carList.
            if (carList == null) {
                if (Config.userBean == null){
                    Intent it = new Intent(this, NewLoginActivity.class);
                    startActivity(it);
                }else {
                    getCarList();
                }
            } else {
                // The spinner is built once around carList. getCarList later clears and refills
                // that same list object instead of replacing it.
                if (sp_car == null) {
                    sp_car = new MySpinner(NewCompleteResrvationActivity.this, carList, 1);
                    sp_car.setOnResultListener(new onResultListener() {
                        @Override
                        public void onResult(Object obj) {
                            if (obj != null) {
                                // setText fires the TextWatcher while carno still holds the
                                // previous pick, so the watcher may zero carId. carId is therefore
                                // assigned after setText, and the final value comes from this
                                // selection.
                                et_carno.setText(((comomData) obj).getMyName());
                                carId = ((comomData) obj).getMyId();
                                selectId = ((comomData) obj).getMyId();
                                carno = ((comomData) obj).getMyName();
                            }
                        }
                    });
                } else {
                    sp_car.show();
                }

            }
                break;
            case R.id.tv_submit:
            // The plate must be non-empty and pass StringUtils.checkCarNo whether it was typed or
            // picked.
            if (StringUtils.isNull(et_carno.getText().toString())) {
                Toast.makeText(this, "车牌号尚未选择或填写!", Toast.LENGTH_LONG).show();
                return;
            } else if(!StringUtils.checkCarNo(et_carno.getText().toString())) {
                Toast.makeText(this, "车牌号格式不正确!", Toast.LENGTH_LONG).show();
                return;
            }
            if (StringUtils.isNull(tv_time.getText().toString())) {
                Toast.makeText(this, "时间尚未选择!", Toast.LENGTH_LONG).show();
                return;
            }else{
                // Both the chosen date and today are parsed from yyyy-MM-dd text, so both fall at
                // midnight. Today gives a difference of 0 and is accepted, while yesterday gives
                // about -86,400,000 ms and is rejected.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat
                        ("yyyy-MM-dd");
                try {
                    Date beginDate = simpleDateFormat.parse(tv_time.getText().toString());
                    //获取时间戳
                    long beginTime = beginDate.getTime();
                    //获取yyyy-MM-dd格式的当前时间
                    String currentTime = simpleDateFormat.format(new Date());
                    //将yyyy-MM-dd格式转成Date类型
                    Date currentDate = simpleDateFormat.parse(currentTime);
                    //获取当前时间戳
                    long nowTime = currentDate.getTime();
                    long sum = beginTime - nowTime;
                    if (sum < 0){
                        Toast.makeText(this, "预约时间应大于当前时间!", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (ParseException e) {
                    // If the date text cannot be parsed, the past-date check is skipped and
                    // validation goes on to the next field.
                    e.printStackTrace();
                }

            }
            if (StringUtils.isNull(et_name.getText().toString())) {
                Toast.makeText(this, "姓名尚未填写!", Toast.LENGTH_LONG).show();
                return;
            }
            if (StringUtils.isNull(et_phone.getText().toString())) {
                Toast.makeText(this, "手机号尚未填写!", Toast.LENGTH_LONG).show();
                return;
            }else if(!StringUtils.isMobile(et_phone.getText().toString())){
                Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
                return;
            }
            if (StringUtils.isNull(et_idcode.getText().toString())) {
                Toast.makeText(this, "身份证号尚未填写!", Toast.LENGTH_LONG).show();
                return;
            }else if(!StringUtils.isIDcard(et_idcode.getText().toString())){
                Toast.makeText(this, "身份证号格式不正确!", Toast.LENGTH_LONG).show();
                return;
            }
            // The remaining checks run in a fixed order: name, phone format, then ID number
            // format. Passing all of them hands off to the server-side date check.
            checkDate();
                break;
        }

    }

    /**
     * Suppresses the "no cars" toasts on the first empty result, which normally comes from the
     * silent start-up fetch. Only the empty-result paths set it to false.
     */
    private boolean first = true;
    /**
     * Id of the last spinner pick. The plate TextWatcher uses it to restore carId when the plate
     * text matches carno again.
     */
    private int selectId = 0;

    /**
     * Loads the user's cars into carList. Callers must make sure Config.userBean is non-null,
     * because its id is read here without a check.
     */
    public void getCarList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", Config.userBean.getId() + "");
        YLog.e("NewCompleteResrvationActivity", "url:" + "http://app.carservice.example/api/getCarList" + "\nargs:" +
                 map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getCarList",  map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged. carList keeps its previous contents, or stays
                // null.
                YLog.e("NewCompleteResrvationActivity", "getCarList+Exception：" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e("NewCarMySelectActivity", "getCarList+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 1){
                            // An empty "result" leaves carList untouched. If this was a first
                            // load, carList stays null and the next tap on the car row fetches
                            // again.
                            if (StringUtils.isNull(jsonObject.getString("result"))){
                                if (!first)
                                    Toast.makeText(NewCompleteResrvationActivity.this, "未搜索到车辆", Toast.LENGTH_LONG).show();
                                first = false;
                            }else{
                                // The list is cleared and reused instead of replaced, so carList
                                // remains the same object the spinner was given.
                                if (carList == null) {
                                    carList = new ArrayList<CarsBean>();
                                }else{
                                    carList.clear();
                                }
                                Gson gson=new Gson();
                                List<CarsBean> temp=gson.fromJson(jsonObject.getString("result"), new TypeToken<List<CarsBean>>(){}.getType());                if (temp!=null && temp.size() > 0){
                                    carList.addAll(temp);
                                }else{
                                    // The response parsed to an empty array. carList is left empty
                                    // but non-null, so later taps open the spinner instead of
                                    // fetching again.
                                    if (!first)
                                        Toast.makeText(NewCompleteResrvationActivity.this, "用户名下没有车辆，请添加车辆",
                                            Toast.LENGTH_LONG).show();
                                    first = false;
                                }
                            }
                        }else if (jsonObject.getInt("code") == -1){
                            // Codes -1 and -3 are handled the same way, by showing the server
                            // message when one is present.
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewCompleteResrvationActivity
                                        .this
                                        .getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                        else if (jsonObject.getInt("code") == -3){
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewCompleteResrvationActivity
                                        .this
                                        .getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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
