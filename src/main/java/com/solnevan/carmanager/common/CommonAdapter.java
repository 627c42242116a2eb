/*
 * Adapts a list to rows. getView inflates a new row through CommonViewHolder only when no recycled
 * view is offered; otherwise it takes the holder stored in the recycled view's tag. In both cases
 * the subclass then binds the data through fillData, and item ids are simply positions.
 */
package com.solnevan.carmanager.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需在 fillData 中填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> lists;
    private int layoutId;

    public CommonAdapter(Context context, List<T> lists, int layoutId) {
        this.context = context;
        this.lists = lists;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still needs a non-null list.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder(context, parent, layoutId);
        } else {
            // Relies on every recycled view having been created by CommonViewHolder, which stores
            // itself as the view's tag.
            holder = (CommonViewHolder) convertView.getTag();
        }
        fillData(holder, position);
        return holder.getMConvertView();
    }

    protected abstract void fillData(CommonViewHolder holder, int position);
}
