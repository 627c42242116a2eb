/*
 * Collects the day and time slot for a wash-and-care booking and passes them, with the car id and
 * service items it was started with, to NewCareReservationPlaceActivity. The intent extras are
 * checked in onCreate, and initView builds a horizontal list of five day labels and a vertical
 * list of four fixed time slots. Tapping a day stores its index in mAdapter; tapping a slot flips
 * its checked flag on PeriodBean. The next button reads both selections, rejects a missing slot or
 * a slot that has already ended today, then starts the next screen.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.adapter.HorizontalListViewAdapter;
import com.solnevan.carmanager.adapter.PeriodAdapter;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.bean.PeriodBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.HorizontalListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 洗车保养选择时间段
 */
public class NewCareReservationTimeActivity extends BaseActivity {

    private HorizontalListView mListView;
    private HorizontalListViewAdapter mAdapter;

    private ListView lv_period;
    private PeriodAdapter adapter;

    private TextView tv_next;

    private SimpleDateFormat df;
    private Date nowDate;
    /**
     * Day labels shown in the horizontal list; index 0 is the literal label for today and indexes
     * 1 to 4 come from StringUtils.getDateStr, so a position here is the same index
     * mAdapter.getCur() returns.
     */
    private List<String> dates = new ArrayList<String>();
    /**
     * The four fixed time slots as two-digit start and end hours; isCheck marks the user's choice,
     * and the click handler keeps at most one checked.
     */
    private List<PeriodBean> periods = new ArrayList<PeriodBean>();

    private int carId = 0;
    private List<Items> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A carId of 0 or a missing items list means the caller supplied no car or no services;
        // each case shows a toast and finishes.
        carId = getIntent().getIntExtra("carId", 0);
        list = (List<Items>)getIntent().getSerializableExtra("items");

        if (carId==0){
            Toast.makeText(NewCareReservationTimeActivity.this, "未选择车辆", Toast.LENGTH_LONG).show();
            finish();
        }
        if (list==null){
            Toast.makeText(NewCareReservationTimeActivity.this, "未选择服务", Toast.LENGTH_LONG).show();
            finish();
        }

        setLayoutId(R.layout.new_activity_reservation_time);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        new TitleMenuUtil(this, "选择预约时间");

        tv_next = (TextView) findViewById(R.id.tv_next);

        df = new SimpleDateFormat("yyyy-MM-dd");
        nowDate = new Date();
        dates.add("今天");
        // Today's date formatted as yyyy-MM-dd is passed with offsets 1 to 4 to build the labels
        // for the next four days.
        dates.add(StringUtils.getDateStr(df.format(nowDate), 1));
        dates.add(StringUtils.getDateStr(df.format(nowDate), 2));
        dates.add(StringUtils.getDateStr(df.format(nowDate), 3));
        dates.add(StringUtils.getDateStr(df.format(nowDate), 4));
        mListView = (HorizontalListView) findViewById(R.id.id_horizontal);
        mAdapter = new HorizontalListViewAdapter(this, dates);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mAdapter.setCur(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        periods.add(new PeriodBean("09", "12", false));
        periods.add(new PeriodBean("12", "14", false));
        periods.add(new PeriodBean("14", "18", false));
        periods.add(new PeriodBean("18", "20", false));
        lv_period = (ListView) findViewById(R.id.lv_period);
        adapter = new PeriodAdapter(this, periods);
        lv_period.setAdapter(adapter);
        lv_period.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a slot flips only that slot and clears every other, so a second tap on
                // the same slot unchecks it and the next button then reports that no slot was
                // chosen.
                for (int i = 0; i < periods.size(); i++) {
                    if (i == position) {
                        periods.get(i).setCheck(!periods.get(i).isCheck());
                    } else {
                        periods.get(i).setCheck(false);
                    }

                    adapter.notifyDataSetChanged();
                }

            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clock is read again at tap time, so the past-slot test uses the current hour
                // rather than the hour the screen opened.
                nowDate = new Date();
                String day = "";
                String time = null;
                boolean isPast = false;
                // Index 0 holds a display label rather than a date, so today's date string is
                // rebuilt with offset 0; other indexes already hold the date text that is sent on.
                if (mAdapter.getCur() == 0) {
                    day = StringUtils.getDateStr(df.format(nowDate), 0);
                } else {
                    day = dates.get(mAdapter.getCur());
                }

                SimpleDateFormat df0 = new SimpleDateFormat("HH");
                String hourText = df0.format(nowDate);
                for (int i = 0; i < periods.size(); i++) {
                    if (periods.get(i).isCheck()) {

                        // A slot counts as past once the current hour reaches its end hour: at
                        // 13:40 the hour is 13, so 09-12 is past (13 >= 12) but 12-14 is still
                        // allowed (13 < 14).
                        if (Integer.parseInt(hourText) >= Integer.parseInt(periods.get(i).getEndTime())) {
                            isPast = true;
                        }

                        // Builds text such as "12:00-14:00" from the chosen slot's hours.
                        time = periods.get(i).getStartTime() + ":00-" + periods.get(i).getEndTime() + ":00";
                    }
                }

                if (time == null) {
                    Toast.makeText(NewCareReservationTimeActivity.this, "请选择时间段", Toast.LENGTH_LONG).show();

                } else if (mAdapter.getCur() == 0 && isPast) {
                    Toast.makeText(NewCareReservationTimeActivity.this, "预约时间应大于当前时间", Toast.LENGTH_LONG).show();
                } else {

                    // Forwards the car id and item list unchanged, plus the chosen date and time
                    // range.
                    Intent it = new Intent(NewCareReservationTimeActivity.this, NewCareReservationPlaceActivity.class);
                    it.putExtra("carId",carId);
                    it.putExtra("items",(Serializable) list);
                    it.putExtra("date",day);
                    it.putExtra("time",time);
                    startActivity(it);
                }

            }
        });

    }

    @Override
    protected void initData() {

    }

}
