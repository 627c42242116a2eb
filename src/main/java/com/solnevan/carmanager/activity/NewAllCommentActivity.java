/*
 * Shows all reviews for the service point whose id arrives as the id string extra. initData posts
 * that id, plus the stored user's id when Config.userBean is set, and on code 1 parses the result
 * array with Gson and appends it to the list the adapter shows. Codes -1 and -3 show the server's
 * message, and a network error shows a generic toast.
 */
package com.solnevan.carmanager.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.AllCommentAdapter;
import com.solnevan.carmanager.bean.CommentBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName NewAllCommentActivity <br/>
 * @Description 全部评价 <br/>
 */

public class NewAllCommentActivity extends BaseActivity {

    ListView lv_all;

    AllCommentAdapter adapter;
    /**
     * From the id string extra; null when the extra is absent, and then put into the request map
     * as a null value.
     */
    String id;
    /**
     * Only ever appended to; initData runs the single load that fills it, and nothing clears it.
     */
    List<CommentBean> list = new ArrayList<CommentBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        setLayoutId(R.layout.new_activity_allcomment);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "全部评价");
        lv_all = V.f(this, R.id.lv_all);
        adapter = new AllCommentAdapter(this, list);
        lv_all.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);

        // Guests still send the request, just without userId.
        if (Config.userBean != null) {
            map.put("userId", Config.userBean.getId() + "");
        }

        YLog.e(getClass().getSimpleName(), "url:http://app.carservice.example/api/getServicePointEvaluates\nargs:" + map.toString());

        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getServicePointEvaluates", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                // Inside the callback getClass() is the anonymous callback's class, so this log
                // tag differs from the activity's tag used for the request.
                YLog.e(getClass().getSimpleName(), "initData+Exception：" + e.toString());
                Toast.makeText(NewAllCommentActivity.this, "网络请求出错", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e(getClass().getSimpleName(), "initData+response：" + response);
                if (!StringUtils.isNull(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Codes other than 1, -1 and -3 are ignored, as is a body without code,
                        // which ends in the JSONException stack trace.
                        if (jsonObject.getInt("code") == 1) {
                            Gson gson = new Gson();
                            // getString returns the result array as text, which Gson then parses
                            // into CommentBean objects.
                            List<CommentBean> temp = gson.fromJson(jsonObject.getString("result"),
                                    new TypeToken<List<CommentBean>>() {
                                    }.getType());
                            // A size is never negative, so any non-null parse is appended; an
                            // empty array adds nothing but still refreshes the adapter.
                            if (temp != null && temp.size() >= 0) {
                                list.addAll(temp);
                                adapter.notifyDataSetChanged();
                            }

                        } else if (jsonObject.getInt("code") == -1) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewAllCommentActivity.this, jsonObject.getString("message"),
                                        Toast.LENGTH_LONG).show();
                            }

                        } else if (jsonObject.getInt("code") == -3) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewAllCommentActivity.this, jsonObject.getString("message"),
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
