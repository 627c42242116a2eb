/*
 * Lets a user rate and comment on the item whose id came in the launching intent, and posts that
 * review to the server. onCreate stores the id, initView wires the commit button, and commit()
 * checks the text and sends id, user, score and content in one asynchronous request. A success
 * code thanks the user and closes the screen. Server error codes show the returned message, and
 * network errors show a generic toast.
 */
package com.solnevan.carmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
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
 * 类描述：新版评论
 */
public class NewGoCommentActivity extends BaseActivity{

    RatingBar rb_score;
    EditText et_comment;
    TextView tv_commit;
    /**
     * Taken from the "id" extra in onCreate; it is null when the intent has no such extra.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        setLayoutId(R.layout.new_activity_gocomment);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this,"评价");
        rb_score = V.f(this, R.id.rb_score);
        et_comment = V.f(this, R.id.et_comment);
        tv_commit = V.f(this, R.id.tv_commit);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });


    }

    @Override
    protected void initData() {

    }

    private void commit() {

        // Only the comment text is required; the rating bar is sent as it stands, even at its
        // initial value.
        if (StringUtils.isNull(et_comment.getText().toString())) {
            Toast.makeText(NewGoCommentActivity.this,"请输入您的评价",Toast.LENGTH_LONG).show();
        } else {

            HashMap<String,String> map = new HashMap<String,String>();
            map.put("id",id);
            // userId is added only when someone is logged in, so anonymous reviews go out without
            // that key rather than being blocked.
            if (Config.userBean != null) {
                map.put("userId",Config.userBean.getId()+"");
            }
            // getRating returns a float, so three and a half stars are sent as "3.5" and four
            // stars as "4.0".
            map.put("score",rb_score.getRating()+"");
            map.put("content",et_comment.getText().toString());
            YLog.e(NewGoCommentActivity.this.getClass().getSimpleName(),"url:"+"http://app.carservice.example/api/servicePointEvaluate"+"\n" +
                    "args:"+ map.toString());

            // Nothing stops a second tap while a request is in flight, so each tap on commit sends
            // another request.
            OkHttpClientManager.postAsyn("http://app.carservice.example/api/servicePointEvaluate", map,
                    new MyResultCallback<String>(NewGoCommentActivity.this) {
                @Override
                public void onError(Request request, Exception e) {
                    YLog.e(NewGoCommentActivity.this.getClass().getSimpleName(),"commit+Exception："+e.toString());
                    // Unlike the server error codes below, a failed request always shows a toast,
                    // even when no message is available.
                    Toast.makeText(NewGoCommentActivity.this,"网络请求出错",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    YLog.e(NewGoCommentActivity.this.getClass().getSimpleName(),"commit+response："+response);

                    if (!StringUtils.isNull(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 1 thanks the user and finishes the screen; codes -1 and -3 show
                            // the server's message only when it is non-empty, and any other code
                            // does nothing.
                            if (jsonObject.getInt("code") == 1) {
                                Toast.makeText(NewGoCommentActivity.this,"谢谢您的点评",Toast.LENGTH_LONG).show();
                                finish();
                            } else if (jsonObject.getInt("code") == -1) {
                                if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                    Toast.makeText(NewGoCommentActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                }
                            }else if (jsonObject.getInt("code") == -3) {
                                if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                    Toast.makeText(NewGoCommentActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing "code" key is only printed here, so
                            // the user gets no feedback and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }
}
