/*
 * Lets a logged-in user recommend a new service point in the city passed in the cityId int extra;
 * a missing or 0 cityId gives a toast and finish. onClick validates the name, phone and address
 * fields and calls save only when all pass. save posts the phone, a combined description, the city
 * id and the user id asynchronously, or opens the login screen when no user is stored. The
 * response code then decides between closing with RESULT_OK and showing the server's message.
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
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName NewAddBranchesActivity <br/>
 * @Description 推荐新网点 <br/>
 */

public class NewAddBranchesActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;

    private TextView bt_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //未选择城市
        if (getIntent().getIntExtra("cityId", 0) == 0) {
            Toast.makeText(this, "未选择城市", Toast.LENGTH_LONG).show();
            finish();
        }

        setLayoutId(R.layout.new_activity_recommend);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "推荐新网点");
        et_name = V.f(this, R.id.et_name);
        et_phone = V.f(this, R.id.et_phone);
        et_address = V.f(this, R.id.et_address);

        bt_save = V.f(this, R.id.bt_save);
        bt_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * 推荐新网点
     */
    private void save() {
        // Without a user the login screen opens without needReturn and the form keeps its text;
        // nothing resubmits it, so the user must tap save again after logging in.
        if (Config.userBean == null) {// 未登录
            Intent it = new Intent(this, NewLoginActivity.class);
            startActivity(it);
        } else {// 已登录
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("phone", et_phone.getText().toString());
            // Name and address travel as one des value joined by a comma, e.g. name "A" and
            // address "B St" give "A,B St".
            map.put("des", et_name.getText().toString() + "," + et_address.getText().toString());
            map.put("cityId", getIntent().getIntExtra("cityId", 0) + "");
            map.put("userId", Config.userBean.getId() + "");

            YLog.e(getClass().getSimpleName(), "url:http://app.carservice.example/api/addNewServicePoint\nargs:" + map.toString());

            OkHttpClientManager.postAsyn("http://app.carservice.example/api/addNewServicePoint", map,
                    new MyResultCallback<String>(this) {

                        @Override
                        public void onError(Request request, Exception e) {
                            // Failures are only logged; the user gets no toast and the form stays
                            // open for another try.
                            YLog.e(NewAddBranchesActivity.this.getClass().getSimpleName(), "save+Exception：" + e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            YLog.e(NewAddBranchesActivity.this.getClass().getSimpleName(), "save+response：" + response);
                            if (!StringUtils.isNull(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Code 1 is success: the caller receives RESULT_OK and this
                                    // screen closes. Codes -1 and -3 both show the server's
                                    // message when it is non-empty. Any other code is ignored, and
                                    // a body that is not JSON or lacks code or message ends in the
                                    // JSONException stack trace with nothing shown.
                                    if (jsonObject.getInt("code") == 1) {
                                        Toast.makeText(NewAddBranchesActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (jsonObject.getInt("code") == -1) {
                                        if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    } else if (jsonObject.getInt("code") == -3) {
                                        if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
                                                    Toast.LENGTH_LONG).show();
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

    @Override
    public void onClick(View v) {
        // Checks run in this order and stop at the first failure, so one tap shows at most one
        // toast. Fields are compared with "" untrimmed, so whitespace-only text passes the empty
        // checks. A phone is accepted when either StringUtils.checkDial or StringUtils.isMobile
        // accepts it.
        if ("".equals(et_name.getText().toString())) {
            Toast.makeText(this, "店名不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(et_phone.getText().toString())) {
            Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_LONG).show();
        } else if (!StringUtils.checkDial(et_phone.getText().toString())
                && !StringUtils.isMobile(et_phone.getText().toString())) {
            Toast.makeText(this, "联系方式格式不对", Toast.LENGTH_LONG).show();
        } else if ("".equals(et_address.getText().toString())) {
            Toast.makeText(this, "位置不能为空", Toast.LENGTH_LONG).show();
        } else {
            save();
        }
    }
}
