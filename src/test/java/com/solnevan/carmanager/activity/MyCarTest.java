package com.solnevan.carmanager.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.view.LineChart01View;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

/** My car: the value dashboard, switching and refreshing, and the value analysis. */
public class MyCarTest extends AppTest {

    /** My car's circle turns for ever: frames then come only when the clock is moved on. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the clock frame by frame (animations count frames) and lets answers in, until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            for (int i = 0; i < 20; i++) looper.idleFor(Duration.ofMillis(16));
            looper.poll(20);
            looper.idle();
        }
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens My car from the map's drawer and waits until the chosen car's value is shown. */
    static NewMainActivity openMyCar() {
        NewMapMainActivity map = start(NewMapMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMapMainActivity.class));
        click(map, R.id.ll_duringfix);
        NewMainActivity main = (NewMainActivity) next(map);
        await("the car's value", () -> text(main, R.id.tv_low).endsWith("万"));
        return main;
    }

    @Test
    public void myCarShowsValueSwitchesCarsWithStatusPanelsAndRefreshes() {
        login(1);
        // the car saved last time is no longer the user's: the first car is shown
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrentCar", Context.MODE_PRIVATE).edit().putInt("key", 99).commit();
        NewMainActivity main = openMyCar();
        assertEquals("京A12345", text(main, R.id.tv_caino));
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", text(main, R.id.tv_caitype));
        // the finished care booking (小保养 300 + 空调滤芯 80) raised the value
        assertEquals("完成预约保养，车价增加380元", text(main, R.id.tv_reservationsuccess));
        assertTrue(shown(main, R.id.ll_bottom));
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom_others).getVisibility());

        // switch to the sold car: its panel replaces the bottom bar
        click(main, R.id.ll_selectcar);
        pick("京B67890");
        await("the sold car", () -> text(main, R.id.tv_other_title).equals("已售出"));
        assertEquals("京B67890", text(main, R.id.tv_caino));
        assertEquals("已按估计收车价售出", text(main, R.id.tv_other_content));
        assertTrue(shown(main, R.id.ll_bottom_others));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_bottom).getVisibility());

        // back to the valued car: the normal bottom bar returns and the panel goes
        click(main, R.id.ll_selectcar);
        pick("京A12345");
        await("the valued car", () -> text(main, R.id.tv_caino).equals("京A12345") && shown(main, R.id.ll_bottom));
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom_others).getVisibility());

        // pull to refresh evaluates again
        String before = text(main, R.id.tv_low);
        server.db.byId("cars", 1).addProperty("mileage", 190000);
        PullToRefreshScrollView ptr = main.findViewById(R.id.ptr_naiyo);
        // what releasing a pull does: the screen's refresh listener runs
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ScrollView>>getField(ptr, "mOnRefreshListener").onRefresh(ptr);
        await("the new value", () -> !text(main, R.id.tv_low).equals(before));
    }

    @Test
    public void switchingToACarWithoutValueStopsTheCircleAndOffersTheUpload() {
        login(1);
        NewMainActivity main = openMyCar();
        // pull to refresh, and pick the car again before the refresh answers: each answer's circle replaces the last
        PullToRefreshScrollView ptr = main.findViewById(R.id.ptr_naiyo);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ScrollView>>getField(ptr, "mOnRefreshListener").onRefresh(ptr);
        main.findViewById(R.id.ll_selectcar).performClick();
        pick(null);
        await("both values", () -> ShadowLog.getLogsForTag("NewMainActivity").stream()
                .filter(l -> l.msg.startsWith("evaluate+response")).count() >= 3);
        click(main, R.id.ll_selectcar);
        pick("京C24680");
        await("the car to value", () -> text(main, R.id.tv_other_title).equals("去估价"));
        // the cancelled circle turns no more: four seconds later it stands where it stood
        View circle = main.findViewById(R.id.iv_circle);
        float rotation = circle.getRotation();
        for (int i = 0; i < 250; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(rotation, circle.getRotation(), 0f);
        // the car waiting for valuation goes to the upload screen with its plate
        click(main, R.id.tv_other_title);
        Intent up = shadowOf(main).getNextStartedActivity();
        assertEquals(NewSelfUploadActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("京C24680", up.getStringExtra("caino"));
    }

    @Test
    public void thePickerOpenedBeforeTheCarsCameListsThemAndTheCircleRestsWhileAway() {
        login(1);
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity main = c.get();
        click(main, R.id.ll_selectcar); // the cars have not come yet: an empty picker
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        await("the car's value", () -> text(main, R.id.tv_low).endsWith("万"));
        View circle = main.findViewById(R.id.iv_circle);
        c.pause();
        float rotation = circle.getRotation();
        for (int i = 0; i < 60; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(rotation, circle.getRotation(), 0f);
        c.resume();
        for (int i = 0; i < 60; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        assertNotEquals(rotation, circle.getRotation(), 0f);
        click(main, R.id.ll_selectcar);
        pick("京B67890");
        await("the sold car", () -> text(main, R.id.tv_other_title).equals("已售出"));
    }

    @Test
    public void confirmingAnEmptyPickerForAUserWithoutCarsReloads() {
        login(2);
        NewMainActivity main = start(NewMainActivity.class, new Intent());
        await("no car", () -> "用户名下没有车辆".equals(toast()));
        click(main, R.id.ll_selectcar);
        ShadowToast.reset();
        pick(null);
        await("the cars asked for again", () -> "用户名下没有车辆".equals(toast()));
    }

    @Test
    public void valueAnalysisShowsPriceTrendAndTapShowsPrice() {
        login(1);
        NewMainActivity main = openMyCar();
        click(main, R.id.ll_analysis);
        NewCarPriceActivity price = (NewCarPriceActivity) next(main);
        assertEquals("车价解析", text(price, R.id.title));
        // the day trend: seven points, the newest (today) under tv1 on the right, the oldest under tv7
        String today = LocalDate.now().toString().substring(5);
        await("the day trend", () -> text(price, R.id.tv1).equals(today) && !text(price, R.id.tv7).isEmpty());
        String firstDay = text(price, R.id.tv7);

        click(price, R.id.rl_week);
        assertTrue(shown(price, R.id.v_week));
        assertEquals(View.GONE, price.findViewById(R.id.v_day).getVisibility());
        await("the week trend", () -> !text(price, R.id.tv7).equals(firstDay) && !text(price, R.id.tv7).isEmpty());
        String firstWeek = text(price, R.id.tv7);
        click(price, R.id.rl_month);
        await("the month trend", () -> !text(price, R.id.tv7).equals(firstWeek) && !text(price, R.id.tv7).isEmpty());

        // a tap on the newest point shows its price
        double newest = 0;
        for (JsonObject r : server.db.where("priceHistory", "carId", "1")) {
            if (r.get("recordTime").getAsString().equals(LocalDate.now().toString())) newest = r.get("price").getAsDouble();
        }
        int expected = (int) newest;
        LineChart01View chart = price.findViewById(R.id.lineview);
        await("the price shown on the tapped point", () -> String.valueOf(expected).equals(tapRightmost(chart)));

        // a label that is not a number is shown as it is
        chart.setLab("周一", "周二", "周三", "周四", "周五", "周六", "周日");
        chart.setValue(50, 50, 50, 50, 50, 50, 50);
        await("the last day drawn", () -> ReflectionHelpers.<Double>getField(chart, "value7") == 50);
        assertEquals("周日", tapRightmost(chart));
    }

    /** Taps the chart from the right until a point answers; gives the label it then shows. */
    static String tapRightmost(LineChart01View view) {
        LineChart chart = ReflectionHelpers.getField(view, "chart");
        List<LineData> data = chart.getDataSource();
        for (int x = view.getWidth() - 1; x >= 0; x -= 4) {
            for (int y = 0; y < view.getHeight(); y += 4) {
                if (chart.getPositionRecord(x, y) == null) continue;
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                return data.isEmpty() ? null : data.get(0).getLabel();
            }
        }
        return null;
    }

    @Test
    public void emptyPriceHistoryShowsNotice() {
        login(1);
        server.db.table("priceHistory").removeIf(r -> r.get("carId").getAsInt() == 2);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewCarPriceActivity.class)
                .putExtra("carId", 2).putExtra("score", 60);
        NewCarPriceActivity price = start(NewCarPriceActivity.class, it);
        await("the notice", () -> "数据准备中，最多需要24小时".equals(toast()));
        assertEquals("", text(price, R.id.tv7));
    }
}
