/*
 * Lists car inspection sites and books an inspection at one of them. Rows show name, address and
 * phone; a row flagged clicked expands to show the time set with setTime and a confirm button.
 * Confirming fills the caller's map with the site's address, plus its id for type 2, and posts the
 * map to the inspection submit endpoint. On success it opens the reservation success screen, with
 * the time and address taken from that same map.
 */
package com.solnevan.carmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.activity.NewLoginActivity;
import com.solnevan.carmanager.activity.NewReservationSuccessActivity;
import com.solnevan.carmanager.bean.CheckCarWebSiteBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCheckCarWebSiteAdapter extends CommonAdapter<CheckCarWebSiteBean> implements View.OnClickListener {
    /**
     * Request parameters shared with the caller. The map must hold a numeric type, and serviceTime
     * and timeRange for the success screen.
     */
    private HashMap<String, String> map;
    private String time;

    public NewCheckCarWebSiteAdapter(Context context, List<CheckCarWebSiteBean> lists, int layoutId) {
        super(context, lists, layoutId);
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
        LinearLayout ll_left = holder.getView(R.id.ll_left);
        TextView tv_reservationtime = holder.getView(R.id.tv_reservationtime);
        TextView tv_confirmreservation = holder.getView(R.id.tv_confirmreservation);
        // INVISIBLE hides the distance while keeping its space, whereas the left section is
        // removed with GONE and takes no space.
        tv_branchesdistance.setVisibility(View.INVISIBLE);
        ll_left.setVisibility(View.GONE);
        tv_branchesname.setText(lists.get(position).getName());
        tv_branchesaddress.setText(lists.get(position).getAddress());
        tv_branchescontact.setText(lists.get(position).getPhone());
        if (lists.get(position).isClick()) {
            ll_clicked.setVisibility(View.VISIBLE);
        } else {
            ll_clicked.setVisibility(View.GONE);
        }
        tv_reservationtime.setText(time);
        tv_confirmreservation.setOnClickListener(this);
        // The tag is the list position, not the site id. confirm looks the bean up in lists at tap
        // time, so the list must not change between drawing and tapping.
        tv_confirmreservation.setTag(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirmreservation:
                confirm((Integer) v.getTag());
                break;
        }
    }

    /**
     * 预约接口
     */
    private void confirm(int position) {
        // Type 1 sends only the address, type 2 also adds the site id as pointId, and any other
        // type sends the map unchanged. A missing or non-numeric type makes parseInt throw.
        if (Integer.parseInt(map.get("type")) == 1) {
            map.put("address", lists.get(position).getAddress());
        } else if (Integer.parseInt(map.get("type")) == 2) {
            map.put("pointId", "" + lists.get(position).getId());
            map.put("address", lists.get(position).getAddress());
        }
        YLog.e(context.getClass().getSimpleName(), "url:http://app.carservice.example/api/checkCarSubmit\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/checkCarSubmit", map, new MyResultCallback<String>((Activity) context) {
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
                        // A missing code or message throws JSONException and shows the generic
                        // failure toast. Codes other than 1 and -1, and empty responses, show
                        // nothing.
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            Toast.makeText(context, "预约成功", Toast.LENGTH_LONG).show();
                            Intent it = new Intent(context, NewReservationSuccessActivity.class);
                            // serviceTime and timeRange are joined with a space, so "Monday" and
                            // "9:00-10:00" give "Monday 9:00-10:00"; a missing key adds the text
                            // null.
                            it.putExtra("time", map.get("serviceTime") + " " + map.get("timeRange"));
                            it.putExtra("address", map.get("address"));
                            BaseActivity activity = (BaseActivity) context;
                            // Here finishAll runs before startActivity, the reverse of the order
                            // the branch adapter uses.
                            activity.finishAll(new NewLoginActivity());
                            context.startActivity(it);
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
