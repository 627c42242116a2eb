/*
 * Lists the fuel prices of one ParkBean, showing for each fuel type a category label, its name,
 * and either a single price or a struck-through earlier price beside the current one. Tapping a
 * row's share view opens shareDialog, which collects three digits as one price, checks it against
 * that row's earlier price and calls share to post it. On a success response, share calls the
 * listener given to the constructor with the dialog's confirm view and then closes the dialog. The
 * Context must be an Activity, because the network callback casts it to one.
 */
package com.solnevan.carmanager.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.ParkBean;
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
 * 加油站油价列表适配器
 */
public class FuelRecyclerAdapter extends RecyclerView.Adapter<FuelRecyclerAdapter.FuelViewHolder> {

    Context mContext;
    List<ParkBean.Price> mList;
    /**
     * Called after a successful price report, with the dialog's confirm view as its argument; it
     * may be null.
     */
    View.OnClickListener mListener;
    ParkBean mBean;

    public FuelRecyclerAdapter(Context context, ParkBean parkBean, View.OnClickListener listener) {
        mContext = context;
        mBean = parkBean;
        mList = parkBean.getPrices();
        mListener = listener;

    }


    @Override
    public FuelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FuelViewHolder holder = new FuelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_listitem_fuel, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final FuelViewHolder holder, final int position) {
        // Fuel type names "0" and "-10" are labelled diesel, and any other name is labelled
        // gasoline.
        holder.tv_oilcategory.setText(!"0".equals(mList.get(position).getOilTypeName()) && !"-10".equals(mList.get(position).getOilTypeName()) ? "汽油" : "柴油");
        holder.tv_oilname.setText(mList.get(position).getOilTypeName());
        // With no price change, one unstruck price is shown. Otherwise the earlier price is
        // computed as price minus changePrice and struck through next to the current price; e.g.
        // price 7.5 with changePrice 0.3 shows 7.2 struck through and 7.5.
        if (mList.get(position).getChangePrice() == 0) {
            // The strike flag is cleared explicitly because a recycled holder may still carry it
            // from a row whose price had changed.
            holder.tv_oldprice.getPaint().setFlags(holder.tv_oldprice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_oldprice.setText(StringUtils.getMoneyString(mList.get(position).getPrice()) + "元");
            holder.tv_newprice.setVisibility(View.GONE);
        } else {
            holder.tv_oldprice.getPaint().setFlags(holder.tv_oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_oldprice.setText(StringUtils.getMoneyString(mList.get(position).getPrice() - mList.get(position).getChangePrice()) + "元");
            holder.tv_newprice.setVisibility(View.VISIBLE);
            // Unlike the earlier price, the current price is shown as the raw float, without
            // getMoneyString.
            holder.tv_newprice.setText(mList.get(position).getPrice() + "元");
        }
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price handed to the dialog is the earlier price, price minus changePrice,
                // and the entered price is checked against it.
                shareDialog(mBean.getName(), mBean.getId(), mList.get(position).getOilTypeName(), mList.get(position).getPrice() - mList.get(position).getChangePrice());
            }
        });
    }

    /**
     * 分享對話框
     */
    private void shareDialog(final String name, final String id, final String oilTypeName, final float oldPrice) {
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        // The dialog is shown before its content view is set and cannot be dismissed with back, so
        // only its two buttons close it, and confirm closes it only after a success response.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_share_oilprice);
        final TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
        TextView dialog_no = (TextView) window.findViewById(R.id.dialog_no);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        final EditText et_price1 = (EditText) window.findViewById(R.id.et_price1);
        final EditText et_price2 = (EditText) window.findViewById(R.id.et_price2);
        final EditText et_price3 = (EditText) window.findViewById(R.id.et_price3);
        // The three fields form a digit-by-digit entry: typing one character moves focus forward,
        // and emptying the second or third field moves focus back, so the user can type e.g. 7, 2,
        // 5 in one go.
        et_price1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et_price2.requestFocus();
                }
            }
        });

        et_price2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et_price3.requestFocus();
                } else if (s.length() < 1) {
                    et_price1.requestFocus();
                }
            }
        });

        et_price3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 1) {
                    et_price2.requestFocus();
                }
            }
        });
        tv_title.setText(name + "  " + oilTypeName + "#");
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The price is built from the first field, a point, then the second and third
                // fields; e.g. 7, 2 and 5 give "7.25".
                String pirce = et_price1.getText().toString() + "."
                        + et_price2.getText().toString() + et_price3.getText().toString();
                if (StringUtils.isNull(pirce)) {
                    Toast.makeText(mContext, "您还未输入油价", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.strIsPositiveInteger(pirce) && !StringUtils.strIsPositiveFloat(pirce)) {
                    Toast.makeText(mContext, "油价格式不正确", Toast.LENGTH_LONG).show();
                } else if ((oldPrice - Float.parseFloat(pirce) <= -2) || (oldPrice - Float.parseFloat(pirce) >= 2)) {
                    Toast.makeText(mContext, "请勿随意填写不合理的油价", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog and its confirm view are passed along so that share can close the
                    // dialog and hand that view to the listener after success.
                    share(id, oilTypeName, pirce, dialog, dialog_ok);
                }
            }
        });

        dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 分享油价
     */
    private void share(String id, String oilTypeName, String result, final Dialog dialog, final TextView dialog_ok) {
        HashMap<String, String> map = new HashMap<>();
        // The station id, fuel type name and entered price string are always sent; userId is sent
        // only when a user is logged in.
        map.put("id", id);
        if (Config.userBean != null){
            map.put("userId", Config.userBean.getId() + "");
        }
        map.put("oilTypeName", oilTypeName);
        map.put("result", result);
        YLog.e(mContext.getClass().getSimpleName(), "url:http://app.carservice.example/api/gasStationEvaluate\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/gasStationEvaluate", map,
                new MyResultCallback<String>((Activity) mContext) {
                    @Override
                    public void onError(Request request, Exception e) {
                        YLog.e(mContext.getClass().getSimpleName(), "share+Exception：" + e.toString());
                        Toast.makeText(mContext, "网络请求出错", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        YLog.e(mContext.getClass().getSimpleName(), "share+response：" + response);
                        if (!StringUtils.isNull(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only code 1 closes the dialog. On -1 or -3 the server message is
                                // shown when not empty and the dialog stays open for another try;
                                // other codes do nothing.
                                if (jsonObject.getInt("code") == 1) {
                                    Toast.makeText(mContext, "感谢您的分享", Toast.LENGTH_LONG).show();
                                    if (mListener != null)
                                        mListener.onClick(dialog_ok);
                                    dialog.dismiss();
                                } else if (jsonObject.getInt("code") == -1) {
                                    if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                        Toast.makeText(mContext, jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else if (jsonObject.getInt("code") == -3) {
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

    @Override
    public int getItemCount() {
        // A null price list yields no rows.
        return mList == null ? 0 : mList.size();
    }


    public class FuelViewHolder extends RecyclerView.ViewHolder {


        TextView tv_oilcategory;//汽油、柴油
        TextView tv_oilname;//油号
        TextView tv_oldprice;//原价
        TextView tv_newprice;
        TextView tv_share;

        public FuelViewHolder(View itemView) {
            super(itemView);
            tv_oilcategory = (TextView) itemView.findViewById(R.id.tv_oilcategory);
            tv_oilname = (TextView) itemView.findViewById(R.id.tv_oilname);
            tv_oldprice = (TextView) itemView.findViewById(R.id.tv_oldprice);
            tv_newprice = (TextView) itemView.findViewById(R.id.tv_newprice);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share);
        }
    }
}
