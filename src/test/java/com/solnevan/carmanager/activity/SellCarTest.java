/*
 * Robolectric tests of selling the car on NewSellOutActivity. The first test logs in, opens My
 * car, taps sell and checks the loaded offer. It then presses confirm through each form check, a
 * server refusal, a network failure and a sale, checking the server's car status and sales rows
 * along the way. Finally it returns the sell result to the main activity. The second test opens
 * the sell screen directly and waits for a downloaded photo.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

/** Selling the car at the offered price, from My car. */
public class SellCarTest extends AppTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void sellCarShowsOfferChecksFormSellsAndMyCarShowsSold() {
        login(1);
        NewMainActivity main = MyCarTest.openMyCar();
        click(main, R.id.ll_sell);
        // Peeked rather than consumed, and kept so the same Intent can be passed to receiveResult
        // at the end, because Robolectric matches a result to its request by this Intent.
        Intent sellIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        NewSellOutActivity sell = (NewSellOutActivity) next(main);
        // The offer is filled in asynchronously, so a non-empty plate number is taken as the sign
        // that it has arrived before the other fields are read.
        MyCarTest.await("the offer", () -> !text(sell, R.id.tv_carnum).isEmpty());
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", text(sell, R.id.tv_carname));
        assertEquals("京A12345", text(sell, R.id.tv_carnum));
        assertEquals("2021-05", text(sell, R.id.tv_ontime));
        assertEquals("53700km", text(sell, R.id.tv_mileage));
        assertEquals(3, ((ViewGroup) sell.findViewById(R.id.indicator)).getChildCount());

        // the form's checks, in order
        click(sell, R.id.tv_comfirmsale);
        assertEquals("未填写开户行", toast());
        // Each filled field moves the refusal on to the next check, which fixes the order: bank
        // name, card number, user name, then the agreement checkbox.
        type(sell, R.id.et_bankname, "中国银行");
        click(sell, R.id.tv_comfirmsale);
        assertEquals("未填写卡号", toast());
        type(sell, R.id.et_bankno, "1234");
        click(sell, R.id.tv_comfirmsale);
        assertEquals("未填写名字", toast());
        type(sell, R.id.et_username, "张三");
        click(sell, R.id.tv_comfirmsale);
        assertEquals("请同意安途用户售车协议", toast());
        ((CheckBox) sell.findViewById(R.id.checkbox)).setChecked(true);
        // the server refuses a card number that is no card number (a -1 answer and its message)
        click(sell, R.id.tv_comfirmsale);
        // "1234" passes every local check, so the request goes out and the refusal toast arrives
        // asynchronously; hence the wait and then the unchanged status 1.
        MyCarTest.await("the refusal", () -> "卡号格式不正确".equals(toast()));
        assertEquals(1, server.db.byId("cars", 1).get("status").getAsInt());

        type(sell, R.id.et_bankno, "6222020200998877665");
        // With the network down, the form fails with the generic load error, and car 1 still stays
        // at status 1.
        networkDown();
        click(sell, R.id.tv_comfirmsale);
        MyCarTest.await("the failure", () -> "数据加载失败，请稍后重试".equals(toast()));
        assertEquals(1, server.db.byId("cars", 1).get("status").getAsInt());
        serverBack();
        click(sell, R.id.tv_comfirmsale);
        // Success shows as the sell activity finishing; only after that are the toast, status 3
        // and the new sales row checked.
        MyCarTest.await("the sale", () -> sell.isFinishing());
        assertEquals("操作成功", toast());
        assertEquals(3, server.db.byId("cars", 1).get("status").getAsInt());
        JsonObject sale = server.db.where("sales", "carId", "1").get(0);
        assertEquals("中国银行", sale.get("bankName").getAsString());
        assertEquals("张三", sale.get("userName").getAsString());

        // Robolectric does not deliver the result by itself, so the sell activity's result code
        // and data are handed to main by hand before waiting for the sold panel.
        shadowOf(main).receiveResult(sellIntent, shadowOf(sell).getResultCode(), shadowOf(sell).getResultIntent());
        MyCarTest.await("the sold panel", () -> text(main, R.id.tv_other_title).equals("已售出"));
        assertEquals("京A12345", text(main, R.id.tv_caino));
    }

    @Test
    public void salePhotosComeFromTheBackend() {
        login(1);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewSellOutActivity.class).putExtra("carId", 1);
        NewSellOutActivity sell = start(NewSellOutActivity.class, it);
        ViewGroup pager = sell.findViewById(R.id.view_pager);
        // the pages show the placeholder until the picture has come
        MyCarTest.await("the first photo", () -> pager.getChildCount() > 0 && shadowOf(((ImageView) pager.getChildAt(0)
                .findViewById(R.id.image)).getDrawable()).getCreatedFromResId() != R.mipmap.moren);
    }
}
