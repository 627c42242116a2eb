/*
 * Binds PeriodBean slots to item_period rows through CommonAdapter's fillData, reading
 * lists.get(position) into tv_period and iv_check.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.PeriodBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

/**
 * One row per reservation period, "09:00-12:00", with its check icon.
 */
public class PeriodAdapter extends CommonAdapter<PeriodBean> {

    public PeriodAdapter(Context context, List<PeriodBean> list) {
        super(context, list, R.layout.item_period);
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tv_period = holder.getView(R.id.tv_period);
        ImageView iv_check = holder.getView(R.id.iv_check);
        PeriodBean bean = lists.get(position);
        // Hours are stored without minutes, so start "09" and end "12" give "09:00-12:00". A value
        // that is not two digits is shown as given, e.g. "9" gives "9:00".
        tv_period.setText(bean.getStartTime() + ":00-" + bean.getEndTime() + ":00");
        // The icon is recomputed from the check flag on every bind, so it only follows a changed
        // flag once the row is bound again.
        iv_check.setImageResource(bean.isCheck() ? R.mipmap.carcare_select : R.mipmap.carcare_unselect);
    }
}
