/*
 * Shows each service item's name with a check mark that is visible only when the item's check flag
 * is set.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

public class NewServiceAdapter extends CommonAdapter<Items> {
    public NewServiceAdapter(Context context, List<Items> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    protected void fillData(CommonViewHolder viewHolder, int position) {
        TextView tv_servicename = viewHolder.getView(R.id.tv_servicename);
        tv_servicename.setText(lists.get(position).getName());
        ImageView iv_checkbox = viewHolder.getView(R.id.iv_checkbox);
        if (lists.get(position).isCheck()) {
            iv_checkbox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // between checked and unchecked rows.
            iv_checkbox.setVisibility(View.INVISIBLE);
        }

    }
}
