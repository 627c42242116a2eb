/*
 * Shows item names beside their prices, one ItemPriceBean per row, displaying each price as the
 * bean's own string with no formatting.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.ItemPriceBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;
import com.solnevan.carmanager.util.StringUtils;

import java.util.List;

public class NewItemPriceAdapter extends CommonAdapter<ItemPriceBean>{
    public NewItemPriceAdapter(Context context, List<ItemPriceBean> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tv_itemname = holder.getView(R.id.tv_itemname);
        TextView tv_itemprice=holder.getView(R.id.tv_itemprice);
        // Any field that StringUtils.isNull rejects is shown as empty text, so a reused row never
        // keeps the previous item's name or price.
        tv_itemname.setText(StringUtils.isNull(lists.get(position).getItemname()) ? "" : lists.get(position).getItemname());
        tv_itemprice.setText(StringUtils.isNull(lists.get(position).getItemprice())?"":lists.get(position).getItemprice());
    }
}
