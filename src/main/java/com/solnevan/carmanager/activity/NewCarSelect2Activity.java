/*
 * Shows the car types under one parent entry and returns the one the user picks to the calling
 * screen. onCreate reads the parent id from the nextId extra. initData fetches that id's children
 * from getBrandList and appends them to lists, and a row tap records the chosen id and name. The
 * right-hand title button hands these back through setResult with result code 1, while the back
 * button closes without a result.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.CarFatherAdapter;
import com.solnevan.carmanager.bean.CarTypeBean;
import com.solnevan.carmanager.common.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型
 */
public class NewCarSelect2Activity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_right;
    private ListView lv_last;
    /**
     * Parent id sent as parentId; 0 means the caller passed no nextId extra.
     */
    private int id = 0;
    private CarFatherAdapter mAdapter;
    private List<CarTypeBean> lists = new ArrayList<>();
    /**
     * Id and name of the tapped type; nextId stays 0 until a selectable row is tapped.
     */
    private int nextId = 0;
    private String cartype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        id = getIntent().getIntExtra("nextId",0);
        // A missing extra gives 0. finish is called, yet the layout is still set and
        // super.onCreate still runs.
        if(id == 0){
            Toast.makeText(NewCarSelect2Activity.this,"未获取到数据",Toast.LENGTH_LONG).show();
            finish();
        }
        setLayoutId(R.layout.new_selectcartype_2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ll_back =V.f(this,R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_right = V.f(this,R.id.tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without a selection only shows a toast and keeps the screen open.
                if(nextId == 0){
                    Toast.makeText(NewCarSelect2Activity.this,"请选择车型!",Toast.LENGTH_LONG).show();
                }else{
                    Intent i = new Intent();
                    i.putExtra("id",nextId);
                    i.putExtra("cartype",cartype);
                    // The caller reads the chosen type from the "id" and "cartype" extras under
                    // result code 1.
                    setResult(1,i);
                    finish();
                }
            }
        });

        lv_last = V.f(this,R.id.lv_last);
        mAdapter = new CarFatherAdapter(this,lists,R.layout.new_listitem_cartype);
        lv_last.setAdapter(mAdapter);
        lv_last.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose id is 0 cannot be chosen, so a tap on them changes nothing.
                if(lists.get(position).getId() != 0){
                    nextId = lists.get(position).getId();
                    cartype = lists.get(position).getName();
                    mAdapter.setSelectId(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        final HashMap<String,String> map = new HashMap<>();

        map.put("parentId",id + "");
        // type is always sent as "3" alongside the parent id.
        map.put("type","3");
        YLog.e("NewCarSelect2Activity-initData",map.toString());
        YLog.e("NewCarSelect2Activity-initData", "http://app.carservice.example/api/getBrandList");
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getBrandList", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                if(!StringUtils.isNull(response)){
                    YLog.e("NewCarSelect2Activity-code",response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        // The code is compared as a string: "1" loads the list, "-1" shows the
                        // message, and any other code is ignored.
                        if(code.equals("1")){
                            if(!StringUtils.isNull(jsonObject.getString("result"))){
                                Gson gson = new Gson();
                                List<CarTypeBean> bean = gson.fromJson(jsonObject.getString("result"),new TypeToken<List<CarTypeBean>>() {}.getType());
                                if(bean != null && bean.size() > 0){
                                    // Rows are appended to lists without clearing it first.
                                    lists.addAll(bean);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }else if(code.equals("-1")){
                            if(!StringUtils.isNull(jsonObject.getString("message"))){
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },NewCarSelect2Activity.this);
    }
}
