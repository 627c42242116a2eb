/*
 * Binds a list of CommentBean objects to rows showing the author and time, the text, a star score
 * and a like button, and sends a like request when that button is tapped. getView reuses row views
 * through the MyHolder tag and stores each row's bean on the like view. The like view's click
 * listener decides from the logged-in user in Config and the bean's like flag whether to call
 * zanComment. zanComment posts asynchronously and, on success, only updates the bean's flag, which
 * later taps check before refusing a second like. The Context must be an Activity, because the
 * network callback casts it to one.
 */
package com.solnevan.carmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CommentBean;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看评论适配器
 */
public class AllCommentAdapter extends BaseAdapter {

    Context mContext;
    List<CommentBean> mList;

    public AllCommentAdapter(Context context, List<CommentBean> list) {
        mContext = context;
        mList = list;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i,View view, ViewGroup viewGroup) {
        MyHolder holder;
        if (view == null) {
            holder = new MyHolder();
            // Inflation happens only when no recycled view is passed in; the holder caches the
            // four child views so later binds skip findViewById.
            view = LayoutInflater.from(mContext).inflate(R.layout.new_listitem_allcomment, null);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.rb_score = (RatingBar) view.findViewById(R.id.rb_score);
            holder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (MyHolder) view.getTag();
        }

        // The title joins the author name, a space and the creation timestamp formatted as
        // year-month-day hour:minute.
        holder.tv_title.setText(mList.get(i).getUserName() + " " + StringUtils.timeStamp2Date(mList.get(i).getCreateAt(), "yyyy-MM-dd HH:mm"));
        holder.tv_content.setText(mList.get(i).getContent());
        holder.rb_score.setRating(mList.get(i).getScore());
        // The bean is stored on the like view so the listener reads whichever comment the recycled
        // row shows now, not a position captured when the listener was made.
        holder.tv_zan.setTag(mList.get(i));
        holder.tv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: the logged-in user's own comment is refused, a comment with hasLike
                // 0 is sent to the server, and any other hasLike value is refused as a repeat;
                // with no logged-in user the first case is skipped.
                if (Config.userBean!=null && Config.userBean.getId() == ((CommentBean)v.getTag()).getUserId()) {
                    Toast.makeText(mContext,"不能给自己点赞哦。",Toast.LENGTH_LONG).show();
                }else if (((CommentBean)v.getTag()).getHasLike() == 0) {
                    zanComment((CommentBean) v.getTag());
                }else {
                    Toast.makeText(mContext,"不能重复点赞哦。",Toast.LENGTH_LONG).show();
                }

            }
        });
        return view;
    }

    class MyHolder {
        TextView tv_title;
        RatingBar rb_score;
        TextView tv_zan;
        TextView tv_content;
    }

    private void zanComment(final CommentBean bean) {
        HashMap<String, String> map = new HashMap<>();
        // The comment id is always sent; userId is added only when a user is logged in.
        map.put("id", bean.getId() + "");
        if (Config.userBean != null){
            map.put("userId", Config.userBean.getId() + "");
        }
        YLog.e(mContext.getClass().getSimpleName(), "url:http://app.carservice.example/api/servicePointLike\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/servicePointLike", map,
                new MyResultCallback<String>((Activity) mContext) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(mContext.getClass().getSimpleName(), "zanComment+Exception：" + e.toString());
                        Toast.makeText(mContext, "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(mContext.getClass().getSimpleName(), "zanComment+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Code 1 marks the bean as liked, so the next tap on this comment
                                // reaches the repeat branch; the row is not re-bound here. Codes
                                // -1 and -3 show the server message when it is not empty, and any
                                // other code is ignored.
                                if (jsonObject.getInt("code") == 1) {
                                    bean.setHasLike(1);
                                    Toast.makeText(mContext, "谢谢您的点评", Toast.LENGTH_LONG).show();
                                }else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(mContext, jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }else if (jsonObject.getInt("code") == -3) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(mContext, jsonObject.getString("message"),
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
