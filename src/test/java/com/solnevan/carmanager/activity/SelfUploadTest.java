/*
 * Walks the valuation upload flow through its screens: the plate, mileage, model, year and city
 * form, then the brand, series and model pickers, the questionnaire and the four photo slots. It
 * ends on My car showing the new car. Results between screens are handed back by hand with back,
 * and each wait goes through MyCarTest.await, which moves the paused clock on frame by frame.
 * Other tests cover answers that arrive late or fail, photos that come without a file path, and a
 * form sent without a model.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarTypeBean;
import com.solnevan.carmanager.common.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Api;

/** Uploading a car for valuation: plate, model, year, mileage, city, questionnaire, photos. */
public class SelfUploadTest extends AppTest {

    /**
     * With frames paused, animations only advance when MyCarTest.await or idleFor moves the clock,
     * so a looping animation cannot keep the looper busy.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Clicks, once it is there, the row of the list whose car type has this name. */
    static void row(Activity a, int list, String name) {
        ListView lv = a.findViewById(list);
        // A one-element array lets the lambda store the index; -1 means no match yet, and the last
        // matching row wins.
        int[] at = {-1};
        MyCarTest.await("row " + name, () -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((CarTypeBean) lv.getAdapter().getItem(i)).getName().equals(name)) at[0] = i;
            }
            return at[0] >= 0;
        });
        // Clicks by position, with no row view passed and the position reused as the id.
        lv.performItemClick(null, at[0], at[0]);
        settle();
    }

    /** Hands the result the started screen set back to the screen that started it. */
    static void back(Activity from, Activity to) {
        // The starter's result handler is fed the started screen's own intent, result code and
        // result data, then settle runs whatever the result sets off.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        settle();
    }

    /** Opens the photo chooser of a slot, takes the album or the camera, and answers with a picture. */
    static void photo(NewSelfUploadPicActivity pic, int slot, boolean album) throws Exception {
        click(pic, slot);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(album ? R.id.choosealbum : R.id.choosecamera).performClick();
        // The chooser's request intent is needed so the answer below is matched to that same
        // request.
        Intent it = shadowOf(pic).getNextStartedActivityForResult().intent;
        Intent data;
        if (album) {
            // The album answer is a temp file holding a few fixed bytes, passed as a file Uri; the
            // camera answer is an 8×6 bitmap under the "data" extra.
            File f = File.createTempFile("album", ".jpg");
            Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            data = new Intent().setData(Uri.fromFile(f));
        } else {
            // the camera answers with its picture
            data = new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        }
        shadowOf(pic).receiveResult(it, Activity.RESULT_OK, data);
        // A slot counts as uploaded once its view has a tag; the test later reads that tag as the
        // uploaded file's address.
        MyCarTest.await("the upload", () -> pic.findViewById(slot).getTag() != null);
    }

    @Test
    public void uploadCarForValuationThenMyCarShowsIt() throws Exception {
        login(2);
        NewMapMainActivity map = start(NewMapMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMapMainActivity.class));
        click(map, R.id.ll_duringfix);
        NewSelfUploadActivity up = (NewSelfUploadActivity) next(map);
        ((EditText) up.findViewById(R.id.et_carno)).setText("京N54321");
        ((EditText) up.findViewById(R.id.et_mile)).setText("012000");

        // brand by letter, then series (a second brand replaces the first one's series), then model
        click(up, R.id.ll_selectcartype);
        NewCarSelectActivity brands = (NewCarSelectActivity) next(up);
        // Tapping a brand fills its series list in lv_second; tapping a second brand must replace
        // that list.
        row(brands, R.id.lv_first, "宝马");
        ListView first = brands.findViewById(R.id.lv_first);
        // The brand list is grouped by letter, so its first item is the "A" header rather than a
        // brand.
        assertEquals("A", ((CarTypeBean) first.getAdapter().getItem(0)).getName());
        row(brands, R.id.lv_first, "大众");
        row(brands, R.id.lv_second, "朗逸");
        click(brands, R.id.tv_right);
        NewCarSelect2Activity models = (NewCarSelect2Activity) next(brands);
        // Confirming before a model is picked shows a toast and stays on the screen.
        click(models, R.id.tv_right);
        assertEquals("请选择车型!", toast());
        MyCarTest.await("the models", () -> ((ListView) models.findViewById(R.id.lv_last)).getAdapter().getCount() > 0);
        String model = ((CarTypeBean) ((ListView) models.findViewById(R.id.lv_last)).getAdapter().getItem(0)).getName();
        row(models, R.id.lv_last, model);
        click(models, R.id.tv_right);
        // Results go back innermost first: models to brands, then brands to the form, which then
        // shows the model's name.
        back(brands, models);
        back(up, brands);
        assertEquals(model, text(up, R.id.tv_selectcartype));

        click(up, R.id.ll_year);
        DatePickerDialog year = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the year text starts with "2020-05".
        year.updateDate(2020, 4, 1);
        year.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyCarTest.await("the year", () -> text(up, R.id.tv_year).startsWith("2020-05"));
        // The city list must have arrived before the location row is tapped; otherwise the picker
        // opens empty, as the late-cities test shows.
        MyCarTest.await("the cities", () -> !ReflectionHelpers.<java.util.List<?>>getField(up, "childCityList").isEmpty());
        click(up, R.id.ll_location);
        pick("北京");
        assertEquals("北京", text(up, R.id.tv_location));
        // This drops the first question's fifth answer, so giving row 0 five stars below leaves
        // its answer text empty.
        server.db.byId("questions", 1).getAsJsonArray("childList").remove(4); // the first question has four answers
        click(up, R.id.tv_next);
        NewSelfUploadCarActivity questions = (NewSelfUploadCarActivity) next(up);

        // the questionnaire: one answer of five per question, and the judge question
        ListView rows = questions.findViewById(R.id.scwlv_carinfo);
        MyCarTest.await("six questions", () -> rows.getChildCount() == 6);
        assertTrue(text(questions, R.id.tv_judge).startsWith("您的爱车是否为非营运车辆"));
        // Going on with questions unanswered shows a toast and opens nothing.
        click(questions, R.id.tv_next);
        assertEquals("有未选择的选项！", toast());
        ((RatingBar) rows.getChildAt(0).findViewById(R.id.rb_carinfo_score)).setRating(5); // no fifth answer
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_carinfo_content)).getText().toString());
        // Every row rated 4 is what the saved answers string, checked at the end, records for all
        // six questions.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((RatingBar) rows.getChildAt(i).findViewById(R.id.rb_carinfo_score)).setRating(4);
        }
        settle();
        // a row view drawn again for another question shows that question's own rating and answer
        View reused = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
        assertEquals(4, ((RatingBar) reused.findViewById(R.id.rb_carinfo_score)).getRating(), 0);
        assertEquals("工况良好", ((TextView) reused.findViewById(R.id.tv_carinfo_content)).getText().toString());
        // The judge question has to be answered yes before the questionnaire moves on.
        click(questions, R.id.iv_yes);
        click(questions, R.id.tv_next);
        NewSelfUploadPicActivity pic = (NewSelfUploadPicActivity) next(questions);

        // four photos, each uploaded
        photo(pic, R.id.iv_img1, true);
        photo(pic, R.id.iv_img2, false);
        photo(pic, R.id.iv_img3, false);
        photo(pic, R.id.iv_img4, true);
        String firstPhoto = pic.findViewById(R.id.iv_img1).getTag().toString();
        // The first slot's address lies under the test server's /files/ path and ends in "_1".
        assertTrue(firstPhoto, firstPhoto.startsWith(server.base() + "/files/") && firstPhoto.endsWith("_1"));

        click(pic, R.id.tv_next);
        // A new car counts as saved once the id kept in Config is above 3; that row is then read
        // from the test database.
        MyCarTest.await("the new car", () -> Config.carid > 3);
        JsonObject car = server.db.byId("cars", Config.carid);
        assertEquals("京N54321", car.get("license").getAsString());
        assertEquals(2, car.get("userId").getAsInt());
        // The mileage typed as "012000" is stored as the number 12000.
        assertEquals(12000, car.get("mileage").getAsInt());
        assertEquals(4, car.get("cityId").getAsInt());
        assertEquals(4, car.getAsJsonArray("pics").size());
        assertEquals("1_14,2_24,3_34,4_44,5_54,6_64", car.get("answers").getAsString());

        NewMainActivity main = (NewMainActivity) next(pic);
        MyCarTest.await("the new car's value", () -> text(main, R.id.tv_low).endsWith("万"));
        assertEquals("京N54321", text(main, R.id.tv_caino));
    }

    /**
     * This test covers two late answers: cities that come after the location row was tapped, and
     * series requests for two brands tapped one right after the other.
     */
    @Test
    public void citiesAndSeriesThatAnswerLateShowTheRightList() {
        login(2);
        // The city handler blocks until the latch opens or ten seconds pass. On timeout it answers
        // null; otherwise it passes the request to the handler read from the server's own map.
        CountDownLatch tapped = new CountDownLatch(1); // the cities answer once the city row has been tapped
        Api cities = ReflectionHelpers.<Map<String, Api>>getField(server, "apis").get("/api/getAllCity");
        server.on("/api/getAllCity", req -> tapped.await(10, TimeUnit.SECONDS) ? cities.call(req) : null);
        NewSelfUploadActivity up = Robolectric.buildActivity(NewSelfUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSelfUploadActivity.class).putExtra("userId", 2)).setup().get();
        // Before the cities arrive the picker opens empty and is cancelled; counting down then
        // lets the answer through.
        up.findViewById(R.id.ll_location).performClick(); // the cities have not come yet: an empty picker
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        tapped.countDown();
        MyCarTest.await("the cities", () -> !ReflectionHelpers.<java.util.List<?>>getField(up, "childCityList").isEmpty());
        click(up, R.id.ll_location);
        pick("北京");
        assertEquals("北京", text(up, R.id.tv_location));

        // a brand without series tapped right after another: whichever answer comes last, no series is listed
        JsonObject plain = new JsonObject();
        // The new brand has no series rows under it.
        plain.addProperty("parentId", 0);
        plain.addProperty("type", 1);
        plain.addProperty("name", "长城");
        plain.addProperty("brandLetter", "C");
        server.db.insert("brands", plain);
        click(up, R.id.ll_selectcartype);
        NewCarSelectActivity brands = (NewCarSelectActivity) next(up);
        ListView first = brands.findViewById(R.id.lv_first);
        MyCarTest.await("the brands", () -> first.getAdapter().getCount() > 0);
        // Both brands are clicked in one pass, so their series requests are under way at the same
        // time.
        for (String name : new String[]{"宝马", "长城"}) {
            for (int i = 0; i < first.getAdapter().getCount(); i++) {
                if (((CarTypeBean) first.getAdapter().getItem(i)).getName().equals(name)) first.performItemClick(null, i, i);
            }
        }
        // Both answers are taken to be in once no shown dialog is still showing.
        MyCarTest.await("both answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ListView second = brands.findViewById(R.id.lv_second);
        // Both the list and its adapter must be empty, whichever answer arrived last.
        assertEquals(0, second.getCount());
        assertEquals(0, second.getAdapter().getCount());
    }

    @Test
    public void aQuestionnaireThatCannotLoadSaysSo() {
        // With the network down, the questionnaire load fails and only the failure toast is
        // expected.
        networkDown();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewSelfUploadCarActivity.class).putExtra("userId", 2)
                .putExtra("cityId", 4).putExtra("brandId", 1).putExtra("plateNumber", "京N54321")
                .putExtra("buyYear", "2020-05-01").putExtra("mileage", "12000");
        start(NewSelfUploadCarActivity.class, it);
        MyCarTest.await("the failure", () -> "数据加载失败，请稍后重试".equals(toast()));
    }

    /** Answers the album of a slot's chooser with a picture at this address, leaving its upload under way. */
    static void album(NewSelfUploadPicActivity pic, int slot, Uri picture) {
        click(pic, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.choosealbum).performClick();
        Intent it = shadowOf(pic).getNextStartedActivityForResult().intent;
        shadowOf(pic.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9}));
        shadowOf(pic).receiveResult(it, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void photosStayInTheirSlotsAndOneWithoutAFilePathIsUploaded() {
        login(2);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewSelfUploadPicActivity.class).putExtra("userId", 2)
                .putExtra("cityId", 4).putExtra("brandId", 1).putExtra("plateNumber", "京N54321").putExtra("buyYear", "2020-05-01")
                .putExtra("mileage", "12000").putExtra("questionNaireAnswer", "1_14").putExtra("isOverRate", 0);
        NewSelfUploadPicActivity pic = start(NewSelfUploadPicActivity.class, it);
        // a gallery that hands over a picture without a file path
        album(pic, R.id.iv_img1, Uri.parse("content://com.example.gallery/picture/7"));
        MyCarTest.await("the first upload", () -> pic.findViewById(R.id.iv_img1).getTag() != null);
        // another slot tapped before the upload has answered
        album(pic, R.id.iv_img2, Uri.parse("content://com.example.gallery/picture/8"));
        // Slot 3 is tapped while slot 2's upload is still under way, and it must stay without a
        // tag.
        pic.findViewById(R.id.iv_img3).performClick();
        MyCarTest.await("the second upload", () -> pic.findViewById(R.id.iv_img2).getTag() != null);
        assertEquals(null, pic.findViewById(R.id.iv_img3).getTag());
        // a picture whose address names no file that can be read
        toastIs("数据加载失败，请稍后重试", () -> album(pic, R.id.iv_img4, Uri.parse("content://com.example.gallery/picture/9.jpg")));
    }

    @Test
    public void uploadFormRefusesMissingModel() {
        login(2);
        NewSelfUploadActivity up = start(NewSelfUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSelfUploadActivity.class).putExtra("userId", 2));
        ((EditText) up.findViewById(R.id.et_carno)).setText("京N54321");
        ((EditText) up.findViewById(R.id.et_mile)).setText("12000");
        click(up, R.id.ll_year);
        DatePickerDialog year = (DatePickerDialog) ShadowDialog.getLatestDialog();
        year.updateDate(2020, 4, 1);
        year.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With plate, mileage and year set but no model, going on shows "请选择车型".
        MyCarTest.await("the year", () -> text(up, R.id.tv_year).startsWith("2020-05"));
        click(up, R.id.tv_next);
        assertEquals("请选择车型", toast());
    }
}
