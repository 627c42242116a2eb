/*
 * Robolectric tests that walk the car-care flow screen by screen. They cover the booking records
 * for each car, ticking recommended items and adding services, picking a day and a period,
 * choosing a branch and confirming, and suggesting a new branch. Each test starts an activity with
 * the extras its caller would pass, then clicks views by id. Later screens are taken from the
 * intent the previous one started (next, started), so the steps in a test depend on the clicks
 * before them. Checks cover both the views and the rows in server.db. Some tests edit server.db
 * rows or the default time zone before starting a screen; the zone is put back in a finally block.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.Items;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CarCareTest extends AppTest {

    /**
     * Reads the Items bean that lv_recommend holds at pos. The cast throws ClassCastException if
     * that list's adapter holds any other type.
     */
    static Items item(Activity a, int pos) {
        return (Items) ((AdapterView<?>) a.findViewById(R.id.lv_recommend)).getItemAtPosition(pos);
    }

    @Test
    public void serviceRecordsFromTheDrawerShowTheChosenCarsBookings() {
        login(1);
        NewMapMainActivity map = start(NewMapMainActivity.class, null);
        click(map, R.id.ll_carcare);
        Activity records = next(map);
        assertTrue(records instanceof NewCareActivity);
        click(records, R.id.ll_selectcar);
        pick("京A12345");
        // Records arrive from the server asynchronously, so the test polls until the list shows
        // the two bookings held for this car.
        waitUntil("records", () -> count(records, R.id.lv_repair) == 2);
        assertEquals("京A12345", text(records, R.id.tv_caino));
        // Row 0 is compared with order 2, so the list is expected newest first. Its title is point
        // 1's name, and its time is the stored date followed by the period.
        JsonObject last = server.db.byId("careOrders", 2);
        assertEquals(server.db.byId("points", 1).get("name").getAsString(), rowText(records, R.id.lv_repair, 0, R.id.tv_title));
        assertEquals("预约时间: " + last.get("date").getAsString() + " 09:00-12:00",
                rowText(records, R.id.lv_repair, 0, R.id.tv_time));
        // The description lists each service of the order on its own line, joined with a newline.
        assertEquals("小保养\n更换空调滤芯", rowText(records, R.id.lv_repair, 0, R.id.tv_desc1));
        assertEquals("免费洗车", rowText(records, R.id.lv_repair, 1, R.id.tv_desc1));

        // a car without bookings, answered with an empty result: the list empties
        server.on("/api/getOrders", req -> null);
        click(records, R.id.ll_selectcar);
        pick("京B67890");
        // After the empty answer the count must reach 0, so rows from the previous car must not
        // stay on screen.
        waitUntil("no records", () -> count(records, R.id.lv_repair) == 0);
    }

    @Test
    public void raisingTheValueTicksItemsAndAddsMoreFromTheServiceList() {
        login(1);
        // as My car's ll_upgrade starts it, with the current car
        Activity care = start(NewCarCareActivity.class, new Intent().putExtra("carId", 1));
        // Car 1 gets four recommended items; idle(3) is run after each change and before any view
        // is read.
        waitUntil("items", () -> count(care, R.id.lv_recommend) == 4);
        idle(3);
        assertEquals("京A12345", text(care, R.id.tv_carno));
        ProgressBar bar = care.findViewById(R.id.progress);
        // The primary progress is the car's score before anything is ticked; the secondary
        // progress is that score plus what the ticked items add.
        int score = bar.getProgress();
        assertTrue(score > 0);
        Items first = item(care, 0);
        Items second = item(care, 1);

        tapRow(care, R.id.lv_recommend, 0);
        tapRow(care, R.id.lv_recommend, 1);
        idle(3);
        // The added value is the ticked items' changePrice summed and then truncated, e.g. 100.5 +
        // 200.7 = 301.2 shows "301".
        assertEquals("" + (int) (first.getChangePrice() + second.getChangePrice()), text(care, R.id.tv_addedvalue));
        int both = bar.getSecondaryProgress();
        int gain = (int) (first.getScore() + second.getScore());
        // With score 60 and item scores 3.4 and 2.3, gain is (int) 5.7 = 5; the bar may show 65,
        // or 66 if the fractional total 65.7 is rounded up.
        assertTrue(both == score + gain || both == score + gain + 1); // the fractional score is rounded up
        // Unticking row 0 takes its price out of the added value and its truncated score out of
        // the secondary progress.
        tapRow(care, R.id.lv_recommend, 0);
        idle(3);
        assertEquals("" + (int) second.getChangePrice(), text(care, R.id.tv_addedvalue));
        assertEquals(both - (int) first.getScore(), bar.getSecondaryProgress());
        // none ticked, then the same one again: the same score as before
        tapRow(care, R.id.lv_recommend, 1);
        idle(3);
        tapRow(care, R.id.lv_recommend, 1);
        idle(3);
        // Ticking the same item again from nothing must give the same total, so the total is not
        // drifting with repeated taps.
        assertEquals(both - (int) first.getScore(), bar.getSecondaryProgress());

        click(care, R.id.tv_add);
        // The add screen is started by the test from the intent care asked for, so its result must
        // be handed back by hand at the receiveResult step below.
        Intent asked = shadowOf(care).getNextStartedActivity();
        Activity add = start(NewAddServiceActivity.class, asked);
        // All ten services are listed before any search.
        assertEquals(10, count(add, R.id.lv_service));
        EditText search = add.findViewById(R.id.et_search);
        search.setText("轮胎");
        // Firing IME_ACTION_SEARCH runs the search as the keyboard's search key would; the first
        // term matches no service and the second matches two.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("no match", () -> count(add, R.id.lv_service) == 0);
        search.setText("保养");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search", () -> count(add, R.id.lv_service) == 2);
        assertEquals("小保养", rowText(add, R.id.lv_service, 0, R.id.tv_servicename));
        tapRow(add, R.id.lv_service, 0);
        click(add, R.id.tv_confirm);
        assertTrue(add.isFinishing());
        // Feeds the add screen's result code and intent to care as onActivityResult, since care
        // did not start that activity itself.
        shadowOf(care).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle(3);
        // The chosen service is appended as a fifth row, ticked, so both the added value and the
        // secondary progress include it.
        assertEquals(5, count(care, R.id.lv_recommend));
        Items added = item(care, 4);
        assertEquals("小保养", added.getName());
        assertEquals("" + (int) (second.getChangePrice() + added.getChangePrice()), text(care, R.id.tv_addedvalue));
        assertEquals(both - (int) first.getScore() + (int) added.getScore(), bar.getSecondaryProgress());

        click(care, R.id.tv_next);
        Intent booking = started(care, NewCareReservationTimeActivity.class);
        List<?> items = (List<?>) booking.getSerializableExtra("items");
        // Only ticked rows go to the time screen: the second recommended item and the added
        // service, not the unticked first one.
        assertEquals(2, items.size());
    }

    @Test
    public void bookingListsTheCitysBranchesBooksAndShowsInTheRecords() {
        login(1);
        Activity care = start(NewCarCareActivity.class, new Intent().putExtra("carId", 1));
        waitUntil("items", () -> count(care, R.id.lv_recommend) == 4);
        tapRow(care, R.id.lv_recommend, 1);
        click(care, R.id.tv_next);
        Activity time = next(care);
        AdapterView<?> days = time.findViewById(R.id.id_horizontal);
        // Position 1 in the day strip is tomorrow, as the date extra checked below shows.
        days.performItemClick(null, 1, 1);
        // Period row 0 is 09:00-12:00, as the branch row later shows.
        tapRow(time, R.id.lv_period, 0);
        click(time, R.id.tv_next);
        Activity place = next(time);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals(tomorrow, place.getIntent().getStringExtra("date"));

        // the three https calls reach the stand-in: the car's province and city, and its branches
        waitUntil("the car's city", () -> "北京".equals(text(place, R.id.tv_city2)));
        // The place screen fills the province and city from the car before any choice is made.
        assertEquals("北京市", text(place, R.id.tv_city1));
        // the location and the car's city each ask for branches, and their answers may cross:
        // choosing the city again asks once more
        settle();
        click(place, R.id.ll_citychild);
        pick("北京");
        waitUntil("the Beijing branches", () -> count(place, R.id.lv_branches) == 8);

        tapRow(place, R.id.lv_branches, 0);
        View first = row(place, R.id.lv_branches, 0);
        // Tapping a branch opens its ll_clicked detail with the chosen services and the date and
        // period.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_clicked).getVisibility());
        assertEquals("大保养\n", rowText(place, R.id.lv_branches, 0, R.id.tv_reservationservice));
        assertEquals(tomorrow + " 09:00-12:00", rowText(place, R.id.lv_branches, 0, R.id.tv_reservationtime));
        String branch = rowText(place, R.id.lv_branches, 0, R.id.tv_branchesname);
        first.findViewById(R.id.tv_confirmreservation).performClick();
        waitUntil("booked", () -> "预约成功".equals(toast()));
        // A confirmed booking goes on to NewReplaceCarActivity.
        started(place, NewReplaceCarActivity.class);
        List<JsonObject> orders = server.db.where("careOrders", "carId", "1");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(tomorrow, order.get("date").getAsString());
        // The newest order for car 1 stores tomorrow's date and the ticked item's id as a JSON
        // array of strings.
        assertEquals("[\"2\"]", order.get("serviceIds").toString());

        NewCareActivity records = start(NewCareActivity.class, null);
        click(records, R.id.ll_selectcar);
        pick("京A12345");
        // The car now has three records, the new one first, titled with the booked branch's name.
        waitUntil("records", () -> count(records, R.id.lv_repair) == 3);
        assertEquals(branch, rowText(records, R.id.lv_repair, 0, R.id.tv_title));
        assertEquals("大保养", rowText(records, R.id.lv_repair, 0, R.id.tv_desc1));
    }

    @Test
    public void recommendingABranchStoresTheSuggestion() {
        login(1);
        // cityId comes from the extra and is stored with the suggestion, together with the
        // logged-in user's id.
        Activity add = start(NewAddBranchesActivity.class, new Intent().putExtra("cityId", 4));
        ((EditText) add.findViewById(R.id.et_name)).setText("新开汽车服务");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900001111");
        ((EditText) add.findViewById(R.id.et_address)).setText("北京市东城区东单北大街1号");
        click(add, R.id.bt_save);
        waitUntil("saved", add::isFinishing);
        assertEquals("提交成功", toast());
        JsonObject s = server.db.table("pointSuggestions").get(server.db.table("pointSuggestions").size() - 1);
        assertEquals("新开汽车服务", s.get("name").getAsString());
        assertEquals("北京市东城区东单北大街1号", s.get("address").getAsString());
        assertEquals(4, s.get("cityId").getAsInt());
        assertEquals(1, s.get("userId").getAsInt());
    }

    // ---- the rules the jobs rest on

    static Intent booking(String date, String time) {
        // Builds the extras the time and place screens read: car 1 and one ticked item with id "2"
        // and name 大保养. The date and time may be null. The list is an ArrayList so it can go into
        // the intent as Serializable.
        Items it = new Items();
        it.setId("2");
        it.setName("大保养");
        it.setCheck(true);
        ArrayList<Items> items = new ArrayList<>(List.of(it));
        return new Intent().putExtra("carId", 1).putExtra("items", items).putExtra("date", date).putExtra("time", time);
    }

    @Test
    public void timeNeedsAPeriodAndOneNotPastToday() {
        // a zone where it is now past 20:00, so that today's 18:00-20:00 is over
        int off = 21 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Wraps the offset into GMT's -12..+14 range so the local hour is always 21, e.g. at 03:00
        // UTC off = 18, becomes -6, and 03:00 at GMT-06:00 is 21:00 the day before.
        off = off > 14 ? off - 24 : off < -12 ? off + 24 : off;
        TimeZone was = TimeZone.getDefault();
        // %+03d gives a signed two-digit hour, so -6 becomes "GMT-06:00" and 5 becomes
        // "GMT+05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
        try {
            Activity time = start(NewCareReservationTimeActivity.class, booking(null, null));
            click(time, R.id.tv_next);
            // Leaving without a period is refused first.
            assertEquals("请选择时间段", toast());
            // Row 3 is 18:00-20:00; with no day tapped the check is against today, where 21:00
            // local time is already past that period.
            tapRow(time, R.id.lv_period, 3);
            click(time, R.id.tv_next);
            assertEquals("预约时间应大于当前时间", toast());
            assertNull(shadowOf(time).getNextStartedActivity());
            ((AdapterView<?>) time.findViewById(R.id.id_horizontal)).performItemClick(null, 1, 1);
            // On day 1 the same period passes and is sent on as the "time" extra.
            click(time, R.id.tv_next);
            assertEquals("18:00-20:00", shadowOf(time).getNextStartedActivity().getStringExtra("time"));
        } finally {
            // Restores the zone so later tests do not run at the shifted hour.
            TimeZone.setDefault(was);
        }
    }

    @Test
    public void noItemTickedGoesNowhere() {
        login(1);
        Activity care = start(NewCarCareActivity.class, new Intent().putExtra("carId", 1));
        waitUntil("items", () -> count(care, R.id.lv_recommend) == 4);
        click(care, R.id.tv_next);
        // With nothing ticked, neither screen moves on: care starts nothing and the add screen
        // stays open.
        assertEquals("还未选择服务", toast());
        assertNull(shadowOf(care).getNextStartedActivity());
        Activity add = start(NewAddServiceActivity.class, new Intent().putExtra("carId", 1));
        click(add, R.id.tv_confirm);
        assertEquals("未选择养护项目", toast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void anEmptyCityPickerConfirmsSafelyAndAProvinceBringsItsCities() {
        // a car with no known city: no default province, so the city picker is empty
        JsonObject car = server.db.byId("cars", 1);
        // Without cityId and with this plate the car has no default province, so branches of every
        // city (nine) come back.
        car.remove("cityId");
        car.addProperty("license", "琼A00001");
        Activity place = start(NewCareReservationPlaceActivity.class, booking(LocalDate.now().plusDays(1).toString(), "09:00-12:00"));
        waitUntil("branches of any city", () -> count(place, R.id.lv_branches) == 9);
        assertEquals("省份", text(place, R.id.tv_city1));
        click(place, R.id.ll_citychild);
        // Confirming the empty city picker must not fail, and the placeholder stays.
        pick(null);
        assertEquals("城市", text(place, R.id.tv_city2));

        click(place, R.id.ll_citymother);
        pick("上海市");
        assertEquals("上海市", text(place, R.id.tv_city1));
        // Choosing a province also fills in its first city and reloads the branches for that city.
        assertEquals("上海", text(place, R.id.tv_city2));
        waitUntil("the branch of the province's first city", () -> count(place, R.id.lv_branches) == 1);
        click(place, R.id.ll_citychild);
        pick("上海");
        waitUntil("the one branch in Shanghai", () -> count(place, R.id.lv_branches) == 1);
    }

    @Test
    public void aRefusedBookingShowsTheServersMessage() {
        String day = LocalDate.now().plusDays(2).toString();
        // A stored order for the same car, day and period makes the server refuse the booking; its
        // message is shown as the toast and no screen is started.
        server.db.insert("careOrders", obj(day));
        Activity place = start(NewCareReservationPlaceActivity.class, booking(day, "14:00-18:00"));
        waitUntil("branches", () -> count(place, R.id.lv_branches) > 0);
        row(place, R.id.lv_branches, 0).findViewById(R.id.tv_confirmreservation).performClick();
        waitUntil("refused", () -> "该车辆在这个时段已有预约".equals(toast()));
        assertNull(shadowOf(place).getNextStartedActivity());
    }

    private static JsonObject obj(String day) {
        // Builds the clashing order row: car 1, user 1, point 1, status 1, period 14:00-18:00 and
        // no service ids.
        JsonObject o = new JsonObject();
        o.addProperty("carId", 1);
        o.addProperty("userId", 1);
        o.addProperty("pointId", 1);
        o.addProperty("date", day);
        o.addProperty("time", "14:00-18:00");
        o.add("serviceIds", new com.google.gson.JsonArray());
        o.addProperty("status", 1);
        return o;
    }

    @Test
    public void theBranchFormChecksEachFieldInTurn() {
        Activity add = start(NewAddBranchesActivity.class, new Intent().putExtra("cityId", 4));
        EditText name = add.findViewById(R.id.et_name);
        EditText phone = add.findViewById(R.id.et_phone);
        EditText address = add.findViewById(R.id.et_address);
        click(add, R.id.bt_save);
        assertEquals("店名不能为空", toast());
        name.setText("新开汽车服务");
        click(add, R.id.bt_save);
        assertEquals("联系方式不能为空", toast());
        phone.setText("12345");
        click(add, R.id.bt_save);
        // A five-digit number fails the format check, while a landline with an area code and a
        // dash passes.
        assertEquals("联系方式格式不对", toast());
        phone.setText("010-65123456");
        click(add, R.id.bt_save);
        assertEquals("位置不能为空", toast());
        address.setText("北京市东城区东单北大街1号");
        click(add, R.id.bt_save);
        // not logged in: off to login, nothing sent
        started(add, NewLoginActivity.class);
        assertEquals(0, server.db.table("pointSuggestions").size());
    }
}
