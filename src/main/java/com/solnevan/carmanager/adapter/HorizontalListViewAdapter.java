/*
 * Shows a horizontal list of day strings, trimming each one, and marks the row at position cur
 * with an indicator view. setCur only stores the index; rows change the next time getView runs for
 * them.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnevan.carmanager.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ViewHolder vh = new ViewHolder();
    private List<String> days = new ArrayList<String>();
    private int cur = 0;

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public HorizontalListViewAdapter(Context context, List<String> list) {
        mInflater = LayoutInflater.from(context);
        this.days = list;
    }

    public int getCount() {
        return days == null ? 0 : days.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(com.solnevan.carmanager.R.layout.new_listitem_days, null);
            // each item view needs its own holder
            vh = new ViewHolder();
            vh.tv_day = (TextView) convertView.findViewById(com.solnevan.carmanager.R.id.tv_day);
            vh.v_day = convertView.findViewById(com.solnevan.carmanager.R.id.v_day);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Only the row at cur shows the indicator and every other row hides it, which also resets
        // recycled rows.
        if (cur == position) {
            vh.v_day.setVisibility(View.VISIBLE);
        } else {
            vh.v_day.setVisibility(View.GONE);
        }
        // Strings longer than five characters lose their first five, so a ten-character string
        // shows its last five; shorter ones are shown whole.
        vh.tv_day.setText(days.get(position).length() > 5 ? days.get(position).substring(5) : days.get(position));

        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_day;
        private View v_day;
    }
}
