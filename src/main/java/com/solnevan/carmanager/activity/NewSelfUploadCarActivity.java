/*
 * Second step of a self-service car upload: it checks the user, city, car, plate, purchase year
 * and mileage passed in by the Intent, downloads a questionnaire and shows it in a list, and lets
 * the user answer one yes/no question. initView binds the adapter to the shared `list` field,
 * which the initData response callback refills. goNext reads the answers back from the list's row
 * views and forwards them with the original extras to NewSelfUploadPicActivity.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.NewCarInfoAdapter;
import com.solnevan.carmanager.bean.CarDescribeBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.ScrollViewWithListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSelfUploadCarActivity extends BaseActivity implements View.OnClickListener {
    private ScrollViewWithListView svwlv_carinfo;
    private ImageView iv_no, iv_yes;
    private TextView tv_pervious, tv_next,tv_judge;
    /**
     * Only the iv_yes and iv_no taps change this; goNext sends it inverted as isOverRate.
     */
    private boolean yes = false;//默认没有超过一定的金额
    private NewCarInfoAdapter mAdapter;
    /**
     * The adapter holds this same list, so initData refills it in place and then calls
     * notifyDataSetChanged instead of creating a new adapter.
     */
    private List<CarDescribeBean> list = new ArrayList<>();
    private int userId = 0;
    private String plateNumber = "";
    private String buyYear = "";
    private String mileage = "";
    private int carId = 0;
    private int cityId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getIntExtra("userId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
        carId = getIntent().getIntExtra("brandId", 0);
        plateNumber = getIntent().getStringExtra("plateNumber");
        buyYear = getIntent().getStringExtra("buyYear");
        mileage = getIntent().getStringExtra("mileage");
        // A zero id or a null or empty string from StringUtils.isNull counts as missing.
        if (userId == 0 || cityId == 0 || carId == 0 || StringUtils.isNull(plateNumber)
                || StringUtils.isNull(buyYear) || StringUtils.isNull(mileage)) {
            Toast.makeText(this, "数据未获取全", Toast.LENGTH_LONG).show();
            // finish() does not return, so onCreate still sets the layout and calls super.onCreate
            // before the activity closes.
            finish();
        }
        setLayoutId(R.layout.new_activity_selfuploadcar);
        super.onCreate(savedInstanceState);
    }

    /**
     * Answers are read from the tags on each row's views rather than from the adapter data, one
     * "titleTag_contentTag" pair per row.
     */
    private void goNext() {
        StringBuffer questionNaireAnswer = new StringBuffer();
        boolean can = true;
        for (int i = 0; i < svwlv_carinfo.getChildCount(); i++) {
            // A null content tag means that row has no choice yet, so the loop stops and nothing
            // is sent.
            if (svwlv_carinfo.getChildAt(i).findViewById(R.id.tv_carinfo_content).getTag()==null) {
                can=false;
                break;
            }
            questionNaireAnswer
                    .append(svwlv_carinfo.getChildAt(i).findViewById(R.id.tv_carinfo_title).getTag().toString())
                    .append("_")
                    .append(svwlv_carinfo.getChildAt(i).findViewById(R.id.tv_carinfo_content).getTag().toString());
            // Commas go only between pairs, so rows tagged 3/1 and 5/2 give "3_1,5_2" with no
            // trailing comma.
            if(i!=svwlv_carinfo.getChildCount()-1){
            	questionNaireAnswer.append(",");
            }
        }
        if(!can){
        	Toast.makeText(this, "有未选择的选项！", Toast.LENGTH_LONG).show();
        	return;
        }
        Intent intent = new Intent(this, NewSelfUploadPicActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("plateNumber", plateNumber);
        intent.putExtra("buyYear", buyYear);
        intent.putExtra("mileage", mileage);
        intent.putExtra("brandId", carId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("questionNaireAnswer", questionNaireAnswer.toString());
        // A "yes" choice becomes 0 and the default "no" becomes 1.
        intent.putExtra("isOverRate", yes ? 0 : 1);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "自助上传车辆");
        svwlv_carinfo = V.f(this, R.id.scwlv_carinfo);
        iv_no = V.f(this, R.id.iv_no);
        iv_yes = V.f(this, R.id.iv_yes);
        tv_pervious = V.f(this, R.id.tv_pervious);
        tv_next = V.f(this, R.id.tv_next);
        tv_judge = V.f(this, R.id.tv_judge);
        mAdapter = new NewCarInfoAdapter(this, list, R.layout.new_listitem_self);
        svwlv_carinfo.setAdapter(mAdapter);
        iv_no.setOnClickListener(this);
        iv_yes.setOnClickListener(this);
        tv_pervious.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The POST body is empty; the questionnaire comes back as JSON with code, result and
        // message fields.
        OkHttpClientManager.postAsyn("http://app.service.example/api/getQuestionNaireContent", "", new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                // Network errors leave the questionnaire empty; the user is told so.
                YLog.e(NewSelfUploadCarActivity.this.getClass().getSimpleName(), "问卷调查+Exception：" + e.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewSelfUploadCarActivity.this.getClass().getSimpleName(), "问卷调查+response：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                    	// The list is emptied on code 1 before the result is checked, so a
                    	// repeated load replaces the rows instead of adding to them.
                    	list.clear();
                        if (!StringUtils.isNull(jsonObject.getString("result"))) {
                            Gson gson = new Gson();
                            List<CarDescribeBean> cars = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<CarDescribeBean>>() {
                            }.getType());
                            // Example: five entries whose last has id 0 set tv_judge to that
                            // entry's content and leave four rows in the list.
                            if (cars != null && cars.size() > 0) {
                                // an entry with id 0 at the end holds the judge question text
                                if(cars.get(cars.size()-1).getId()==0){
                                    tv_judge.setText(cars.get(cars.size()-1).getContent());
                                	// Removing it keeps the judge text from also showing as a
                                	// questionnaire row.
                                	cars.remove(cars.size()-1);
                                }
                                list.addAll(cars);
                                mAdapter.notifyDataSetChanged();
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
                    e.printStackTrace();
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                goNext();
                break;
            // Each of the two images sets the flag and swaps both icons, so only one of them shows
            // the selected state.
            case R.id.iv_no:
                yes = false;
                iv_no.setImageResource(R.mipmap.carcare_select);
                iv_yes.setImageResource(R.mipmap.carcare_unselect);
                break;
            case R.id.iv_yes:
                yes = true;
                iv_yes.setImageResource(R.mipmap.carcare_select);
                iv_no.setImageResource(R.mipmap.carcare_unselect);
                break;
            // Closing this activity returns to the screen that launched it, and the entered extras
            // are left unchanged.
            case R.id.tv_pervious:
                finish();
                break;
        }

    }
}
