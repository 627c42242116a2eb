/*
 * Drives the login, third-party sign-in, registration and phone-change screens under Robolectric
 * against the server inherited from AppTest, and checks both the screens and the rows in that
 * server's db. askCode is the shared step. It clears earlier codes for a phone, taps a code button
 * and waits until a new code row exists and the button is no longer clickable, so tests read the
 * issued code from the db. Several tests clear Config.userBean and the saved "user" preference
 * between a first login and a second start. This shows whether a later start logs in from saved
 * state, through a binding, or not at all.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Login, third-party sign-in, registration and phone change through the real screens. */
public class AccountTest extends AppTest {

    /** The last code the stand-in issued for the phone. */
    String code(String phone) {
        // Filters the "codes" table by phone and returns the first row's code, or null when no row
        // exists yet; askCode's wait treats null as not yet issued.
        List<JsonObject> rows = server.db.where("codes", "phone", phone);
        return rows.isEmpty() ? null : rows.get(0).get("code").getAsString();
    }

    /** Taps the code button and waits for the stand-in's code. */
    String askCode(Activity a, int button, String phone) {
        // Earlier rows for the phone are removed first. Otherwise a code from a previous request
        // would satisfy the wait at once and a stale code could be returned.
        server.db.table("codes").removeAll(server.db.where("codes", "phone", phone));
        click(a, button);
        // Both conditions are needed: the code row shows the server handled the request, and the
        // unclickable button shows the screen has started its countdown.
        waitUntil("code for " + phone, () -> code(phone) != null && !a.findViewById(button).isClickable());
        return code(phone);
    }

