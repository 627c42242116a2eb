/*
 * Binds each comment's author, formatted time and text into a recycled row, and wires the like
 * label to a handler that reads the row's bean from the view's tag. The handler first refuses a
 * like on the signed-in user's own comment, then refuses when hasLike is nonzero, and otherwise
 * calls zanComment. zanComment posts the comment id, plus the user id when signed in,
 * asynchronously. On success the response callback updates that same bean object, which is how the
 * repeat check sees it later.
 */
package com.solnevan.carmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment rows with a like button. A like is posted to the server, the result is shown as a toast,
 * and a liked comment is marked so that it cannot be liked again.
 */
public class ThreeCommentAdapter extends BaseAdapter {

    Context mContext;
    List<CommentBean> mList;

    /**
     * The context must be an Activity: zanComment casts it for the result callback, and the cast
     * fails for any other Context.
     */
    public ThreeCommentAdapter(Context context, List<CommentBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolder holder = null;
        if (view == null) {
            holder = new MyHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.new_listitem_threecomment, null);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            holder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            view.setTag(holder);
        } else {
            holder = (MyHolder) view.getTag();
        }
        holder.tv_name.setText(mList.get(i).getUserName());
        // The date is formatted by StringUtils and wrapped in full-width parentheses followed by a
        // colon.
        holder.tv_time.setText("（" + StringUtils.getStandardDate(mList.get(i).getCreateAt()) + "）:");
        holder.tv_comment.setText(mList.get(i).getContent());
        // Storing the bean on the view lets the listener, replaced on every bind, act on whatever
        // comment the recycled row now shows instead of a captured index.
        holder.tv_zan.setTag(mList.get(i));
        holder.tv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no signed-in user the self check is skipped and the click goes straight to
                // the hasLike check.
                if (Config.userBean!=null&&Config.userBean.getId() == ((CommentBean) view.getTag()).getUserId()) {
                    Toast.makeText(mContext, "不能给自己点赞哦。", Toast.LENGTH_LONG).show();
                } else {
                    // A hasLike of 0 means not yet liked, and any other value is refused here.
                    // It comes with the list and is set to 1 once a like here succeeds.
                    if (((CommentBean) view.getTag()).getHasLike() == 0) {
                        zanComment((CommentBean) view.getTag());
                    } else {
                        Toast.makeText(mContext, "不能重复点赞哦。", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        return view;
    }

    private void zanComment(final CommentBean bean) {
        Map<String, String> params = new HashMap<>();
        // Ids are turned into strings by appending an empty string, since the params map holds
        // only strings.
        params.put("id", bean.getId() + "");
        if(Config.userBean!=null){
            params.put("userId", Config.userBean.getId() + "");
        }
        YLog.e(mContext.getClass().getSimpleName(), "url:" + "http://app.example/api/" + "servicePointLike\n" + "args:" + params.toString());
        // The post runs asynchronously, so a second click before the response arrives still sees
        // hasLike as 0 and sends another request.
        OkHttpClientManager.postAsyn("http://app.example/api/" + "servicePointLike", params, new MyResultCallback<String>((Activity) mContext) {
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
                        // Only code 1 marks the bean liked. No notify call is needed because the
                        // row shows no like state, and the next click reads the updated bean from
                        // the tag.
                        if (jsonObject.getInt("code") == 1) {
                            bean.setHasLike(1);
                            Toast.makeText(mContext, "谢谢您的点评", Toast.LENGTH_LONG).show();
                        } else if (jsonObject.getInt("code") == -1) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else if (jsonObject.getInt("code") == -3) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    class MyHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_comment;
        TextView tv_zan;
    }
}
