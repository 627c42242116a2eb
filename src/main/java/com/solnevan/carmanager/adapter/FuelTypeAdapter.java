/*
 * Shows oil type names in a RecyclerView with a check image on the selected entry, and moves the
 * single selection when a row is tapped. The selection lives in each OilTypeBean's selected flag,
 * while cur remembers the last index set. A tap on another row clears the old index, sets the new
 * one and re-binds both rows.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.OilTypeBean;

public class FuelTypeAdapter extends RecyclerView.Adapter<FuelTypeAdapter.MyViewHolder> {

    Context mContext;
    OilTypeBean[] mList;

    public FuelTypeAdapter(Context context, OilTypeBean[] list) {
        mContext = context;
        mList = list;
    }

    /**
     * Starts at 0, so the first tap on another row clears the flag at index 0 whatever was
     * selected before.
     */
    int cur = 0;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_listitem_oiltype, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_type.setText(mList[position].getName());
        holder.iv_select.setVisibility(mList[position].isSelected() ? View.VISIBLE : View.GONE);
        holder.tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already cur only shows its check image, without touching
                // the beans.
                if (cur != position) {
                    mList[cur].setSelected(false);
                    notifyItemChanged(cur);
                    cur = position;
                    mList[cur].setSelected(true);
                    notifyItemChanged(cur);
                } else {
                    holder.iv_select.setVisibility(View.VISIBLE);
                    cur = position;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.length;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView tv_type;
        ImageView iv_select;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
