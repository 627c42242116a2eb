/*
 * Lets the user pick maintenance items for the car given by the carId int extra and hands them
 * back to the caller. initData loads items with an empty key, and each editor action on the search
 * box queries again with its current text. A code 1 response replaces the contents of the list
 * that the adapter displays. Tapping a row toggles that item's check flag; confirm returns the
 * checked items as a Serializable list under the item extra with RESULT_OK, or shows a toast when
 * none is checked.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.NewServiceAdapter;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.BaseActivity;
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
 * @FileName NewAddServiceActivity <br/>
 * @Description 添加养护项目 <br/>
 */

public class NewAddServiceActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    private EditText et_search;

    private ListView lv_service;

    private NewServiceAdapter mAdapter;

    private TextView tv_confirm;

    /**
     * Backing list for mAdapter and the source of the checked items on confirm; the check state is
     * kept on each Items object.
     */
    private List<Items> list = new ArrayList<>();

    /**
     * From the carId extra, 0 when absent; sent with every search so the server scopes items to
     * this car.
     */
    private int carId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //未选择车辆
        if (getIntent().getIntExtra("carId", 0) == 0) {
            Toast.makeText(this, "未选择车辆", Toast.LENGTH_SHORT).show();
            finish();
        }
        carId = getIntent().getIntExtra("carId", 0);

        setLayoutId(R.layout.new_activity_addservices);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "添加养护项目");
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(this);

        lv_service = V.f(this, R.id.lv_service);
        tv_confirm = V.f(this, R.id.tv_confirm);

        mAdapter = new NewServiceAdapter(this, list, R.layout.new_listitem_serviceproject);
        lv_service.setAdapter(mAdapter);

        lv_service.setOnItemClickListener(this);

        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Items> itemList = new ArrayList<Items>();
                // Selection lives on the Items objects, so a new search that refills the list with
                // freshly parsed objects drops anything checked before it.
                for (Items item : list) {
                    if (item.isCheck()) {
                        itemList.add(item);
                    }
                }
                if (itemList.size() > 0) {
                    Intent it = new Intent();
                    // Putting the list in the intent this way depends on each Items being
                    // serializable as well when the extra is written.
                    it.putExtra("item", (Serializable) itemList);
                    setResult(RESULT_OK, it);
                    finish();
                } else {
                    Toast.makeText(NewAddServiceActivity.this, "未选择养护项目", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        searchData("");
    }

    /**
     * position indexes list directly, which matches the rows as long as the ListView has no header
     * views; the whole list is then redrawn to show the toggled check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //  切换该项的选中状态
        list.get(position).setCheck(!list.get(position).isCheck());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 在edittext中监听输入动作，按当前文字搜索
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action triggers a search with the box's current text, including an empty one,
        // which repeats the initial load.
        searchData(v.getText().toString());
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the request is sent.
        return false;
    }

    /**
     * 搜索项目
     *
     * @param value :关键字
     */
    private void searchData(String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("carId", carId + "");
        map.put("key", value);

        YLog.e(getClass().getSimpleName(), "url:http://app.carservice.example/api/services\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/services", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                // Errors are only logged; the list keeps whatever the previous search loaded.
                YLog.e(NewAddServiceActivity.this.getClass().getSimpleName(), "searchData+Exception：" + e.toString());

            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewAddServiceActivity.this.getClass().getSimpleName(), "searchData+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code 1 changes the list; -1 and -3 show the server's non-empty
                        // message, and any other code leaves everything as it was.
                        if (jsonObject.getInt("code") == 1) {
                            // Clear and add in place so the adapter's list reference stays valid. A
                            // null or empty result empties the list, so a search with no matches
                            // shows none of the old items.
                            list.clear();
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                // The result text is parsed as a JSON array into Items objects; a
                                // parse that yields null or no items leaves the list cleared.
                                List<Items> serviceList = gson.fromJson(jsonObject.getString("result"),
                                        new TypeToken<List<Items>>() {
                                        }.getType());
                                if (serviceList != null && serviceList.size() > 0) {
                                    list.addAll((List<Items>) serviceList);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else if (jsonObject.getInt("code") == -1) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (jsonObject.getInt("code") == -3) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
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
