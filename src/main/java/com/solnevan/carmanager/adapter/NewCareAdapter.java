/*
 * Shows booked appointments, one row per RepairBean, with its point name, its booking time after a
 * fixed label, and its service names stacked one per line.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.RepairBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

public class NewCareAdapter extends CommonAdapter<RepairBean> {
    public NewCareAdapter(Context context, List<RepairBean> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_desc1 = holder.getView(R.id.tv_desc1);
        TextView tv_time = holder.getView(R.id.tv_time);
        tv_title.setText(lists.get(position).getPointName());
        tv_time.setText("预约时间: " + lists.get(position).getTime());
        StringBuffer sb = new StringBuffer();
        // Names are joined with a newline between them but none after the last, so A, B and C give
        // "A\nB\nC". An empty list leaves the text empty.
        if (lists.get(position).getServiceName().size() > 0) {
            for (int i = 0; i < lists.get(position).getServiceName().size(); i++) {
                if (lists.get(position).getServiceName().size() - 1 == i) {
                    sb.append(lists.get(position).getServiceName().get(i));
                } else {
                    sb.append(lists.get(position).getServiceName().get(i) + "\n");
                }
            }
        }
        tv_desc1.setText(sb);
    }
}
