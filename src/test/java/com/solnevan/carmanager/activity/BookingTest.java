/*
 * Drives the replacement-car home, the point list and booking form, repair booking by time and
 * place, the free car wash and the fuel-card reservation through their screens. Each test checks
 * toasts, the intents of started screens and the rows in the AppTest server's db. Several tests
 * change db rows directly, then click a reload target, so each label checked follows from a known
 * row state. Tests that open location-based point lists first set the baidu.location system
 * property. The helpers at the end insert repair orders, open the booking form for a carless user,
 * and pick dates through the real dialog.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.Items;
import com.solnevan.carmanager.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

/** Replacement car, repair bookings, reservations and the free car wash. */
public class BookingTest extends AppTest {
    /**
     * Latitude, longitude and an address joined by commas, set as the baidu.location system
     * property before a point list opens.
     */
    private static final String SHANGHAI = "31.230416,121.473701,上海市黄浦区人民大道";

    // ---- the replacement-car home

    @Test
    public void replaceCarHomeAsksLoginThenShowsFreeDaysBookAndShare() {
        ActivityController<NewReplaceCarActivity> c = Robolectric.buildActivity(NewReplaceCarActivity.class, new Intent()).setup();
        NewReplaceCarActivity home = c.get();
        // Before login, the home shows the login prompt and hides ll_sell, and both the upgrade
        // entry and the prompt open login.
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_needlogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_sell).getVisibility());
        click(home, R.id.ll_upgrade);
        started(home, NewLoginActivity.class);
        click(home, R.id.tv_needlogin);
        started(home, NewLoginActivity.class);

        login(1);
        // Pausing and resuming makes the home read again the user that login(1) set.
        c.pause().resume();
        animate();
        assertEquals(View.GONE, home.findViewById(R.id.tv_needlogin).getVisibility());
        assertEquals("预约代步车", text(home, R.id.tv_goreservation));
        assertEquals("5", text(home, R.id.tv_freedays));
        assertEquals("张三", text(home, R.id.tv_username));

        click(home, R.id.ll_goreservation);
        Intent map = started(home, NewMapMainActivity.class);
        // Booking from the home opens the map with cur 1 and serviceselect 4.
        assertEquals(1, map.getIntExtra("cur", 0));
        assertEquals(4, map.getIntExtra("serviceselect", 0));

        click(home, R.id.ll_upgrade);
        String url = started(home, NewUpgradeActivity.class).getStringExtra("introduceUrl");
        // The share URL is the server's base followed by introduce.html with the user's id as
        // userId.
        assertEquals(server.base() + "/introduce.html?userId=1", url);
    }

    @Test
    public void replaceCarHomeShowsEachOrderStatusAndCancels() {
        // User 3 holds an open repair order three days ahead, so the home offers cancelling
        // instead of booking.
        login(3);
        NewReplaceCarActivity home = start(NewReplaceCarActivity.class, new Intent());
        animate();
        assertEquals("2", text(home, R.id.tv_freedays));
        String day = LocalDate.now().plusDays(3).toString();
        assertEquals("取消预约", text(home, R.id.tv_goreservation));
        assertEquals("您已预约\n于" + day + "\n送修您的爱车", text(home, R.id.tv_title));
        assertEquals("安途汽车服务旗舰店\n地址：北京市东城区东长安街18号", text(home, R.id.tv_content));

        click(home, R.id.ll_goreservation);
        assertEquals("取消预约成功", toast());
        // Cancelling sets order 2's status to 0 in the db and turns the home back to booking.
        assertEquals(0, server.db.byId("repairOrders", 2).get("status").getAsInt());
        assertEquals("预约代步车", text(home, R.id.tv_goreservation));
        assertEquals("免费预约\n可取消", text(home, R.id.tv_content));

        // The order inserted here is dated yesterday with status 4. Clicking ll_sell reloads the
        // home, which shows the in-repair label and disables the booking button.
        JsonObject order = order(3, LocalDate.now().minusDays(1));
        click(home, R.id.ll_sell);
        assertEquals("维修中", text(home, R.id.tv_goreservation));
        assertFalse(home.findViewById(R.id.ll_goreservation).isClickable());
        assertTrue(text(home, R.id.tv_title).startsWith("您于" + LocalDate.now().minusDays(1)));

        // The same status dated today gives the waiting label instead, so the label depends on the
        // order's date compared with today.
        order.addProperty("date", LocalDate.now().toString());
        click(home, R.id.ll_sell);
        assertEquals("待送修", text(home, R.id.tv_goreservation));
        assertFalse(home.findViewById(R.id.ll_goreservation).isClickable());

        // With status 0 and freeDays changed to 4, a reload enables booking and shows 4 days.
        order.addProperty("status", 0);
        server.db.where("benefits", "userId", "3").get(0).addProperty("freeDays", 4);
        click(home, R.id.ll_sell);
        animate();
        assertEquals("预约代步车", text(home, R.id.tv_goreservation));
        assertTrue(home.findViewById(R.id.ll_goreservation).isClickable());
        assertEquals("4", text(home, R.id.tv_freedays));
        answerWithAPage();
        toastIs(home.getString(R.string.load_data_failed), () -> click(home, R.id.ll_sell));
    }

    @Test
    public void replaceCarDrawerOpensScreensChecksUpdateAndLogsOut() {
        login(1);
        NewReplaceCarActivity home = start(NewReplaceCarActivity.class, new Intent());
        click(home, R.id.ll_freewash);
        started(home, NewDuringFixActvity.class);
        click(home, R.id.ll_carcare);
        started(home, NewCareActivity.class);
        click(home, R.id.ll_duringfix);
        started(home, NewMainActivity.class);
        click(home, R.id.ll_feedback);
        started(home, NewFeedBackActivity.class);
        click(home, R.id.ll_changephone);
        started(home, NewChangePhoneActivity.class);
        click(home, R.id.ll_checkupdate);
        assertEquals("当前版本是最新版本！", toast());

        // Logging out clears the in-memory user, saves an empty "user" preference, opens login and
        // finishes the home.
        click(home, R.id.ll_exit);
        started(home, NewLoginActivity.class);
        assertNull(Config.userBean);
        assertEquals("", loginShared().getString("user", null));
        assertTrue(home.isFinishing());
    }

    // ---- pick a replacement-car point, then the booking form

    @Test
    public void bookReplacementCarFromPointListThenSeeItHome() {
        System.setProperty("baidu.location", SHANGHAI);
        login(1);
        // Point 18 gets a priceDes of name,price pairs joined by semicolons, one with an empty
        // price. Its popup later lists exactly these two entries.
        server.db.byId("points", 18).addProperty("priceDes", "洗车,;补胎,30");
        NewReplaceReservationPlaceActivity place = start(NewReplaceReservationPlaceActivity.class, new Intent());
        // Three points are listed near the set location. Booking before a point is picked only
        // shows a toast.
        waitUntil("the points", () -> count(place, R.id.lv_branches) == 3);
        click(place, R.id.tv_goreservation);
        assertEquals("请先选择网点", toast());

        tapRow(place, R.id.lv_branches, 0);
        // The point in row 0 has no price list, so the price button only shows a toast.
        click(place, R.id.tv_itemprice);
        assertEquals("当前选择的网点无价目表", toast());
        tapRow(place, R.id.lv_branches, 2);
        click(place, R.id.tv_itemprice);
        PopupWindow noPrice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(2, ((ListView) noPrice.getContentView().findViewById(R.id.lv_itemprice)).getAdapter().getCount());
        noPrice.dismiss();
        tapRow(place, R.id.lv_branches, 1);
        assertEquals("安途汽车服务(南京东路店)", rowText(place, R.id.lv_branches, 1, R.id.tv_branchesname));
        click(place, R.id.tv_itemprice);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("安途汽车服务(南京东路店)", ((TextView) pop.getContentView().findViewById(R.id.tv_name)).getText().toString());
        // Row 1's popup names its point and lists its own three prices. The new order's pointId 17
        // shows this row is point 17.
        assertEquals(3, ((ListView) pop.getContentView().findViewById(R.id.lv_itemprice)).getAdapter().getCount());
        pop.dismiss();

        click(place, R.id.tv_goreservation);
        Activity form = next(place);
        assertTrue(form instanceof NewCompleteResrvationActivity);
        click(form, R.id.ll_selectcar);
        // After pick(null) the car number field holds user 1's plate, and the order later records
        // carId 1.
        pick(null);
        assertEquals("京A12345", text(form, R.id.et_carno));
        pickDate(form, LocalDate.now().plusDays(2));
        type(form, R.id.et_idcode, "110101198801011234");
        click(form, R.id.tv_submit);
        assertEquals("预约维修代步车成功", toast());
        started(form, NewReplaceCarActivity.class);
        JsonObject order = server.db.byId("repairOrders", 3);
        assertEquals(17, order.get("pointId").getAsInt());
        assertEquals(1, order.get("carId").getAsInt());
        // The order stores the picked date as an ISO string, two days ahead.
        assertEquals(LocalDate.now().plusDays(2).toString(), order.get("date").getAsString());

        NewReplaceCarActivity home = start(NewReplaceCarActivity.class, new Intent());
        assertTrue(text(home, R.id.tv_content).startsWith("安途汽车服务(南京东路店)"));
    }

    @Test
    public void pointListClosedBeforeItsFixAsksForNoPoints() {
        System.setProperty("baidu.location", SHANGHAI);
        ActivityController<NewReplaceReservationPlaceActivity> c =
                Robolectric.buildActivity(NewReplaceReservationPlaceActivity.class, new Intent()).create().start().resume();
        c.pause().stop().destroy();
        settle();
        assertEquals(0, count(c.get(), R.id.lv_branches));
    }

    @Test
    public void pointListSendsUserWithOpenOrderHome() {
        System.setProperty("baidu.location", SHANGHAI);
        login(3);
        NewReplaceReservationPlaceActivity place = start(NewReplaceReservationPlaceActivity.class, new Intent());
        waitUntil("the points", () -> count(place, R.id.lv_branches) == 3);
        tapRow(place, R.id.lv_branches, 0);
        click(place, R.id.tv_goreservation);
        // User 3 already has an open order. Booking from the point list refuses, opens the home
        // and finishes the list.
        assertEquals("您已预约过了代步车订单，请至首页查看", toast());
        started(place, NewReplaceCarActivity.class);
        assertTrue(place.isFinishing());
    }

    @Test
    public void bookingFormChecksEachFieldThenTheServerDateAndOpenOrder() {
        // The form's user 2 has no cars, so the picker leaves the plate empty and submit refuses.
        NewCompleteResrvationActivity form = form();
        click(form, R.id.ll_selectcar);
        pick(null);
        assertEquals("", text(form, R.id.et_carno));
        submitExpect(form, "车牌号尚未选择或填写!");
        type(form, R.id.et_carno, "京A1");
        submitExpect(form, "车牌号格式不正确!");
        type(form, R.id.et_carno, "京N54321");
        submitExpect(form, "时间尚未选择!");
        pickDate(form, LocalDate.now().minusDays(1));
        submitExpect(form, "预约时间应大于当前时间!");
        // The checks run in a fixed order. A date forty days ahead passes the past-date check but
        // is refused as beyond thirty days only after name, phone and ID all pass.
        pickDate(form, LocalDate.now().plusDays(40));
        type(form, R.id.et_name, "");
        submitExpect(form, "姓名尚未填写!");
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_phone, "1380000");
        submitExpect(form, "手机号格式不正确!");
        type(form, R.id.et_phone, "13800000002");
        submitExpect(form, "身份证号尚未填写!");
        type(form, R.id.et_idcode, "11010119880101");
        submitExpect(form, "身份证号格式不正确!");
        type(form, R.id.et_idcode, "110101198801011234");
        submitExpect(form, "只能预约30天以内的日期");

        // A date one day ahead passes every local check, so the next submit reaches the server.
        pickDate(form, LocalDate.now().plusDays(1));
        // the date is checked, then the booking is answered with a web page instead of JSON
        toastIs(form.getString(R.string.load_data_failed), () -> {
            form.findViewById(R.id.tv_submit).performClick();
            answerWithAPage();
        });
        // serverBack restores normal answers, so the same form now books.
        serverBack();
        submitExpect(form, "预约维修代步车成功");
        JsonObject order = server.db.where("repairOrders", "userId", "2").get(0);
        assertEquals("京N54321", order.get("carNumber").getAsString());
        // A typed plate that matches none of the user's cars is stored with carId 0.
        assertEquals(0, order.get("carId").getAsInt());
        // A second submit finds the order from the first and refuses, so user 2 still has one
        // order.
        submitExpect(form, "您已预约过了代步车订单，请至首页查看");
        assertEquals(1, server.db.where("repairOrders", "userId", "2").size());
    }

    @Test
    public void bookingFormDatePickerOffersTheDay() {
        NewCompleteResrvationActivity form = form();
        click(form, R.id.ll_selecttime);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day field's id belongs to the platform, not the app, so it is looked up through the
        // system resources.
        int day = android.content.res.Resources.getSystem().getIdentifier("day", "id", "android");
        assertEquals(View.VISIBLE, d.getDatePicker().findViewById(day).getVisibility());
    }

    // ---- repair with replacement car and towing by time and place

    @Test
    public void repairByTimeAndPlaceBooksWithCarAndTowing() {
        login(1);
        NewCarMySelectActivity cars = start(NewCarMySelectActivity.class, new Intent().putExtra("flag", 0));
        click(cars, R.id.tv_next);
        assertEquals("请选择或添加车辆", toast());
        tapRow(cars, R.id.lv_cars, 0);
        // Tapping tv_trailer asks for towing, which the order stores as needPullCar 1.
        click(cars, R.id.tv_trailer);
        click(cars, R.id.tv_next);
        Activity time = next(cars);
        assertTrue(time instanceof NewReservationTimeActivity);

        AdapterView<?> days = time.findViewById(R.id.id_horizontal);
        // Position 1 in the day strip is tomorrow. The place screen receives that date as
        // serviceTime, and the order stores it.
        days.performItemClick(null, 1, 1);
        click(time, R.id.tv_next);
        Activity place = next(time);
        assertTrue(place instanceof NewReservationPlaceActivity);
        String day = LocalDate.now().plusDays(1).toString();
        assertEquals(day, place.getIntent().getStringExtra("serviceTime"));

        // Config.carid is 0 here, so no city is preset: empty city picker, then province and city.
        String noCity = text(place, R.id.tv_city2);
        // With no province chosen, the city picker leaves the city label unchanged.
        click(place, R.id.ll_citychild);
        pick(null);
        assertEquals(noCity, text(place, R.id.tv_city2));
        click(place, R.id.ll_citymother);
        pick(null);
        assertEquals("北京市", text(place, R.id.tv_city1));
        // Picking a province already loads the points of its first city, seven here, before any
        // city is picked.
        waitUntil("the points of the province's first city", () -> count(place, R.id.lv_branches) == 7);
        click(place, R.id.ll_citychild);
        pick(null);
        assertEquals("北京", text(place, R.id.tv_city2));
        waitUntil("the points", () -> count(place, R.id.lv_branches) == 7);
        tapRow(place, R.id.lv_branches, 0);
        View first = row(place, R.id.lv_branches, 0);
        // The confirm button in row 0 first meets a page answer and shows the failure. After
        // serverBack the same button books.
        answerWithAPage();
        toastIs(place.getString(R.string.load_data_failed), () -> first.findViewById(R.id.tv_confirmreservation).performClick());
        serverBack();
        first.findViewById(R.id.tv_confirmreservation).performClick();
        settle();
        assertEquals("预约维修代步车成功", toast());
        started(place, NewReplaceCarActivity.class);
        JsonObject order = server.db.byId("repairOrders", 3);
        assertEquals(1, order.get("carId").getAsInt());
        assertEquals(1, order.get("needReplaceCar").getAsInt());
        assertEquals(1, order.get("needPullCar").getAsInt());
        assertEquals(day, order.get("date").getAsString());
        // The order stores the 09:00-12:00 slot and point 7 from row 0.
        assertEquals("09:00-12:00", order.get("time").getAsString());
        assertEquals(7, order.get("pointId").getAsInt());
    }

    // ---- the free car wash

    @Test
    public void freeWashAddsCarBooksTheWashAndUsesItUp() {
        login(1);
        NewDuringFixActvity wash = start(NewDuringFixActvity.class, new Intent());
        animate();
        // User 1 starts with 2 free washes, and booking lowers this to 1.
        assertEquals("2", text(wash, R.id.tv_freedays));
        click(wash, R.id.tv_upgrade);
        Intent share = started(wash, NewUpgradeActivity.class);
        assertEquals(server.base() + "/introduce.html?userId=1", share.getStringExtra("introduceUrl"));
        // The share intent from the wash screen also carries xiche set to true.
        assertTrue(share.getBooleanExtra("xiche", false));

        click(wash, R.id.tv_goreservation);
        Activity cars = next(wash);
        // Opened from the wash, the car list hides tv_replace and holds one row more than user 1's
        // three cars. Row 3 is that extra row, used to type a new plate.
        assertEquals(View.GONE, cars.findViewById(R.id.tv_replace).getVisibility());
        assertEquals(3, count(cars, R.id.lv_cars) - 1);
        tapRow(cars, R.id.lv_cars, 3);
        type(cars, R.id.et_carno, "京A88888");
        click(cars, R.id.tv_addcar);
        // Once the list grows to five, row 3 is tapped again. The car passed on as carId belongs
        // to user 1.
        waitUntil("the new car", () -> count(cars, R.id.lv_cars) == 5);
        tapRow(cars, R.id.lv_cars, 3);
        click(cars, R.id.tv_next);
        Activity time = next(cars);
        assertTrue(time instanceof NewCareReservationTimeActivity);
        int carId = time.getIntent().getIntExtra("carId", 0);
        assertEquals(1, server.db.byId("cars", carId).get("userId").getAsInt());
        @SuppressWarnings("unchecked")
        List<Items> items = (List<Items>) time.getIntent().getSerializableExtra("items");
        assertEquals("0-35-80", items.get(0).getId());

        AdapterView<?> days = time.findViewById(R.id.id_horizontal);
        days.performItemClick(null, 1, 1);
        tapRow(time, R.id.lv_period, 0);
        click(time, R.id.tv_next);
        Activity place = next(time);
        waitUntil("the points", () -> count(place, R.id.lv_branches) > 0);
        tapRow(place, R.id.lv_branches, 0);
        row(place, R.id.lv_branches, 0).findViewById(R.id.tv_confirmreservation).performClick();
        settle();
        assertEquals("预约成功", toast());
        // careOrders is filtered by carId written as a string.
        JsonObject order = server.db.where("careOrders", "carId", "" + carId).get(0);
        assertTrue(order.get("freeWash").getAsBoolean());
        assertEquals(1, server.db.where("benefits", "userId", "1").get(0).get("freeWashes").getAsInt());

        // Next on the car list, which is still open, is refused while the free wash is booked.
        click(cars, R.id.tv_next);
        assertEquals("您已预约了免费洗车，请先完成本次洗车", toast());

        TextView book = wash.findViewById(R.id.tv_goreservation);
        click(wash, R.id.iv_refresh);
        // A refresh shows the in-use label with tomorrow's date and slot, and the button is
        // disabled.
        waitUntil("the wash in use", () -> book.getText().toString().startsWith("使用中"));
        assertEquals("使用中\n" + LocalDate.now().plusDays(1) + " 09:00-12:00", book.getText().toString());
        assertFalse(book.isClickable());
        // Status 2 on the order in the db makes the next refresh restore the booking label and
        // enable it.
        order.addProperty("status", 2);
        click(wash, R.id.iv_refresh);
        waitUntil("the wash done", () -> "预约洗车".equals(book.getText().toString()));
        assertTrue(book.isClickable());
    }

    @Test
    public void noFreeWashLeft() {
        login(2);
        NewDuringFixActvity wash = start(NewDuringFixActvity.class, new Intent());
        animate();
        // User 2 has no free washes left, so booking only shows a toast and starts no screen.
        assertEquals("0", text(wash, R.id.tv_freedays));
        click(wash, R.id.tv_goreservation);
        assertEquals("您的免费洗车额度为0！", toast());
        assertNull(shadowOf(wash).getNextStartedActivity());
        // a cancelled permission request: empty results
        wash.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("未能获取到读写文件夹权限！", toast());
    }

    // ---- fuel-card reservation and complaints

    @Test
    public void fuelCardReservationAndComplaint() {
        NewReservationCardActivity card = start(NewReservationCardActivity.class, new Intent());
        click(card, R.id.tv_yuding);
        // Without a user, booking a card opens login with needReturn set, so login returns to this
        // screen.
        assertTrue(started(card, NewLoginActivity.class).getBooleanExtra("needReturn", false));

        login(2);
        click(card, R.id.tv_tucao);
        started(card, NewFeedBackActivity.class);
        click(card, R.id.tv_yuding);
        assertEquals("已经接到您的预订。届时将通过系统推送的方式通知您购买。", toast());
        assertTrue(card.isFinishing());
        // One reservation row exists for user 2 after booking, and the screen closes.
        assertEquals(1, server.db.where("fuelCardReservations", "userId", "2").size());

        NewReservationCardActivity again = start(NewReservationCardActivity.class, new Intent());
        click(again, R.id.tv_yuding);
        // A new screen finds the earlier reservation and refuses a second one.
        assertEquals("您已预订过加油卡，届时将通过系统推送的方式通知您购买", toast());
        answerWithAPage();
        toastIs(again.getString(R.string.load_data_failed), () -> click(again, R.id.tv_yuding));
    }

    // ---- the reservation mode screen (its visit check: InfoScreensTest)

    @Test
    public void reservationModeScreen() {
        login(2);
        NewReservationActivity mode = start(NewReservationActivity.class, new Intent().putExtra("userId", 2));
        click(mode, R.id.tv_wait);
        // tv_wait passes the same userId on to the self-upload screen.
        assertEquals(2, started(mode, NewSelfUploadActivity.class).getIntExtra("userId", 0));
        click(mode, R.id.tv_exit);
        started(mode, NewLoginActivity.class);
        // Exiting opens login and leaves an empty "user" preference.
        assertEquals("", loginShared().getString("user", null));
    }

    // ---- helpers

    /** Lets the entry animations and the counter run. */
    private static void animate() {
        idle(5);
        settle();
    }

    /**
     * Inserts a repair order at point 5 with status 4 and needReplaceCar 1, and returns the
     * inserted object. Tests edit that object, and the next reload shows the change.
     */
    private JsonObject order(int userId, LocalDate day) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("carId", 0);
        o.addProperty("pointId", 5);
        o.addProperty("date", day.toString());
        o.addProperty("time", "");
        o.addProperty("needReplaceCar", 1);
        o.addProperty("status", 4);
        o.addProperty("orderNumber", "R-test");
        return server.db.insert("repairOrders", o);
    }

    /** The booking form of point 5 for the user without cars. */
    private NewCompleteResrvationActivity form() {
        // User 2 has no cars, so the car picker on this form fills no plate.
        login(2);
        return start(NewCompleteResrvationActivity.class,
                new Intent().putExtra("pointId", 5).putExtra("pointName", "安途汽车服务(台基厂店)"));
    }

    private static void pickDate(Activity form, LocalDate day) {
        click(form, R.id.ll_selecttime);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from zero, so LocalDate's month is reduced by one; March (3)
        // becomes 2.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The date is applied through the positive button, as a user would, and settle lets the
        // form react before the next check.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void submitExpect(Activity form, String message) {
        click(form, R.id.tv_submit);
        // The latest toast must match the message exactly, so a toast left over from an earlier
        // check would fail it.
        assertEquals(message, toast());
    }
}
