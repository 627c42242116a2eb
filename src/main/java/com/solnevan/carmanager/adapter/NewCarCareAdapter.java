/*
 * Binds selectable care items to rows, each showing the item's name and a selected or unselected
 * checkbox image; it also keeps an onCheckedChangeListener that callers supply through
 * setListener.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

public class NewCarCareAdapter extends CommonAdapter<Items> {
    private onCheckedChangeListener listener;

    public void setListener(onCheckedChangeListener listener) {
        this.listener = listener;
    }

    public NewCarCareAdapter(Context context, List<Items> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tv_proname = holder.getView(R.id.tv_proname);
        ImageView iv_checkbox = holder.getView(R.id.iv_checkbox);
        tv_proname.setText(lists.get(position).getName());
        // The image follows the bean's isCheck flag alone, so a selection appears only after that
        // flag changes and the row is drawn again.
        iv_checkbox.setImageResource(lists.get(position).isCheck() ? R.mipmap.carcare_select : R.mipmap.carcare_unselect);
    }

    public interface onCheckedChangeListener {
        void onCheckedChange(float price, float time, boolean isCheck);
    }
}
