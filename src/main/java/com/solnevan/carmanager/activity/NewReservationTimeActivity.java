/*
 * Lets the user pick a service day and a time period, then forwards the choice with the car or
 * visit details received in the intent. onCreate reads the extras and either closes or sets the
 * layout. initView builds five day labels and four fixed periods, and wires the Next button to
 * check them. The selection lives in the horizontal adapter's current index and in the periods'
 * check flags, which the click listener keeps to at most one. A valid choice goes to the contact
 * screen when types is set, or to the place screen otherwise.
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
import com.solnevan.carmanager.bean.PeriodBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewReservationTimeActivity extends BaseActivity {
    private HorizontalListView mListView;
    private HorizontalListViewAdapter mAdapter;
    /**
     * Labels for today and the next four days. Index 0 is the text 今天, so the Next handler builds
     * a date for that index instead of sending the label.
     */
    private List<String> dayLabels = new ArrayList<String>();

    private TextView tv_next;

    private ListView lv_period;//预约时间段
    private List<PeriodBean> periodBeans = new ArrayList<PeriodBean>();//预约时间段集合
    private PeriodAdapter adapter;

    private SimpleDateFormat df;
    private Date nowDate;
    private int carId = 0;//车辆id
    /**
     * Like needPullCar, -1 means the extra was absent, and onCreate treats it as missing data when
     * no types is given.
     */
    private int needReplaceCar = -1;
    private int needPullCar = -1;
    private int userId = 0;//上门检测的用户id
    private int types = 0;//上门检测类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        carId = getIntent().getIntExtra("carId", 0);
        needReplaceCar = getIntent().getIntExtra("needReplaceCar", -1);
        needPullCar = getIntent().getIntExtra("needPullCar", -1);
        userId = getIntent().getIntExtra("userId", 0);
        types = getIntent().getIntExtra("types", 0);
        // Given types (the visit check), the screen needs no car. Otherwise each extra falls back
        // to a sentinel (0 or -1); if any sentinel is still present, the screen shows a toast and
        // closes without setting a layout.
        if(types == 0 && (carId == 0 || needReplaceCar == -1 || needPullCar ==  -1)){
            Toast.makeText(this, "未获取到数据", Toast.LENGTH_LONG).show();
            finish();
            super.onCreate(savedInstanceState);
        }else {
            setLayoutId(R.layout.new_activity_reservation_time);
            super.onCreate(savedInstanceState);
        }
    }
    @Override
    protected void initView() {
        new TitleMenuUtil(this, "选择预约时间");

        tv_next = (TextView) findViewById(R.id.tv_next);

        // nowDate is captured here for the day labels and taken again when Next is tapped, so the
        // date and hour checks use the moment of the tap.
        df = new SimpleDateFormat("yyyy-MM-dd");
        nowDate = new Date();
        dayLabels.add("今天");
        // Labels 1 to 4 come from StringUtils.getDateStr with offsets 1 to 4 from today's
        // yyyy-MM-dd text. Next sends these labels unchanged as serviceTime.
        dayLabels.add(StringUtils.getDateStr(df.format(nowDate), 1));
        dayLabels.add(StringUtils.getDateStr(df.format(nowDate), 2));
        dayLabels.add(StringUtils.getDateStr(df.format(nowDate), 3));
        dayLabels.add(StringUtils.getDateStr(df.format(nowDate), 4));

        mListView = (HorizontalListView) findViewById(R.id.id_horizontal);
        mAdapter = new HorizontalListViewAdapter(this, dayLabels);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter's current index is the selected day, which the Next handler reads
                // back through getCur().
                mAdapter.setCur(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Hours are two-digit strings. Next parses the end hour as an int and joins start and end
        // into text such as 09:00-12:00. Only the first period starts checked.
        periodBeans.add(new PeriodBean("09", "12", true));
        periodBeans.add(new PeriodBean("12", "14", false));
        periodBeans.add(new PeriodBean("14", "18", false));
        periodBeans.add(new PeriodBean("18", "20", false));

        lv_period = (ListView) findViewById(R.id.lv_period);
        adapter = new PeriodAdapter(this, periodBeans);
        lv_period.setAdapter(adapter);
        lv_period.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a period toggles it and clears every other one. A second tap on the
                // checked period therefore leaves none checked, and Next then asks for a period.
                for (int i = 0; i < periodBeans.size(); i++) {
                    if(i == position){
                        periodBeans.get(i).setCheck(!periodBeans.get(i).isCheck());
                    }else{
                        periodBeans.get(i).setCheck(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nowDate = new Date();
                String day = null;
                // Index 0 is rebuilt with offset 0 from the fresh nowDate, so it comes from the
                // same helper as the other labels rather than from the text 今天.
                if(mAdapter.getCur() == 0){
                    day = StringUtils.getDateStr(df.format(nowDate), 0);
                }else{
                    day = dayLabels.get(mAdapter.getCur());
                }

                String time = null;
                boolean isAppoint = false;
                SimpleDateFormat format = new SimpleDateFormat("HH");
                String hourText = format.format(nowDate);
                // The click listener leaves at most one period checked, so time ends up holding
                // that period's range or stays null.
                for (int i = 0; i < periodBeans.size(); i++) {
                    if(periodBeans.get(i).isCheck()){
                        // Compares whole hours only. At 12:30 the hour is 12, and the 09-12 period
                        // counts as ended because 12 >= 12. At 11:50 the hour is 11 < 12, so that
                        // period passes even though it has already begun.
                        if (Integer.parseInt(hourText) >= Integer.parseInt(periodBeans.get(i).getEndTime())) {
                            isAppoint = true;
                        }
                        time = periodBeans.get(i).getStartTime()+":00-"+periodBeans.get(i).getEndTime()+":00";
                    }
                }
                if(time == null){
                    Toast.makeText(NewReservationTimeActivity.this, "请选择时间段", Toast.LENGTH_LONG).show();
                }else{
                    // The hour check applies only when today is selected; any period is accepted
                    // on a later day.
                    if(mAdapter.getCur() == 0 && isAppoint){
                        Toast.makeText(NewReservationTimeActivity.this, "预约时间应大于当前时间", Toast.LENGTH_LONG).show();
                    }else{
                        Intent it;
                        // A non-zero types means the visit-check flow, which carries the user and
                        // type instead of the car extras.
                        if (types != 0) {
                            it = new Intent(NewReservationTimeActivity.this, NewContactActivity.class);
                            it.putExtra("userId", userId);
                            it.putExtra("types", types);
                        } else {
                            it = new Intent(NewReservationTimeActivity.this,NewReservationPlaceActivity.class);
                            it.putExtra("carId", carId);
                            it.putExtra("needReplaceCar", needReplaceCar);
                            it.putExtra("needPullCar", needPullCar);
                        }
                        // Both targets receive the day string and the range string.
                        it.putExtra("serviceTime", day);
                        it.putExtra("timeRange", time);
                        startActivity(it);
                    }

                }

            }
        });
    }

    @Override
    protected void initData() {

    }
}
