/*
 * Lists oil records, one row per record, showing its creation time, total amount, volume and
 * mileage with unit suffixes. getView takes the holder from a reused view's tag and inflates a new
 * row only when no view is given. A null list counts as zero rows.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.OilBean;

import java.util.List;

public class OilRecordAdapter extends BaseAdapter {
    Context mContext;
    List<OilBean.Record> mList;

    public OilRecordAdapter(Context context, List<OilBean.Record> list) {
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
        // The position doubles as the id, so ids do not stay with a record when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout params from the item's root element are not
            // applied to this row.
            view = LayoutInflater.from(mContext).inflate(R.layout.new_listitem_oildetail, null);
            holder.tv_recordtime = (TextView) view.findViewById(R.id.tv_recordtime);
            holder.tv_recordprice = (TextView) view.findViewById(R.id.tv_recordprice);
            holder.tv_recordstorage = (TextView) view.findViewById(R.id.tv_recordstorage);
            holder.tv_recordmile = (TextView) view.findViewById(R.id.tv_recordmile);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_recordtime.setText(mList.get(i).getCreateTime());
        // Each number gets a unit: 元 for yuan, 升 for litres, 公里 for kilometres; e.g. a volume of
        // 40 shows as 40升.
        holder.tv_recordprice.setText(mList.get(i).getTotalAmount() + "元");
        holder.tv_recordstorage.setText(mList.get(i).getVolume() + "升");
        holder.tv_recordmile.setText(mList.get(i).getMileage() + "公里");
        return view;
    }

    class ViewHolder {
        TextView tv_recordtime;
        TextView tv_recordprice;
        TextView tv_recordstorage;
        TextView tv_recordmile;
    }
}
