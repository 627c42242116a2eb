/*
 * Robolectric tests of the fuel book (per-car figures, the record list, recording a refuelling)
 * and of the add-car screen that leads to it. fuelBook() logs in, reads the user's cars from
 * server.db into CarsBean objects, and starts the book with them and station "1" as extras.
 * Expected figures are not written into the tests: sent() reads the app's last logged answer and
 * figures() compares its fields with the three figure views. fill() sets the five record inputs in
 * a fixed order, and the tests then check toasts, which panels are shown and the rows stored in
 * oilRecords.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarsBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fuel book and the add-car screen, as the gas-station popup's "record" opens them. */
public class FuelBookTest extends AppTest {

    @Test
    public void fuelBookShowsTheCarsFiguresAndRecordsARefuelling() {
        NewFuelBookActivity a = fuelBook(1);
        // User 1 has three cars, and the first holder shows the first car's plate.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_carlist)).getAdapter().getItemCount());
        assertEquals("京A12345", ((TextView) item(a, R.id.rv_carlist, 0)).getText().toString());
        assertTrue(a.findViewById(R.id.ll_show).isShown());
        // The first tab shows the "all" span of the last answer; tv_jqyh switches to the "near"
        // span.
        assertEquals(figures(sent(), "all"), figures(a));
        assertEquals(4, count(a, R.id.lv_record));
        click(a, R.id.tv_jqyh);
        assertEquals(figures(sent(), "near"), figures(a));
        click(a, R.id.tv_jyfy);
        assertTrue(a.findViewById(R.id.ll_case2).isShown());

        // The first tv_record click opens the edit panel and relabels the button; the next click
        // saves.
        click(a, R.id.tv_record);
        assertTrue(a.findViewById(R.id.ll_edit).isShown());
        assertEquals("保存", text(a, R.id.tv_record));
        // Oil type holder 2 stores oilTypeName "95".
        item(a, R.id.rv_oiltype, 2).findViewById(R.id.tv_type).performClick();
        // The three price boxes hold single digits that combine into the price: 7, 5 and 0 are
        // stored as 7.5.
        fill(a, "54300", "300", "7", "5", "0");
        click(a, R.id.tv_record);
        assertEquals("记录油耗成功", toast());
        List<JsonObject> stored = server.db.where("oilRecords", "carId", "1");
        assertEquals(5, stored.size());
        JsonObject last = stored.get(4);
        assertEquals("95", last.get("oilTypeName").getAsString());
        // stationId 1 comes from the "stationId" extra the book was started with.
        assertEquals(1, last.get("stationId").getAsInt());
        assertEquals(7.5, last.get("price").getAsDouble(), 0);
        assertFalse(a.findViewById(R.id.ll_edit).isShown());
        assertEquals("记录油耗", text(a, R.id.tv_record));
        // the reloaded figures come back on the first tab, whichever tab was open before
        assertTrue(a.findViewById(R.id.ll_case1).isShown());
        assertEquals(figures(sent(), "all"), figures(a));
        assertEquals(5, count(a, R.id.lv_record));
        // The newest record is the answer's first; the row shows amount, volume and mileage with
        // their units, and the volume is taken from the answer.
        JsonObject newest = sent().getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("300元", newest.get("volume").getAsString() + "升", "54300公里"), record(a, 0));
    }

    @Test
    public void userWithoutCarAddsOneAndGetsItsFuelBook() {
        login(2);
        NewFuelBookNoCarActivity a = start(NewFuelBookNoCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewFuelBookNoCarActivity.class));
        assertTrue(a.findViewById(R.id.tv_nocar).isShown());
        click(a, R.id.tv_no1);
        pick(null);
        // Confirming the province picker untouched gives its default entry, 京.
        assertEquals("京", text(a, R.id.tv_no1));
        click(a, R.id.tv_no2);
        Dialog d = ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) d.findViewById(R.id.ll_content)).getChildAt(0);
        // A tap 40dp below the wheel's centre picks the entry under the middle one; scaling by
        // density keeps it in place on any screen. For example, height 200 at density 1 gives y =
        // 140.
        float y = wheel.getHeight() / 2f + 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("B", text(a, R.id.tv_no2));
        ((TextView) a.findViewById(R.id.et_no3)).setText("2468A");
        // Saving adds the car for user 2, finishes this screen and opens the fuel book with the
        // new car, which has no records yet.
        click(a, R.id.tv_save);

        List<JsonObject> cars = server.db.where("cars", "userId", "2");
        assertEquals(1, cars.size());
        assertEquals("京B2468A", cars.get(0).get("license").getAsString());
        assertTrue(a.isFinishing());
        Activity book = next(a);
        assertEquals(NewFuelBookActivity.class, book.getClass());
        assertEquals("京B2468A", ((TextView) item(book, R.id.rv_carlist, 0)).getText().toString());
        assertTrue(book.findViewById(R.id.ll_nodata).isShown());
        click(book, R.id.tv_record);
        fill(book, "1200", "250", "7", "8", "0");
        click(book, R.id.tv_record);
        assertEquals("记录油耗成功", toast());
        List<JsonObject> stored = server.db.where("oilRecords", "carId", cars.get(0).get("id").getAsString());
        assertEquals(1, stored.size());
        // This book was started without a station extra, so the record carries no stationId.
        assertFalse(stored.get(0).has("stationId"));
    }

    @Test
    public void recordChecksEachInputAndShowsTheServerRefusal() {
        NewFuelBookActivity a = fuelBook(1);
        click(a, R.id.tv_record);
        click(a, R.id.tv_record);
        // Inputs are checked in order: mileage, amount, price present, price format. All-zero
        // price digits are refused, and nothing is stored.
        assertEquals("请输入当前里程数！", toast());
        fill(a, "53000", "", "", "", "");
        click(a, R.id.tv_record);
        assertEquals("请输入本次加油金额！", toast());
        fill(a, "53000", "200", "", "", "");
        click(a, R.id.tv_record);
        assertEquals("请输入当前油品的油价！", toast());
        fill(a, "53000", "200", "0", "0", "0");
        click(a, R.id.tv_record);
        assertEquals("请输入正确格式的油价！", toast());
        assertEquals(4, server.db.where("oilRecords", "carId", "1").size());

        fill(a, "53000", "200", "7", "5", "0");
        click(a, R.id.tv_record);
        // A valid form with mileage below the last record's 53700 is refused by the server; the
        // edit panel stays open and nothing is added.
        assertEquals("当前里程不能小于上次记录的里程53700公里", toast());
        assertEquals(4, server.db.where("oilRecords", "carId", "1").size());
        assertTrue(a.findViewById(R.id.ll_edit).isShown());
    }

    @Test
    public void addCarChecksThePlateAndShowsTheServerRefusal() {
        login(2);
        server.db.byId("cars", 3).addProperty("license", "沪A88888");
        NewFuelBookNoCarActivity a = start(NewFuelBookNoCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewFuelBookNoCarActivity.class).putExtra("hasCar", true));
        // With hasCar set, the no-car notice is hidden.
        assertFalse(a.findViewById(R.id.tv_nocar).isShown());
        click(a, R.id.tv_save);
        assertEquals("请填写车牌号", toast());
        ((TextView) a.findViewById(R.id.et_no3)).setText("12");
        // Resetting the toasts makes the next check read a toast raised by the second save, not
        // the first.
        ShadowToast.reset();
        click(a, R.id.tv_save);
        assertEquals("请填写车牌号", toast());
        ((TextView) a.findViewById(R.id.et_no3)).setText("88888");
        click(a, R.id.tv_save);
        assertEquals("该车牌号的车辆已添加", toast());
        // A plate that matches car 3's is refused by the server, so user 2 gets no car and the
        // screen stays open.
        assertEquals(0, server.db.where("cars", "userId", "2").size());
        assertFalse(a.isFinishing());
    }

    /** The fuel book with the extras the gas-station popup gives it: the user's cars and station 1. */
    private NewFuelBookActivity fuelBook(int userId) {
        login(userId);
        // The db rows' JSON is read back by Gson as the CarsBean list the book expects; stationId
        // is passed as a string.
        ArrayList<CarsBean> cars = new Gson().fromJson(server.db.where("cars", "userId", "" + userId).toString(),
                new TypeToken<ArrayList<CarsBean>>() {}.getType());
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewFuelBookActivity.class);
        it.putExtra("carList", cars);
        it.putExtra("stationId", "1");
        return start(NewFuelBookActivity.class, it);
    }

    private static View item(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Settling lays out the RecyclerView first. findViewHolderForAdapterPosition returns null
        // for a position that has no holder, and reading its itemView would then throw.
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void fill(Activity a, String mile, String money, String p1, String p2, String p3) {
        // ids and values line up index by index; an empty string clears a field.
        int[] ids = {R.id.et_mile, R.id.et_oilmoney, R.id.et_oilprice1, R.id.et_oilprice2, R.id.et_oilprice3};
        String[] values = {mile, money, p1, p2, p3};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** The result of the last getOilCosts answer, as the app logged it. */
    private static JsonObject sent() {
        // Keeps the last matching log line, so the answer reflects the latest load. If none was
        // logged, last stays null and parsing throws.
        String last = null;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("getCarList")) {
            if (l.msg.startsWith("getRecord+response：")) last = l.msg.substring("getRecord+response：".length());
        }
        return JsonParser.parseString(last).getAsJsonObject().getAsJsonObject("result");
    }

    /** Consumption, distance and cost per km of the answer's whole ("all") or latest ("near") span. */
    private static List<String> figures(JsonObject result, String span) {
        // Keys are the span prefixed to a suffix, e.g. "near" gives nearMileCost, nearMile and
        // nearMileMoney.
        return Arrays.asList(result.get(span + "MileCost").getAsString(), result.get(span + "Mile").getAsString(),
                result.get(span + "MileMoney").getAsString());
    }

    private static List<String> figures(Activity a) {
        // Same order as figures(result, span), so the two lists compare item by item.
        return Arrays.asList(text(a, R.id.tv_zhyh_1), text(a, R.id.tv_zhyh_2), text(a, R.id.tv_zhyh_3));
    }

    /** Amount, volume and mileage of the record list's row. */
    private static List<String> record(Activity a, int position) {
        return Arrays.asList(rowText(a, R.id.lv_record, position, R.id.tv_recordprice),
                rowText(a, R.id.lv_record, position, R.id.tv_recordstorage),
                rowText(a, R.id.lv_record, position, R.id.tv_recordmile));
    }
}
