/*
 * Lets the user pick a car brand, then a model, in two side-by-side lists, and hands the choice on
 * to NewCarSelect2Activity, passing its result back up. initData posts parentId 0 with type 1 to
 * load the brands. formatData groups them under letter header rows in lists, and the side letter
 * bar scrolls to those headers. Tapping a brand sends its id through getSonList with type 2 to
 * refill sonLists, and tapping a model stores its id in nextId, which the right title button needs
 * before it starts the next screen. nextId and parentId are shared between the click handlers and
 * the network callbacks.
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
import com.solnevan.carmanager.view.SideView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCarSelectActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_right;
    private ListView lv_first, lv_second;
    private CarFatherAdapter mFirstAdapter, mSecondAdapter;
    /**
     * lists backs the left brand list, including header rows with id 0; sonLists backs the right
     * model list and is emptied and refilled on each brand tap.
     */
    private List<CarTypeBean> lists = new ArrayList<>(), sonLists = new ArrayList<>();
    private SideView sideBar;
    /**
     * Id of the chosen model; 0 means none is chosen, so the right button will not move on, and
     * every brand tap resets it to 0.
     */
    private int nextId = 0;
    /**
     * Also compared inside getSonList's callback to drop replies that belong to an earlier brand.
     */
    private int parentId = 0;// 当前所选品牌的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_selectcartype_1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        sideBar = V.f(this, R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Header rows carry the upper-cased letter as their name, so a touched letter
                // matches the header of its group; the loop does not stop at a match, so the last
                // matching row wins, and a letter with no group leaves the list where it is.
                for (int i = 0; i < lists.size(); i++) {
                    if (s.equals(lists.get(i).getName())) {
                        lv_first.setSelection(i);
                    }
                }
            }
        });

        ll_back = V.f(this, R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_right = V.f(this, R.id.tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextId stays 0 until a model row is tapped, so this shows a toast instead of
                // opening the next screen.
                if (nextId == 0) {
                    Toast.makeText(NewCarSelectActivity.this, "请选择车型!", Toast.LENGTH_LONG).show();
                } else {
                    Intent it = new Intent(NewCarSelectActivity.this, NewCarSelect2Activity.class);
                    it.putExtra("nextId", nextId);
                    // 0X101 is the request code that onActivityResult checks before passing the
                    // next screen's result up.
                    startActivityForResult(it, 0X101);
                }
            }
        });

        lv_first = V.f(this, R.id.lv_first);
        mFirstAdapter = new CarFatherAdapter(this, lists, R.layout.new_listitem_cartype);
        lv_first.setAdapter(mFirstAdapter);

        lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // letter header rows have id 0 and are not selectable
                if (lists.get(position).getId() != 0) {
                    // Clearing the models and nextId first means an old model cannot be confirmed
                    // while the new brand's models load, and setting the model highlight to -1
                    // leaves no row marked.
                    sonLists.clear();
                    nextId = 0;
                    mFirstAdapter.setSelectId(position);
                    mFirstAdapter.notifyDataSetChanged();
                    mSecondAdapter.setSelectId(-1);
                    mSecondAdapter.notifyDataSetChanged();
                    getSonList(lists.get(position).getId());
                }
            }
        });

        lv_second = V.f(this, R.id.lv_second);
        mSecondAdapter = new CarFatherAdapter(this, sonLists, R.layout.new_listitem_cartype);
        lv_second.setAdapter(mSecondAdapter);

        lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A model row with id 0 is ignored, so a tap here never sets nextId back to 0.
                if (sonLists.get(position).getId()!=0){
                    nextId = sonLists.get(position).getId();
                    mSecondAdapter.setSelectId(position);
                    mSecondAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply that comes back with data is passed on as result code 1 and this screen
        // closes; a return without data keeps the user here to choose again.
        if (requestCode==0X101&&data!=null){
            setResult(1,data);
            finish();
        }
    }

    private void getSonList(final int id) {
        // The id is recorded before the request so the callback can tell whether this brand is
        // still the chosen one, e.g. after tapping brand 5 then 7, a late reply for 5 fails id ==
        // parentId and is ignored.
        parentId = id;
        HashMap<String, String> map = new HashMap<>();
        map.put("parentId", id + "");
        // type 2 asks for the models under parentId, while initData sends type 1 with parentId 0
        // to get the brands.
        map.put("type", "2");
        YLog.e("NewCarSelectActivity-initData", map.toString());
        YLog.e("NewCarSelectActivity-initData", "http://app.carservice.example/api/getBrandList");
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getBrandList", map, new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                // an answer for a brand that is no longer the chosen one is dropped
                if (!StringUtils.isNull(response) && id == parentId) {
                    YLog.e("NewCarSelectActivity-code", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        // Only "1" counts as success; "-1" with a nonempty message shows that
                        // message, and any other code leaves the lists as they are.
                        if (code.equals("1")) {
                            // The old models are cleared and the adapter refreshed even when
                            // result is empty, so a brand with no models shows an empty list.
                            sonLists.clear();
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                List<CarTypeBean> bean = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<CarTypeBean>>() {
                                }.getType());
                                if (bean != null && bean.size() > 0) {
                                    sonLists.addAll(bean);
                                }
                            }
                            mSecondAdapter.notifyDataSetChanged();
                        } else if (code.equals("-1") && !StringUtils.isNull(jsonObject.getString("message"))) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing key is only logged, and both lists stay
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }
        }, this);
    }

    @Override
    protected void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("parentId", "0");
        map.put("type", "1");
        YLog.e("NewCarSelectActivity-initData", map.toString());
        YLog.e("NewCarSelectActivity-initData", "http://app.carservice.example/api/getBrandList");
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getBrandList", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewCarSelectActivity-code", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                List<CarTypeBean> bean = gson.fromJson(jsonObject.getString("result"), new TypeToken<List<CarTypeBean>>() {
                                }.getType());
                                if (bean != null && bean.size() > 0) {
                                    // Brands go through formatData so the letter header rows are
                                    // added before display.
                                    formatData(bean);
                                }
                            }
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

    /**
     * Groups the brands by their letter, inserting a header item (id 0) before each group.
     */
    private void formatData(List<CarTypeBean> bean) {
        // Builds a new list in which a header row comes before each run of brands that share a
        // letter. Brands with letters a, a, b become header A, brand 1, brand 2, header B, brand
        // 3. Each brand is compared only with the one before it, so a letter that appears again
        // after another letter gets a second header.
        List<CarTypeBean> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < bean.size(); i++) {
            map.put(bean.get(i).getBrandLetter(), bean.get(i).getName());
            if (i == 0) {
                CarTypeBean b = new CarTypeBean();
                b.setName(bean.get(i).getBrandLetter().toUpperCase());
                // Id 0 marks the row as a header, and the brand click handler skips such rows.
                b.setId(0);
                list.add(b);
                list.add(bean.get(i));
            } else {
                if (bean.get(i).getBrandLetter().equals(bean.get(i - 1).getBrandLetter())) {
                    list.add(bean.get(i));
                } else {
                    CarTypeBean b = new CarTypeBean();
                    b.setName(bean.get(i).getBrandLetter().toUpperCase());
                    b.setId(0);
                    list.add(b);
                    list.add(bean.get(i));
                }
            }
        }
        if (list != null && list.size() > 0) {
            // The rows are appended to lists, the list the first adapter was built on, and then
            // that adapter is told to redraw.
            lists.addAll(list);
            mFirstAdapter.notifyDataSetChanged();
        }
    }
}