    @Test
    public void phoneLoginCountsDownSavesUserAndNextStartLogsInAutomatically() {
        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        type(login, R.id.ed_phone, "13800000001");
        String code = askCode(login, R.id.bt_code, "13800000001");
        // After one simulated second the label reads 59S, so the countdown starts at 60 and drops
        // by one each second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59S", text(login, R.id.bt_code));
        // Sixty more seconds run the countdown past zero. After that the button shows its original
        // label and is clickable again.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("获取验证", text(login, R.id.bt_code));
        assertTrue(login.findViewById(R.id.bt_code).isClickable());

        // The code issued before the countdown still logs in after more than sixty simulated
        // seconds.
        type(login, R.id.ed_code, code);
        click(login, R.id.btn_login);
        started(login, NewMapMainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(1, Config.userBean.getId());
        assertTrue(loginShared().getString("user", "").contains("13800000001"));

        // Only the in-memory user is cleared and the saved preference is kept. The second start
        // therefore logs in from the preference alone, finishing at once and opening the map.
        Config.userBean = null;
        NewLoginActivity again = start(NewLoginActivity.class, new Intent());
        assertTrue(again.isFinishing());
        started(again, NewMapMainActivity.class);
        assertEquals("张三", Config.userBean.getName());
    }

    @Test
    public void loginWithNeedReturnGoesBackToTheCaller() {
        // With needReturn, login finishes back to the caller without opening another screen, and
        // the empty preference shows the user is not saved.
        Intent it = new Intent().putExtra("needReturn", true);
        NewLoginActivity login = start(NewLoginActivity.class, it);
        type(login, R.id.ed_phone, "13800000002");
        type(login, R.id.ed_code, askCode(login, R.id.bt_code, "13800000002"));
        click(login, R.id.btn_login);
        waitUntil("login closes", login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(2, Config.userBean.getId());
        assertEquals("", loginShared().getString("user", ""));

        // Config.userBean is cleared right after login(1), so user 1 on the next start can only
        // come from what login(1) left behind.
        login(1);
        Config.userBean = null;
        NewLoginActivity saved = start(NewLoginActivity.class, it);
        assertTrue(saved.isFinishing());
        assertNull(shadowOf(saved).getNextStartedActivity());
        assertEquals(1, Config.userBean.getId());
    }

    /** Signs in with the button's service; WeChat answers through the app's WXEntryActivity. */
    static void signIn(NewLoginActivity login, int button) {
        click(login, button);
        // Only the WeChat button goes through a separate entry activity, which must already be
        // finishing when fetched. The other buttons answer within the login screen.
        if (button == R.id.iv_wechat) {
            Activity entry = next(login);
            assertTrue(entry.isFinishing());
        }
    }

    /** A first sign-in binds a phone on NewCompleteActivity; the next one logs straight in. */
    void bindThenSignInAgain(int button, String types, String token, String phone) {
        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        signIn(login, button);
        // On a first sign-in the server knows no binding for the token, so the completion screen
        // opens instead of the map.
        Activity complete = next(login);
        assertEquals(NewCompleteActivity.class, complete.getClass());
        assertFalse(complete.isFinishing());
        type(complete, R.id.et_phone, phone);
        type(complete, R.id.et_name, "赵六");
        type(complete, R.id.et_code, askCode(complete, R.id.bt_code, phone));
        click(complete, R.id.tv_submit);
        started(complete, NewMapMainActivity.class);
        assertTrue(complete.isFinishing());
        int id = Config.userBean.getId();
        assertTrue(id != 0);
        assertEquals(phone, Config.userBean.getPassport());
        assertTrue(loginShared().getString("user", "").contains(phone));
        // The binding row links the sign-in token to the user id under the type code given by the
        // caller: 3 for QQ, 1 for WeChat and 2 for Weibo.
        JsonObject binding = server.db.where("bindings", "token", token).get(0);
        assertEquals(types, binding.get("types").getAsString());
        assertEquals(id, binding.get("userId").getAsInt());

        // Clearing both the saved and the in-memory user forces the second sign-in to find the
        // account through the binding alone.
        loginShared().edit().putString("user", "").commit();
        Config.userBean = null;
        NewLoginActivity again = start(NewLoginActivity.class, new Intent());
        signIn(again, button);
        started(again, NewMapMainActivity.class);
        assertEquals(id, Config.userBean.getId());
    }

    @Test
    public void qqSignInBindsANewPhoneThenLogsStraightIn() {
        bindThenSignInAgain(R.id.iv_qq, "3", "qq-standin-openid", "13900000003");
        // Binding a phone with no account creates a user whose name is the one typed on the
        // completion screen.
        assertEquals("赵六", server.db.byId("users", Config.userBean.getId()).get("name").getAsString());
    }

    @Test
    public void weChatSignInBindsTheAccountOfAKnownPhoneThenLogsStraightIn() {
        // 13800000002 already belongs to user 2, so binding attaches the WeChat token to that
        // account instead of creating one.
        bindThenSignInAgain(R.id.iv_wechat, "1", "wx-standin-code", "13800000002");
        assertEquals(2, Config.userBean.getId());
    }

    @Test
    public void weiboSignInBindsAPhoneThenLogsStraightIn() {
        bindThenSignInAgain(R.id.iv_sina, "2", "wb-standin-access-token", "13900000002");
    }

    @Test
    public void registerFromLoginThenReplaceCarScreen() {
        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        click(login, R.id.btn_register);
        Activity reg = next(login);
        assertEquals(NewRegisterActivity.class, reg.getClass());
        type(reg, R.id.et_name, "孙七");
        type(reg, R.id.et_phone, "13900000009");
        String code = askCode(reg, R.id.bt_code, "13900000009");
        // Asking a code on the register screen also leads the server to store an introduceCodes
        // row for the phone, and the test waits for that row before submitting.
        waitUntil("introduce code", () -> !server.db.where("introduceCodes", "phone", "13900000009").isEmpty());
        type(reg, R.id.et_code, code);
        click(reg, R.id.tv_submit);
        // A successful registration opens the replacement-car screen, not the map.
        started(reg, NewReplaceCarActivity.class);
        assertTrue(reg.isFinishing());
        JsonObject user = server.db.byId("users", Config.userBean.getId());
        assertEquals("孙七", user.get("name").getAsString());
        assertEquals("13900000009", user.get("phone").getAsString());
    }

    @Test
    public void changePhoneThenLoginWithTheNewPhone() {
        login(1);
        Activity change = start(NewChangePhoneActivity.class, new Intent());
        type(change, R.id.et_old, "13800000001");
        // Each phone needs its own code from its own button, and a number must be typed before its
        // button is tapped.
        type(change, R.id.et_oldcode, askCode(change, R.id.tv_oldcode, "13800000001"));
        type(change, R.id.et_new, "13900000001");
        type(change, R.id.et_newcode, askCode(change, R.id.tv_newcode, "13900000001"));
        click(change, R.id.tv_submit);
        waitUntil("change phone closes", change::isFinishing);
        assertEquals("13900000001", server.db.byId("users", 1).get("phone").getAsString());

        // Clearing the saved state makes the next login go through the phone and code. The new
        // number then resolves to the same user id 1.
        loginShared().edit().putString("user", "").commit();
        Config.userBean = null;
        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        type(login, R.id.ed_phone, "13900000001");
        type(login, R.id.ed_code, askCode(login, R.id.bt_code, "13900000001"));
        click(login, R.id.btn_login);
        started(login, NewMapMainActivity.class);
        assertEquals(1, Config.userBean.getId());
    }

    /** Asks a code on the screen, closes it and lets the clock run on: its countdown stands still. */
    void codeThenClose(ActivityController<? extends Activity> c, int button, String phone) {
        // The label is read before the request so it can be compared after the screen is destroyed
        // and two seconds have run. A countdown that kept ticking would have changed it.
        String label = text(c.get(), button);
        askCode(c.get(), button, phone);
        c.pause().stop().destroy();
        idle(2);
        assertEquals(label, text(c.get(), button));
    }

    @Test
    public void codeCountdownsStopWhenTheirScreenCloses() {
        // buildActivity(...).setup() keeps the controller so codeThenClose can drive pause, stop
        // and destroy; start() only hands back the activity.
        ActivityController<NewLoginActivity> login = Robolectric.buildActivity(NewLoginActivity.class, new Intent()).setup();
        type(login.get(), R.id.ed_phone, "13800000001");
        codeThenClose(login, R.id.bt_code, "13800000001");

        ActivityController<NewRegisterActivity> reg = Robolectric.buildActivity(NewRegisterActivity.class, new Intent()).setup();
        type(reg.get(), R.id.et_name, "孙七");
        type(reg.get(), R.id.et_phone, "13900000009");
        codeThenClose(reg, R.id.bt_code, "13900000009");

        ActivityController<NewCompleteActivity> complete = Robolectric.buildActivity(NewCompleteActivity.class,
                new Intent().putExtra("types", 3).putExtra("token", "qq-standin-openid")).setup();
        type(complete.get(), R.id.et_phone, "13900000004");
        codeThenClose(complete, R.id.bt_code, "13900000004");

        login(1);
        ActivityController<NewChangePhoneActivity> change = Robolectric.buildActivity(NewChangePhoneActivity.class, new Intent()).setup();
        type(change.get(), R.id.et_old, "13800000001");
        type(change.get(), R.id.et_new, "13900000001");
        // On the change screen the old-phone countdown is started and left running. The final
        // check shows it too stops when the screen is destroyed.
        String oldLabel = text(change.get(), R.id.tv_oldcode);
        askCode(change.get(), R.id.tv_oldcode, "13800000001");
        codeThenClose(change, R.id.tv_newcode, "13900000001");
        assertEquals(oldLabel, text(change.get(), R.id.tv_oldcode));
    }

    @Test
    public void loginChecksInputAndShowsTheStandInsRefusals() {
        NewLoginActivity login = start(NewLoginActivity.class, new Intent());
        // Input checks come before any request. With no phone, both buttons only show a toast, and
        // a malformed number is refused the same way by each button.
        toastIs("手机号不能为空!", () -> click(login, R.id.bt_code));
        toastIs("手机号不能为空!", () -> click(login, R.id.btn_login));
        type(login, R.id.ed_phone, "12345");
        toastIs("手机号格式不正确!", () -> click(login, R.id.bt_code));
        toastIs("手机号格式不正确!", () -> click(login, R.id.btn_login));
        type(login, R.id.ed_phone, "13900000000");
        // An unregistered phone is refused when a code is asked. No countdown starts, so the
        // button stays clickable.
        toastIs("该手机号尚未注册，请先注册", () -> click(login, R.id.bt_code));
        assertTrue(login.findViewById(R.id.bt_code).isClickable());

        type(login, R.id.ed_phone, "13800000001");
        String code = askCode(login, R.id.bt_code, "13800000001");
        toastIs("验证码为空", () -> click(login, R.id.btn_login));
        // The test picks whichever of two fixed codes differs from the issued one, so the
        // wrong-code case holds for any code the server generated.
        type(login, R.id.ed_code, code.equals("0000") ? "1111" : "0000");
        toastIs("验证码不正确", () -> click(login, R.id.btn_login));
        // After answerWithAPage, login shows the load-failed string, stays open and sets no user.
        answerWithAPage();
        toastIs(login.getString(R.string.load_data_failed), () -> click(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        assertNull(Config.userBean);
    }

    @Test
    public void registerAndBindingCheckInputAndRefuseARegisteredPhone() {
        Activity reg = start(NewRegisterActivity.class, new Intent());
        type(reg, R.id.et_phone, "13800000001");
        // The register screen checks the name before it requests a code.
        toastIs("姓名不能为空!", () -> click(reg, R.id.bt_code));
        type(reg, R.id.et_name, "张三");
        toastIs("验证码不能为空!", () -> click(reg, R.id.tv_submit));
        type(reg, R.id.et_code, askCode(reg, R.id.bt_code, "13800000001"));
        // A code is still issued for a registered phone. The refusal comes only at submit, and no
        // screen opens.
        toastIs("该手机号已注册，请直接登录", () -> click(reg, R.id.tv_submit));
        assertNull(shadowOf(reg).getNextStartedActivity());

        Activity complete = start(NewCompleteActivity.class,
                new Intent().putExtra("types", 3).putExtra("token", "qq-standin-openid"));
        toastIs("手机号不能为空!", () -> click(complete, R.id.bt_code));
        // A ten-digit number fails the format check.
        type(complete, R.id.et_phone, "1380000000");
        toastIs("手机号格式不正确!", () -> click(complete, R.id.tv_submit));
        type(complete, R.id.et_phone, "13900000004");
        type(complete, R.id.et_name, "赵六");
        toastIs("验证码不能为空!", () -> click(complete, R.id.tv_submit));
        type(complete, R.id.et_code, "12345");
        toastIs("验证码不正确", () -> click(complete, R.id.tv_submit));
        answerWithAPage();
        toastIs(complete.getString(R.string.load_data_failed), () -> click(complete, R.id.tv_submit));
        // Both the submit and the code button report the failed load. No attempt in this test
        // leaves a binding row.
        toastIs(complete.getString(R.string.load_data_failed), () -> click(complete, R.id.bt_code));
        assertTrue(server.db.table("bindings").isEmpty());
    }

    @Test
    public void changePhoneChecksEachFieldAndTheOldCode() {
        login(1);
        Activity c = start(NewChangePhoneActivity.class, new Intent());
        // Each code button first checks its own phone field. Submit checks the old phone before
        // anything else.
        toastIs("原手机号码不能为空", () -> click(c, R.id.tv_oldcode));
        toastIs("新手机号码不能为空", () -> click(c, R.id.tv_newcode));
        toastIs("原手机号码不能为空", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_old, "138000");
        toastIs("原手机号码格式不正确", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_old, "13800000003");
        // A well-formed old number that is not the logged-in user's phone is refused as soon as
        // its code is asked.
        toastIs("原手机号码不正确", () -> click(c, R.id.tv_oldcode));
        type(c, R.id.et_old, "13800000001");
        toastIs("原手机验证码不能为空", () -> click(c, R.id.tv_submit));
        String oldCode = askCode(c, R.id.tv_oldcode, "13800000001");
        // A wrong old code is typed now, so the old-code check is reached only after every later
        // field has passed.
        type(c, R.id.et_oldcode, oldCode.equals("0000") ? "1111" : "0000");
        toastIs("新手机号码不能为空", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_new, "2380000000");
        toastIs("新手机号码格式不正确", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_new, "13800000002");
        toastIs("新手机验证码不能为空", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_newcode, askCode(c, R.id.tv_newcode, "13800000002"));
        // The old code is checked at submit, after the new phone and its code pass.
        toastIs("原手机验证码不正确", () -> click(c, R.id.tv_submit));
        type(c, R.id.et_oldcode, oldCode);
        // With the right old code, a new phone already held by user 2 is refused, and user 1 keeps
        // the old phone.
        toastIs("该手机号已被其他账号使用", () -> click(c, R.id.tv_submit));
        assertFalse(c.isFinishing());
        assertEquals("13800000001", server.db.byId("users", 1).get("phone").getAsString());
    }
}
