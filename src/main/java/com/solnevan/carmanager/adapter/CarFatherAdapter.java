/*
 * Shows car type names in rows and styles each row by its type id and by the stored selected
 * position.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarTypeBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

public class CarFatherAdapter extends CommonAdapter<CarTypeBean> {
    public CarFatherAdapter(Context context, List<CarTypeBean> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    /**
     * -1 matches no position, so nothing is selected at first; a new value only affects rows
     * filled afterwards.
     */
    private int selectId = -1;

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {

        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setText(lists.get(position).getName());
        // Rows whose type id is 0 always get a fixed background and text color and ignore
        // selection. Other rows get a transparent background and change only their text color when
        // selected.
        if (lists.get(position).getId() == 0) {
            tv_name.setBackgroundColor(Color.parseColor("#1c2736"));
            tv_name.setTextColor(Color.parseColor("#ffffff"));
        } else {
            tv_name.setBackgroundColor(Color.parseColor("#00000000"));
            if (selectId == position) {
                tv_name.setTextColor(Color.parseColor("#ffffff"));
            } else {
                tv_name.setTextColor(Color.parseColor("#666666"));
            }
        }
    }
}
