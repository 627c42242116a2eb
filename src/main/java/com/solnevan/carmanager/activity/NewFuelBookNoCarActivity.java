/*
 * Lets a user with no saved car enter a licence plate and register it with the server before
 * opening the fuel book. The plate is built from three parts: a first character and a letter, each
 * picked from a cached MySpinner list, and free text typed in et_no3. onClick checks the plate and
 * then calls save(). save() posts the plate with the logged-in user's id and, on a success code,
 * replaces this screen with NewFuelBookActivity. The hasCar flag is read from the launching intent
 * in onCreate and used by initView to hide the no-car hint.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.myspinner.MySpinner;
import com.solnevan.carmanager.view.myspinner.onResultListener;
import com.squareup.okhttp.Request;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 新版油耗账本--没有加过车
 */
public class NewFuelBookNoCarActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_no1;
    private TextView tv_no2;
    private EditText et_no3;
    private TextView tv_save;
    private TextView tv_nocar;

    /**
     * Choices for the plate's first character, shown by the tv_no1 spinner.
     */
    String[] no1 = {"京","津","沪","渝","冀","豫","云","辽","黑","湘","皖","鲁","新","苏","浙","赣","鄂","桂","甘","晋","蒙","陕","吉","闽","贵","粤","青","藏","川","宁","琼","使","领"};
    // 车牌号第二位的字母
    String[] no2 = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    /**
     * Fixed-size list views backed by the arrays above, used as the spinners' data.
     */
    private List<String> no1StringList = Arrays.asList(no1);
    private List<String> no2StringList = Arrays.asList(no2);

    private MySpinner sp_no1;
    private MySpinner sp_no2;

    /**
     * Stays false when the launching intent has no "hasCar" extra.
     */
    private boolean hasCar = false;


    @Override
    public void onClick(View v) {
        // Each picker spinner is built once, on its first tap, and cached in its field; later taps
        // call show() on the cached instance instead of rebuilding it.
        switch (v.getId()) {
            case R.id.tv_no1:
                if (no1StringList != null) {
                    if (sp_no1 == null) {
                        sp_no1 = new MySpinner<String>(NewFuelBookNoCarActivity.this,no1StringList,1);
                        sp_no1.setOnResultListener(new onResultListener() {
                            @Override
                            public void onResult(Object obj) {
                                if (obj != null) {
                                    // A selection writes the chosen item's text into tv_no1, where
                                    // the save check and save() read it.
                                    tv_no1.setText(obj.toString());
                                }
                            }
                        });
                    } else {
                        sp_no1.show();
                    }
                }
                break;
            case R.id.tv_no2:
                if (no2StringList != null) {
                    if (sp_no2 == null) {
                        sp_no2 = new MySpinner<String>(NewFuelBookNoCarActivity.this,no2StringList,1);
                        sp_no2.setOnResultListener(new onResultListener() {
                            @Override
                            public void onResult(Object obj) {
                                if (obj != null) {
                                    tv_no2.setText(obj.toString());
                                }
                            }
                        });
                    } else {
                        sp_no2.show();
                    }
                }
                break;
            case R.id.tv_save:
                // An empty typed part is rejected before the full plate is checked, and both
                // failures show the same prompt.
                if (StringUtils.isNull(et_no3.getText().toString())) {
                    Toast.makeText(NewFuelBookNoCarActivity.this,"请填写车牌号",Toast.LENGTH_LONG).show();
                } else if (!(StringUtils.checkCarNo(tv_no1.getText().toString() + tv_no2.getText().toString() + et_no3.getText().toString()))) {
                    Toast.makeText(NewFuelBookNoCarActivity.this,"请填写车牌号",Toast.LENGTH_LONG).show();
                }else {
                    save();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存车辆信息
     */
    private void save() {
        // Without a logged-in user there is no userId to send, so the login screen is opened and
        // no request is made.
        if (Config.userBean == null) {
            // 未登录，跳转到登录页面
            Intent it = new Intent(NewFuelBookNoCarActivity.this, NewLoginActivity.class);
            startActivity(it);
            return;
        }

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("userId",Config.userBean.getId()+"");
        // Uses the same joining of the three parts as the check in onClick, so the validated plate
        // is the one sent.
        map.put("plateNumber", tv_no1.getText().toString() + tv_no2.getText().toString() + et_no3.getText().toString());

        YLog.e("save","url:"+"http://app.carservice.example/api/createNewCar"+"\n" +
                "args:"+ map.toString());
        // The request is asynchronous; the result is handled only in the callback below, and
        // onError just logs, so the user sees nothing when the network fails.
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/createNewCar", map,
                new MyResultCallback<String>(NewFuelBookNoCarActivity.this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e("save+Exception：",e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e("save+response：",response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // org.json's getInt throws JSONException when "code" is missing or not a
                        // number, which lands in the catch below.
                        if (jsonObject.getInt("code") == 1) {
                            // Code 1 means the car was created: the fuel book is opened and this
                            // screen is finished, so Back does not return here.
                            Intent it = new Intent(NewFuelBookNoCarActivity.this, NewFuelBookActivity.class);
                            startActivity(it);
                            finish();
                        } else if (jsonObject.getInt("code") == -1) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewFuelBookNoCarActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }else if (jsonObject.getInt("code") == -3) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewFuelBookNoCarActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and kept in a field, because initView uses it to decide
        // whether the no-car hint is shown.
        hasCar = getIntent().getBooleanExtra("hasCar",false);
        setLayoutId(R.layout.new_activity_fuelbook_nocar);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this,"油耗账本");
        tv_no1 = V.f(this, R.id.tv_no1);
        tv_no2 = V.f(this, R.id.tv_no2);
        et_no3 = V.f(this, R.id.et_no3);
        tv_save = V.f(this, R.id.tv_save);
        tv_nocar = V.f(this, R.id.tv_nocar);

        tv_no1.setOnClickListener(this);
        tv_no2.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // 已有车辆时隐藏无车提示
        if (hasCar) {
            // GONE also removes the hint's space from the layout, not just its pixels.
            tv_nocar.setVisibility(View.GONE);
        }
    }


}
