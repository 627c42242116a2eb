package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.PeriodBean;

import java.util.List;

/**
 * One row per reservation period, "09:00-12:00", with its check icon.
 */
public class PeriodAdapter extends BaseAdapter {
    Context mContext;
    List<PeriodBean> mList;

    public PeriodAdapter(Context context, List<PeriodBean> list) {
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
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_period, null);
            holder.tv_period = (TextView) view.findViewById(R.id.tv_period);
            holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PeriodBean bean = mList.get(i);
        holder.tv_period.setText(bean.getStartTime() + ":00-" + bean.getEndTime() + ":00");
        holder.iv_check.setImageResource(bean.isCheck() ? R.mipmap.carcare_select : R.mipmap.carcare_unselect);
        return view;
    }

    class ViewHolder {
        TextView tv_period;
        ImageView iv_check;
    }
}
