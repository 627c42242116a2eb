/*
 * Binds each car's license plate into a row and keeps one row highlighted as the current pick. The
 * pick is tracked by the index cur together with each bean's selected flag. A click on another row
 * moves the pick and asks RecyclerView to rebind the old and new rows. Binding a highlighted row
 * reports the id at cur to the optional listener. The list is held by reference, so later changes
 * to it show up on the next bind.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarsBean;

import java.util.List;

public class NewRecyclerCarNoAdapter extends RecyclerView.Adapter<NewRecyclerCarNoAdapter.MyViewHolder> {

    Context mContext;
    List<CarsBean> mList;
    /**
     * Index of the picked row; starting at 0 means row 0 is highlighted on first bind even when no
     * bean is flagged.
     */
    private int cur = 0;

    public NewRecyclerCarNoAdapter(Context context, List<CarsBean> list) {
        mContext = context;
        mList = list;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(int id);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_listitem_rvcars, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_carno.setText(mList.get(position).getLicense());
        // Either condition highlights the row, but the listener gets the id of the bean at cur,
        // not at position; e.g. a flagged bean at 3 with cur 0 reports bean 0's id.
        if (mList.get(position).isSelected() || (cur == position)) {
            holder.tv_carno.setBackgroundResource(R.drawable.bg_blackstroke_nosolid_hascornor);
            holder.tv_carno.setTextColor(Color.parseColor("#000000"));
            if (listener != null) {
                listener.onItemClick(mList.get(cur).getId());
            }
        } else {
            holder.tv_carno.setBackgroundResource(R.drawable.bg_graystroke_nosolid_hascornor);
            holder.tv_carno.setTextColor(Color.parseColor("#b8b8b8"));
        }
        holder.tv_carno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old flag is cleared before cur moves, so only the new bean stays flagged.
                // Both indices are notified so each row is rebound with its new style, and
                // clicking the current row does nothing.
                if (cur != position) {
                    mList.get(cur).setSelected(false);
                    notifyItemChanged(cur);
                    cur = position;
                    mList.get(cur).setSelected(true);
                    notifyItemChanged(cur);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_carno;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_carno = (TextView) itemView.findViewById(R.id.tv_carno);
        }
    }
}
