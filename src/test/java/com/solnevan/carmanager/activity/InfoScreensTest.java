/*
 * Robolectric tests for small screens: feedback, screens that close without their extras, the
 * invite link, the two agreements, the pay screen, and booking a car check by visit through the
 * time and contact screens. Each screen is started with hand-built extras, and the tests check
 * toasts via toastIs, dialogs, the clipboard and rows in server.db. visit() and fill() give the
 * contact screen's extras and valid input, which two tests share.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Feedback, sharing the invite link, the agreements, the pay screen and the car check by visit. */
public class InfoScreensTest extends AppTest {

    @Test
    public void feedbackIsStoredAndTheReplyShown() {
        login(1);
        Activity fb = start(NewFeedBackActivity.class, new Intent());
        // Empty content is refused before anything is sent.
        toastIs("内容不能为空", () -> click(fb, R.id.bt_submit));
        type(fb, R.id.ec_desc, "地图上的停车场太少");
        toastIs("提交成功，感谢您的反馈！", () -> click(fb, R.id.bt_submit));
        assertTrue(fb.isFinishing());
        // The first feedback row holds the logged-in user's id and the typed text.
        JsonObject row = server.db.table("feedbacks").get(0);
        assertEquals(1, row.get("userId").getAsInt());
        assertEquals("地图上的停车场太少", row.get("content").getAsString());
    }

    @Test
    public void screensStartedWithoutTheirExtrasCloseWithAMessage() {
        Class<?>[] screens = {NewCompleteResrvationActivity.class, NewPayActivity.class,
                NewReservationPlaceActivity.class, NewReservationTimeActivity.class, NewUpgradeActivity.class,
                NewCarMySelectActivity.class, NewCareReservationPlaceActivity.class};
        for (Class<?> screen : screens) {
            // Each screen started with an empty intent must finish itself and show a toast
            // starting with 未; the simple name labels a failing assertion.
            Activity a = start(screen.asSubclass(Activity.class), new Intent());
            assertTrue(screen.getSimpleName(), a.isFinishing());
            assertTrue(screen.getSimpleName(), toast().startsWith("未"));
        }
    }

    @Test
    public void inviteLinkIsSharedToWeChatAndCopied() {
        String url = server.base() + "/introduce?code=1";
        Activity up = start(NewUpgradeActivity.class,
                new Intent().putExtra("introduceUrl", url).putExtra("xiche", true));
        assertEquals("次免费洗车额度", text(up, R.id.tv_xiche));
        click(up, R.id.tv_wechatfri);
        click(up, R.id.tv_wechatfriquan);
        // The two share clicks leave the screen open.
        assertFalse(up.isFinishing());

        click(up, R.id.tv_link);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(url, ((TextView) dialog.findViewById(R.id.text_tv)).getText().toString());
        // Copying puts the dialog's URL on the clipboard and closes the dialog.
        toastIs("复制成功", () -> dialog.findViewById(R.id.tv_copy).performClick());
        assertFalse(dialog.isShowing());
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bothAgreementsAreShown() {
        // The type extra picks both the title and the agreement's string resource: 1 and 2 give
        // different texts.
        Activity user = start(NewProtocalActivity.class, new Intent().putExtra("type", 1));
        assertEquals("66车用户协议", text(user, R.id.title));
        assertEquals(user.getString(R.string.userprotocal), text(user, R.id.tv_protocal));
        Activity sale = start(NewProtocalActivity.class, new Intent().putExtra("type", 2));
        assertEquals("66车用户售车协议", text(sale, R.id.title));
        assertEquals(sale.getString(R.string.newprotocal), text(sale, R.id.tv_protocal));
    }

    @Test
    public void payScreenShowsTheOrderAndWeChatPayIsBeingDeveloped() {
        Activity pay = start(NewPayActivity.class,
                new Intent().putExtra("ordernum", "20240501001").putExtra("paymoney", "128.00"));
        assertEquals("订单编号：20240501001", text(pay, R.id.tv_ordernum));
        assertEquals("128.00", text(pay, R.id.tv_paymoney));
        toastIs("正在开发中", () -> click(pay, R.id.tv_wechatpay));
    }

    static Intent visit() {
        // Extras the contact screen reads: user 1, types 1, a service date and a time range.
        return new Intent().putExtra("userId", 1).putExtra("types", 1)
                .putExtra("serviceTime", "2030-05-01").putExtra("timeRange", "09:00-11:00");
    }

    static void fill(Activity c) {
        type(c, R.id.et_name, "张三");
        type(c, R.id.et_phone, "13800000001");
        type(c, R.id.et_location, "东长安街1号");
    }

    @Test
    public void carCheckByVisitGoesThroughTimeAndContactToTheSuccessScreen() {
        login(1);
        Activity mode = start(NewReservationActivity.class, new Intent().putExtra("userId", 1));
        click(mode, R.id.tv_go);
        Activity time = next(mode);
        ((AdapterView<?>) time.findViewById(R.id.id_horizontal)).performItemClick(null, 1, 1);
        click(time, R.id.tv_next);
        Activity contact = next(time);
        assertEquals(NewContactActivity.class, contact.getClass());
        fill(contact);
        toastIs("预约成功", () -> click(contact, R.id.tv_submit));
        JsonObject row = server.db.table("checkCars").get(0);
        assertEquals(1, row.get("userId").getAsInt());
        // The stored check row has type 2.
        assertEquals(2, row.get("type").getAsInt());
        Activity success = next(contact);
        assertFalse(success.isFinishing());
        assertEquals(LocalDate.now().plusDays(1) + " 09:00-12:00", text(success, R.id.tv_reservationtime));
        // The address is followed by the name and phone in parentheses.
        assertEquals("东长安街1号(张三13800000001)", text(success, R.id.tv_reservationaddress));
        click(success, R.id.tv_exit);
        // Exit starts a screen that carries user 1 on.
        assertEquals(1, shadowOf(success).getNextStartedActivity().getIntExtra("userId", 0));
    }

    @Test
    public void contactChecksInputAndShowsARefusedSecondBooking() {
        login(1);
        Activity c = start(NewContactActivity.class, visit());
        // Checks run in order: name, phone present, phone format (seven digits fail), then
        // address.
        toastIs("联系人名字不能为空", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_name, "张三");
        toastIs("联系人手机不能为空", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_phone, "1380000");
        toastIs("联系人手机格式不正确", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_phone, "13800000001");
        toastIs("联系人地址不能为空", () -> click(c, R.id.tv_submit));
        fill(c);
        toastIs("预约成功", () -> click(c, R.id.tv_submit));
        // Submitting the same slot again is refused by the server, and only one row is kept.
        toastIs("您已预约过该时段，请选择其他时间", () -> click(c, R.id.tv_submit));
        assertEquals(1, server.db.table("checkCars").size());
        answerWithAPage();
        // After answerWithAPage() the submit shows the load_data_failed string rather than a
        // server message.
        toastIs(c.getString(R.string.load_data_failed), () -> click(c, R.id.tv_submit));
    }
}
