/*
 * Lists service points as rows with picture, name, distance, address and phone, and lets the user
 * book a service at one of them. The screen hands in the request parameters with setMap, the
 * chosen time with setTime and, optionally, the chosen service items with setItems. fillData shows
 * these in the expanded part of any row whose bean is flagged clicked. Tapping that row's confirm
 * button adds the point's id to the shared map and posts it. The request goes to the repair
 * endpoint when no service items are set, or to the order endpoint otherwise; on success it opens
 * NewReplaceCarActivity.
 */
package com.solnevan.carmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.activity.NewReplaceCarActivity;
import com.solnevan.carmanager.bean.BranchesBean;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;
import com.solnevan.carmanager.common.MyApplication;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBranchesAdapter extends CommonAdapter<BranchesBean> implements View.OnClickListener {
    /**
     * Request parameters owned by the caller. Only the reference is stored, so the pointId written
     * on each confirm also lands in the caller's map, and a later tap overwrites the earlier id.
     */
    private HashMap<String, String> map;
    /**
     * Newline-joined service item names. When StringUtils.isNull reports this unset, rows show the
     * repair label and confirming goes to the repair endpoint instead of the order endpoint.
     */
    private String service;
    private String time;
    private DisplayImageOptions options;

    public NewBranchesAdapter(Context context, List<BranchesBean> lists, int layoutId) {
        super(context, lists, layoutId);
        options = MyApplication.getInstance().getRectDisplayOption();
    }

    /**
     * Each name is followed by a newline, so names A and B give "A\nB\n", and an empty list gives
     * an empty string. fillData reads the field at draw time, so call this before the list is
     * drawn or redraw afterwards.
     */
    public void setItems(List<Items> list) {
        StringBuffer sb = new StringBuffer();
        for (Items it : list) {
            sb.append(it.getName()).append("\n");
        }
        this.service = sb.toString();
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tv_branchesname = holder.getView(R.id.tv_branchesname);
        TextView tv_branchesdistance = holder.getView(R.id.tv_branchesdistance);
        TextView tv_branchesaddress = holder.getView(R.id.tv_branchesaddress);
        TextView tv_branchescontact = holder.getView(R.id.tv_branchescontact);
        LinearLayout ll_clicked = holder.getView(R.id.ll_clicked);
        TextView tv_reservationservice = holder.getView(R.id.tv_reservationservice);
        TextView tv_reservationtime = holder.getView(R.id.tv_reservationtime);
        TextView tv_confirmreservation = holder.getView(R.id.tv_confirmreservation);
        ImageView iv_branchespic = holder.getView(R.id.iv_branchespic);
        // The point's picUrl is appended straight to the host string, so the bean must carry a
        // path relative to that host.
        ImageLoader.getInstance().displayImage("http://app.carservice.example" + lists.get(position).getServicePoint().getPicUrl(), iv_branchespic, options);
        tv_branchesname.setText(lists.get(position).getServicePoint().getName());
        // The distance is shown with a km suffix, so a distance of 2.5 gives "2.5km".
        tv_branchesdistance.setText(lists.get(position).getDistance() + "km");
        tv_branchesaddress.setText(lists.get(position).getServicePoint().getAddress());
        tv_branchescontact.setText(lists.get(position).getServicePoint().getCellphone());
        // Only a row whose bean is flagged clicked shows the booking section. The else branch is
        // needed because row views are reused and would otherwise keep an earlier row's
        // visibility.
        if (lists.get(position).isClick()) {
            ll_clicked.setVisibility(View.VISIBLE);
        } else {
            ll_clicked.setVisibility(View.GONE);
        }
        if (StringUtils.isNull(service)) {
            tv_reservationservice.setText("维修代步车");
        } else {
            tv_reservationservice.setText(service);
        }
        tv_reservationtime.setText(time);
        tv_confirmreservation.setOnClickListener(this);
        // The tag carries the service point id, which onClick unboxes with an Integer cast, so one
        // listener instance serves every row.
        tv_confirmreservation.setTag(lists.get(position).getServicePoint().getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirmreservation:
                // Picks the endpoint from the same service field that fillData displays: unset
                // means a repair booking, anything else an ordinary order.
                if (StringUtils.isNull(service)) {
                    confirmRepair((Integer) v.getTag());
                }else{
                confirm((Integer) v.getTag());
            }
            break;
        }
    }

    /**
     * 维修预约
     */
    private void confirmRepair(int id) {
        // Both booking paths need setMap to have been called. They also need the context to be an
        // Activity for the callback, and a BaseActivity for the success step.
        map.put("pointId", "" + id);
        YLog.e(context.getClass().getSimpleName(), "url:http://app.carservice.example/api/repairOrder\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/repairOrder", map, new MyResultCallback<String>((Activity) context) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                YLog.e(context.getClass().getSimpleName(), "confirm+Exception：" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e(context.getClass().getSimpleName(), "confirm+response：" + response);
                if (!StringUtils.isNull(response)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // A missing code or message makes getString throw JSONException, which is
                        // caught and shows the generic failure toast. Codes other than 1 and -1
                        // show nothing, and an empty response is ignored.
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            Toast.makeText(context, "预约维修代步车成功", Toast.LENGTH_LONG).show();
                            Intent it = new Intent(context, NewReplaceCarActivity.class);
                            context.startActivity(it);
                            BaseActivity activity = (BaseActivity) context;
                            activity.finishAll(new NewReplaceCarActivity());
                        } else if (code.equals("-1")) {
                            if(!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }


    /**
     * 预约接口
     */
    private void confirm(int id) {
        // Follows the same flow as confirmRepair except for the endpoint and the success text, so
        // a change to response handling has to be made in both methods.
        map.put("pointId", "" + id);
        YLog.e(context.getClass().getSimpleName(), "url:http://app.carservice.example/api/order\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/order", map, new MyResultCallback<String>((Activity) context) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                YLog.e(context.getClass().getSimpleName(), "confirm+Exception：" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                YLog.e(context.getClass().getSimpleName(), "confirm+response：" + response);
                if (!StringUtils.isNull(response)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            Toast.makeText(context, "预约成功", Toast.LENGTH_LONG).show();
                            Intent it = new Intent(context, NewReplaceCarActivity.class);
                            context.startActivity(it);
                            BaseActivity activity = (BaseActivity) context;
                            activity.finishAll(new NewReplaceCarActivity());
                        } else if (code.equals("-1")) {
                            if(!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }
}
