/*
 * Shows each car's license text in a row, painting the row at the stored selected position with
 * one color pair and every other row with another.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarsBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

public class CarAdapter extends CommonAdapter<CarsBean> {
    public CarAdapter(Context context, List<CarsBean> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    /**
     * -1 matches no position, so no row is highlighted until setSelectId is called.
     */
    private int selectId = -1;

    /**
     * Only stores the position; the colors change when rows are next filled.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {

        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setText(lists.get(position).getLicense());
        if (selectId == position) {
            tv_name.setBackgroundColor(Color.parseColor("#7D68FF"));
            tv_name.setTextColor(Color.parseColor("#232839"));
        } else {
            tv_name.setBackgroundColor(Color.parseColor("#555D68"));
            tv_name.setTextColor(Color.parseColor("#ffffff"));
        }
    }
}
