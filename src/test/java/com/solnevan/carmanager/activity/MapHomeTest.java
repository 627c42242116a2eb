/*
 * Robolectric tests that drive the map home screen end to end against the fake server's database.
 * Tests change rows through set or server.db, tap views, and then poll with waitUntil until the
 * markers, icons or toasts show the change, since searches answer asynchronously. The rows are
 * live objects, so the same references are read back afterwards to check what the server stored,
 * such as like counts, reports and prices. login is called before the map is opened, so the screen
 * is built for that login state. The tests cover markers per tab, refresh, search and drag,
 * filters, the three kinds of popup with likes and reports, navigation, the parking spot, the
 * drawer, and updates.
 */
package com.solnevan.carmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.solnevan.carmanager.R;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;

import java.util.List;
import java.util.TreeSet;

public class MapHomeTest extends MapHomeTestSupport {

    // ---- locate and show the places of each tab, icons by level, types and prices

    @Test
    public void startShowsNearbyPlacesOfEachTabWithTheirIconsAndClusterTapZoomsIn() {
        // Park 5 is moved 0.00009 degrees north of park 4, close enough that the two share one
        // clustered marker at the start zoom.
        JsonObject p4 = server.db.byId("parks", 4);
        set(server.db.byId("parks", 5), "lat", p4.get("lat").getAsDouble() + 0.00009);
        set(server.db.byId("parks", 5), "lng", p4.get("lng").getAsDouble());
        // Points 2 to 8 get score 3 before the map opens; point 1 keeps its seeded score and,
        // below, is expected to have icon 0.
        for (int id = 2; id <= 8; id++) set(server.db.byId("points", id), "score", 3);
        NewMapMainActivity a = openMap();
        assertEquals(new TreeSet<>(List.of(1, 2, 3, 8)), shown(a, "parks")); // 4 and 5 share a marker
        // Five markers: parks 1, 2, 3 and 8, plus the one cluster for parks 4 and 5.
        assertEquals(5, markers(a).size());
        assertEquals(R.mipmap.busy2, icon(a, server.db.byId("parks", 2)));
        assertEquals(R.mipmap.busy3, icon(a, server.db.byId("parks", 3)));
        assertEquals(0, icon(a, server.db.byId("parks", 1))); // cheap park: the enlarged icon
        // The tap lands 0.000045 degrees north of park 4, half of park 5's offset, so it hits the
        // cluster; the map then zooms past 20 and splits the cluster into two markers.
        tap(a, new LatLng(p4.get("lat").getAsDouble() + 0.000045, p4.get("lng").getAsDouble()));
        assertTrue(baidu(a).getMapStatus().zoom > 20);
        assertTrue(markerAt(a, p4) != null && markerAt(a, server.db.byId("parks", 5)) != null);
        // Once it has its own marker, park 4 shows its busy-level icon.
        assertEquals(R.mipmap.busy1, icon(a, p4));

        click(a.findViewById(R.id.tv_repair));
        // Switching tab starts a new search for that tab's kind of place, so the markers are
        // polled until they arrive.
        waitUntil("points", () -> shown(a, "points").containsAll(List.of(1, 2, 3, 4, 5, 6, 7, 8)));
        assertTrue(!shown(a, "points").contains(9)); // 王府井: far away
        // Each pair is a point id and its expected icon resource; point 1 expects 0, as park 1 did
        // above.
        int[][] pointIcons = {{2, R.mipmap.service_one_red}, {3, R.mipmap.service_one_blue},
                {4, R.mipmap.service_one_yellow}, {5, R.mipmap.service_two_yp}, {6, R.mipmap.service_three_excludepurple},
                {7, R.mipmap.service_four}, {8, R.mipmap.service_two_rb}, {1, 0}};
        for (int[] pi : pointIcons) {
            // The point id goes into the message so that a failure names the row.
            assertEquals("point " + pi[0], pi[1], icon(a, server.db.byId("points", pi[0])));
        }

        click(a.findViewById(R.id.tv_refueling));
        waitUntil("stations", () -> shown(a, "stations").containsAll(List.of(1, 2, 3, 4, 7)));
        // Stations 1 and 4 expect the cheap-fuel icon; the others expect service icons.
        int[][] stationIcons = {{1, R.mipmap.cheapfuel}, {2, R.mipmap.service_one_red},
                {3, R.mipmap.service_one_yellow}, {4, R.mipmap.cheapfuel}, {7, R.mipmap.service_one_yellow}};
        for (int[] si : stationIcons) {
            assertEquals("station " + si[0], si[1], icon(a, server.db.byId("stations", si[0])));
        }
    }

    @Test
    public void refreshSearchRecentreAndDragSearchAgain() throws InterruptedException {
        NewMapMainActivity a = openMap();
        JsonObject p3 = server.db.byId("parks", 3);
        set(p3, "busyLevel", 2);
        // Park 3 is changed on the server before the refresh, so the new busy2 icon proves that
        // the refresh fetched the data again.
        click(a.findViewById(R.id.iv_refresh));
        waitUntil("refresh", () -> icon(a, p3) == R.mipmap.busy2);

        // The idle filter is turned on first, so the search that follows can be shown to drop it;
        // park 8 does not pass the filter.
        click(a.findViewById(R.id.tv_kongxian));
        waitUntil("filter", () -> onlyShown(a, "parks", p -> p.get("busyLevel").getAsInt() == 1));
        click(a.findViewById(R.id.tv_search));
        waitUntil("search", () -> shown(a, "parks").contains(8)); // the filter is off: not only idle parks

        set(p3, "busyLevel", 3);
        // Park 3 is now at level 3, so the busy3 icon shows that recentring searched again; the
        // map target returns to latitude 39.9087.
        click(a.findViewById(R.id.iv_backcentre));
        waitUntil("search at the centre", () -> icon(a, p3) == R.mipmap.busy3);
        assertEquals(39.9087, baidu(a).getMapStatus().target.latitude, 1e-6);
        set(p3, "busyLevel", 1);
        // The drag runs from 60 px right of the view's centre to 60 px left of it, which moves the
        // map east, so the target's longitude grows.
        float cx = a.findViewById(R.id.bmapView).getWidth() / 2f;
        float cy = a.findViewById(R.id.bmapView).getHeight() / 2f;
        LatLng before = baidu(a).getMapStatus().target;
        touch(a, MotionEvent.ACTION_DOWN, cx + 60, cy);
        touch(a, MotionEvent.ACTION_MOVE, cx - 60, cy);
        touch(a, MotionEvent.ACTION_UP, cx - 60, cy);
        assertTrue(baidu(a).getMapStatus().target.longitude > before.longitude);
        Thread.sleep(1500); // the drag's search is due: it changes the map on the main thread only
        assertFalse(markers(a).isEmpty());
        // Park 3 was set to level 1 before the drag, so its busy1 icon proves that the drag made
        // its own search.
        waitUntil("search after the drag", () -> icon(a, p3) == R.mipmap.busy1);
    }

    @Test
    public void aRecentreThatFindsNothingSearchesNoMoreOnLaterRenders() {
        // The located position is set to a Shanghai address, and the first search there toasts the
        // nothing-found message.
        System.setProperty("baidu.location", "31.2304,121.4737,上海市黄浦区人民大道");
        NewMapMainActivity a = start(NewMapMainActivity.class, null);
        waitUntil("nothing found", () -> "抱歉，未找到结果".equals(toast()));
        settle();
        // Toasts are reset so that the count below sees only what the drag causes.
        ShadowToast.reset();
        float cx = a.findViewById(R.id.bmapView).getWidth() / 2f;
        float cy = a.findViewById(R.id.bmapView).getHeight() / 2f;
        touch(a, MotionEvent.ACTION_DOWN, cx, cy); // a short drag: the map renders, no search of its own
        touch(a, MotionEvent.ACTION_MOVE, cx - 40, cy);
        touch(a, MotionEvent.ACTION_UP, cx - 40, cy);
        settle();
        // No toast at all means the render after the drag did not search again.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // ---- filters, with the bounding box and the widening retry

    @Test
    public void filtersShowOnlyMatchingPlacesAndWidenTheBoxWhenNoneIsNear() {
        NewMapMainActivity a = openMap();
        click(a.findViewById(R.id.tv_kongxian));
        waitUntil("idle parks", () -> onlyShown(a, "parks", p -> p.get("busyLevel").getAsInt() == 1));

        set(server.db.byId("parks", 3), "busyLevel", 1); // no busy park near: the box grows to 崇文门
        // With park 3 idle there is no busy park near, so the busy filter retries in a wider box,
        // where only park 7 matches.
        click(a.findViewById(R.id.tv_fanmang));
        waitUntil("far busy park", () -> shown(a, "parks").equals(new TreeSet<>(List.of(7))));

        set(server.db.byId("parks", 2), "busyLevel", 1);
        set(server.db.byId("parks", 6), "busyLevel", 1);
        // With parks 2 and 6 idle too, this filter matches no park even after widening; toastIs
        // runs the click and checks for the nothing-found toast.
        toastIs("抱歉，未找到结果", () -> click(a.findViewById(R.id.tv_yiban))); // none anywhere
        assertTrue(markers(a).isEmpty());

        click(a.findViewById(R.id.tv_repair));
        waitUntil("points", () -> shown(a, "points").containsAll(List.of(1, 2, 3, 4, 5, 6, 7, 8)));
        click(a.findViewById(R.id.tv_service1)); // 代步
        // Every shown point must have type 4 and point 4 must be among them, so an empty map
        // cannot pass.
        waitUntil("type 4", () -> onlyShown(a, "points", p -> hasType(p, 4)) && shown(a, "points").contains(4));
        click(a.findViewById(R.id.tv_service4)); // 钣喷
        waitUntil("type 3", () -> onlyShown(a, "points", p -> hasType(p, 3)) && shown(a, "points").contains(3));

        click(a.findViewById(R.id.tv_refueling));
        waitUntil("stations", () -> shown(a, "stations").containsAll(List.of(1, 2, 3, 4, 7)));
        click(a.findViewById(R.id.tv_fuel));
        // cheap is the support class's predicate; station 1 must be shown so that an empty map
        // cannot pass.
        waitUntil("cheap stations", () -> shown(a, "stations").contains(1)
                && onlyShown(a, "stations", MapHomeTestSupport::cheap));
    }

    @Test
    public void searchOnTheGasTabTurnsTheCheapFilterOff() {
        NewMapMainActivity a = openTab(R.id.tv_refueling, "stations", 1);
        click(a.findViewById(R.id.tv_fuel));
        waitUntil("cheap stations", () -> onlyShown(a, "stations", MapHomeTestSupport::cheap));
        click(a.findViewById(R.id.tv_search));
        // At least one station that is not cheap is shown, so the search dropped the cheap filter.
        waitUntil("a dearer station too", () -> !onlyShown(a, "stations", MapHomeTestSupport::cheap));
        click(a.findViewById(R.id.tv_fuel)); // the next tap turns the filter on, not off
        waitUntil("cheap stations again", () -> onlyShown(a, "stations", MapHomeTestSupport::cheap));
    }

    // ---- park popup, latest report, like once, reports

    @Test
    public void parkPopupShowsLatestReportLikesOnceAndTakesAReport() {
        // User 2's id is the one the like below adds to the report's likeUserIds.
        login(2);
        NewMapMainActivity a = openMap();
        JsonObject park = server.db.byId("parks", 1);
        open(a, park);
        // The busy and price labels come from park 1's seeded levels.
        assertEquals("空闲", ((TextView) pop(R.id.tv_busy)).getText().toString());
        assertEquals("便宜", ((TextView) pop(R.id.tv_price)).getText().toString());
        String latest = ((TextView) pop(R.id.tv_latest)).getText().toString();
        // Only the two ends of the latest-report line are checked, because the part in parentheses
        // is not fixed.
        assertTrue(latest, latest.startsWith("张三（") && latest.endsWith("）：这里车位空闲"));
        click(pop(R.id.tv_zan));
        waitUntil("liked", () -> "谢谢您的点评".equals(toast()));
        JsonObject report = server.db.byId("parkEvaluates", 2);
        // Report 2 is park 1's latest report; 41 is one more than its seeded count.
        assertEquals(41, report.get("likeNum").getAsInt());
        assertTrue(report.getAsJsonArray("likeUserIds").toString().contains("2"));

        open(a, park);
        // The refusal toast is asserted at once, with no waiting, and likeNum stays at 41.
        click(pop(R.id.tv_zan));
        assertEquals("您最近已经点过赞了！", toast());
        assertEquals(41, report.get("likeNum").getAsInt());

        // The submit button opens the report panel; choosing the busy entry stores a report and
        // sets the park's busyLevel to 3.
        click(pop(R.id.tv_submit1));
        assertEquals(View.VISIBLE, pop(R.id.ll_report).getVisibility());
        click(pop(R.id.ll_fanmang));
        waitUntil("reported", () -> "感谢你提交的报告，你将有机会获得到其他用户送出的赞".equals(toast()));
        assertEquals(3, park.get("busyLevel").getAsInt());
        // Reopening the popup reads the new level and shows user 2's report as the latest.
        open(a, park);
        assertEquals("繁忙", ((TextView) pop(R.id.tv_busy)).getText().toString());
        latest = ((TextView) pop(R.id.tv_latest)).getText().toString();
        assertTrue(latest, latest.startsWith("李四（") && latest.endsWith("）：这里车位繁忙"));
    }

    @Test
    public void loggedOutReportOffersLoginAndOwnReportCannotBeLiked() {
        NewMapMainActivity a = openMap();
        JsonObject park = server.db.byId("parks", 2);
        open(a, park);
        // tv_submit2 opens the second set of report choices; the entry chosen sets park 2's
        // priceLevel to 3.
        click(pop(R.id.tv_submit2));
        click(pop(R.id.ll_taigui));
        waitUntil("dialog", () -> dialog() != null && dialog().isShowing());
        android.app.Dialog d = dialog();
        assertEquals("感谢你提交的报告，登录后提交你将有机会获得到其他用户送出的赞", dialogText(R.id.text_tv));
        assertEquals(3, park.get("priceLevel").getAsInt());
        // The new report is the table's last row, and since it was sent logged out it carries no
        // userId.
        List<JsonObject> reports = server.db.table("parkEvaluates");
        JsonObject last = reports.get(reports.size() - 1);
        assertEquals(2, last.get("parkId").getAsInt());
        assertTrue(!last.has("userId"));
        // The dialog's ok button leads to the login screen.
        click(d.findViewById(R.id.dialog_ok));
        started(a, NewLoginActivity.class);

        login(1); // 张三's own report of park 1: the server's -1 message is shown
        open(a, server.db.byId("parks", 1));
        click(pop(R.id.tv_zan));
        waitUntil("own like refused", () -> "不能给自己点赞哦。".equals(toast()));
    }

    @Test
    public void repairPopupShowsPricesReviewsGateCallAndAllReviews() {
        login(2); // 6 likes
        NewMapMainActivity a = openTab(R.id.tv_repair, "points", 1);
        JsonObject point = server.db.byId("points", 1);
        open(a, point);
        // Point 1 has four reviews; the popup lists three of them and shows the see-more link.
        waitUntil("three reviews", () -> count(pop(R.id.lv_threecomment)) == 3);
        assertEquals(View.VISIBLE, pop(R.id.tv_seemore).getVisibility());
        click(pop(R.id.tv_fixprice));
        // The price dialog lists three items for point 1, and closing it leaves the popup open.
        assertEquals(3, count(dialog().findViewById(R.id.lv_itemprice)));
        click(dialog().findViewById(R.id.iv_close));
        click(pop(R.id.tv_fixcomment));
        // With 6 likes, user 2 is below the 66 the dialog names, so write-review only shows this
        // dialog, and its ok starts no activity.
        assertEquals("您还没有集满66个赞哦，分享停车场和加油站最新动态就可以获赞。", dialogText(R.id.text_tv));
        click(dialog().findViewById(R.id.dialog_ok));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        click(pop(R.id.tv_fixcall));
        // The call button starts a tel: intent with the point's phone number.
        assertEquals("tel:010-65550001", shadowOf(a).getNextStartedActivity().getData().toString());

        open(a, point);
        // See-more starts the all-reviews screen; next(a) is used as the activity that the click
        // started.
        click(pop(R.id.tv_seemore));
        Activity all = next(a);
        android.widget.ListView lv = all.findViewById(R.id.lv_all);
        waitUntil("all reviews", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        View row = lv.getAdapter().getView(1, null, lv); // 王五's review
        click(row.findViewById(R.id.tv_zan));
        waitUntil("liked", () -> "谢谢您的点评".equals(toast()));
        // Review 3's likeNum is now 1 on the server.
        assertEquals(1, server.db.byId("pointEvaluates", 3).get("likeNum").getAsInt());
        row.findViewById(R.id.tv_zan).performClick(); // refused at once, without asking the server again
        assertEquals("不能重复点赞哦。", toast());
    }

    @Test
    public void writingAReviewPastTheGateNeedsText() {
        login(1); // 72 likes
        NewMapMainActivity a = openTab(R.id.tv_repair, "points", 2);
        open(a, server.db.byId("points", 2));
        // Point 2 has one review, shown in the popup's list.
        waitUntil("the review", () -> count(pop(R.id.lv_threecomment)) == 1);
        android.widget.ListView three = (android.widget.ListView) pop(R.id.lv_threecomment);
        // The row is built from the adapter, so its like button can be tapped directly.
        View zan = three.getAdapter().getView(0, null, three).findViewById(R.id.tv_zan);
        click(zan);
        waitUntil("liked", () -> "谢谢您的点评".equals(toast()));
        zan.performClick(); // refused at once, without asking the server again
        assertEquals("不能重复点赞哦。", toast());
        // User 1's 72 likes pass the 66-like gate, so write-review opens the review screen instead
        // of the dialog.
        click(pop(R.id.tv_fixcomment));
        Activity go = next(a);
        // An empty comment is refused with a toast before anything is sent.
        click(go, R.id.tv_commit);
        assertEquals("请输入您的评价", toast());
        ((TextView) go.findViewById(R.id.et_comment)).setText("换刹车片很快。");
        ((android.widget.RatingBar) go.findViewById(R.id.rb_score)).setRating(4);
        click(go, R.id.tv_commit);
        // isFinishing turns true once the save has returned and the screen closes.
        waitUntil("saved", go::isFinishing);
        assertTrue(!dialog().isShowing()); // the loading dialog closes with the screen
        List<JsonObject> reviews = server.db.table("pointEvaluates");
        JsonObject last = reviews.get(reviews.size() - 1);
        assertEquals("换刹车片很快。", last.get("content").getAsString());
        // The new review is the last row and carries user 1's id.
        assertEquals(1, last.get("userId").getAsInt());
    }

    // ---- gas-station popup

    @Test
    public void stationPopupShowsPricesLatestShareAndLikeAndTakesANewPrice() {
        login(2);
        NewMapMainActivity a = openTab(R.id.tv_refueling, "stations", 1);
        JsonObject station = server.db.byId("stations", 1);
        open(a, station);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) pop(R.id.rv_horizontal);
        // Station 1 has three fuel prices in the horizontal list.
        assertEquals(3, rv.getAdapter().getItemCount());
        String latest = ((TextView) pop(R.id.tv_fuellatest)).getText().toString();
        assertTrue(latest, latest.startsWith("张三（") && latest.endsWith("）：这里92#优惠0.1元"));
        click(pop(R.id.tv_fuelzan));
        waitUntil("liked", () -> "谢谢您的点评".equals(toast()));
        // 31 is one more than station report 1's seeded count.
        assertEquals(31, server.db.byId("stationEvaluates", 1).get("likeNum").getAsInt());

        open(a, station);
        android.support.v7.widget.RecyclerView.Adapter ad = ((android.support.v7.widget.RecyclerView) pop(R.id.rv_horizontal)).getAdapter();
        // One holder is bound to row 0, then to row 2, then to row 0 again, to check that
        // rebinding resets the row's views rather than keeping the last row's state.
        android.support.v7.widget.RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(0));
        ad.bindViewHolder(h, 0);
        ad.bindViewHolder(h, 2); // the row reused for a price without change, then again for 92
        TextView oldPrice = h.itemView.findViewById(R.id.tv_oldprice);
        // Row 2 has no price change, so after rebinding it must not keep the strike-through that
        // row 0 set.
        assertEquals(0, oldPrice.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        ad.bindViewHolder(h, 0);
        // Bound to row 0 again, the row shows the new price again.
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.tv_newprice).getVisibility());
        click(h.itemView.findViewById(R.id.tv_share));
        android.app.Dialog d = dialog();
        ((TextView) d.findViewById(R.id.et_price1)).setText("7");
        ((TextView) d.findViewById(R.id.et_price2)).setText("3");
        ((TextView) d.findViewById(R.id.et_price3)).setText("5");
        // The three fields take the digits 7, 3 and 5, which give the price 7.35; the server
        // stores the change as -0.1.
        click(d.findViewById(R.id.dialog_ok));
        waitUntil("shared", () -> "感谢您的分享".equals(toast()));
        JsonObject p92 = station.getAsJsonArray("prices").get(0).getAsJsonObject();
        assertEquals(7.35, p92.get("price").getAsDouble(), 1e-9);
        assertEquals(-0.1, p92.get("changePrice").getAsDouble(), 1e-9);
        settle();
        open(a, station);
        latest = ((TextView) pop(R.id.tv_fuellatest)).getText().toString();
        assertTrue(latest, latest.startsWith("李四（") && latest.endsWith("）：这里92#优惠0.1元"));

        // With the network down, the fuel-record button's request fails and shows the load-failed
        // toast.
        networkDown();
        toastIs("数据加载失败，请稍后重试", () -> click(pop(R.id.tv_fuelrecord)));
    }

    // ---- navigate

    @Test
    public void goThereWithoutBaiduMapsOffersToInstallIt() {
        NewMapMainActivity a = openMap();
        open(a, server.db.byId("parks", 3));
        click(pop(R.id.tv_gothere));
        // No Baidu Maps app is installed under Robolectric, so the popup offers to install it in
        // an alert.
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？",
                shadowOf(d).getMessage().toString());
        click(d.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString()
                .startsWith("market://"));
    }

    // ---- parking spot

    @Test
    public void recordParkingSpotThenFindItAgainAndAFailedFixDoesNotRepeat() {
        // A controller is used so that pause and resume can be driven; the record button's label
        // is checked after each of them.
        org.robolectric.android.controller.ActivityController<NewMapMainActivity> c =
                org.robolectric.Robolectric.buildActivity(NewMapMainActivity.class).setup();
        NewMapMainActivity a = c.get();
        settle();
        // With no spot stored, the button records a spot.
        assertEquals("记车位", text(a, R.id.tv_record));
        click(a, R.id.tv_record);
        Activity rec = next(a);
        assertEquals("北京市东城区东长安街", text(rec, R.id.et_address));
        // The record screen gets the located address and coordinates as intent extras.
        assertEquals(39.9087, rec.getIntent().getDoubleExtra("lat", 0), 1e-9);
        click(rec, R.id.tv_save);
        assertEquals("车位已记录", toast());
        // After the save, a pause and resume make the button show the saved spot as one to find.
        c.pause().resume();
        assertEquals("找车位", text(a, R.id.tv_record));
        click(a, R.id.tv_record);
        Activity park = next(a);
        assertEquals("北京市东城区东长安街", text(park, R.id.tv_name));
        click(park, R.id.iv_play);
        // No recording was saved, so play reports the file as missing.
        assertEquals("未录音或者录音文件已被删除", toast());
        // Finding the car closes the screen, and after the next resume the label is back to
        // recording.
        click(park, R.id.tv_find);
        assertTrue(park.isFinishing());
        c.pause().resume();
        assertEquals("记车位", text(a, R.id.tv_record));

        System.clearProperty("baidu.location"); // no fix
        // Without a fix the record screen still starts, carrying the cannot-locate address.
        click(a, R.id.tv_record);
        Intent failed = shadowOf(a).getNextStartedActivity();
        assertEquals("定位无法获取", failed.getStringExtra("address"));
        // With the fix back, the repair tab must only centre and search; the failed fix must not
        // start the record screen again.
        System.setProperty("baidu.location", START);
        click(a, R.id.tv_repair); // centres and searches, not the record screen again
        waitUntil("points", () -> shown(a, "points").contains(1));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theSpotsRecordingPlaysOneAtATimeAndAGoneFileIsTold() throws Exception {
        // The temp file is registered with ShadowMediaPlayer with a duration of 8000 ms and no
        // preparation delay.
        String audio = File.createTempFile("spot", ".amr").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The spot's address and audio path go into the login preferences that NewMyParkActivity
        // reads.
        loginShared().edit().putString("my_car_park_address", "北京市东城区东长安街").putString("my_car_park_audio", audio).commit();
        NewMyParkActivity park = start(NewMyParkActivity.class, null);
        click(park, R.id.iv_play);
        // The player is read from the activity field by reflection, and its buffering listener is
        // called with 100 percent.
        MediaPlayer first = ReflectionHelpers.getField(park, "mymMediaPlayer");
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(first, "mOnBufferingUpdateListener").onBufferingUpdate(first, 100);
        assertTrue(park.findViewById(R.id.iv_play).isEnabled()); // buffered: play can be tapped again
        click(park, R.id.iv_play);
        // The second tap ends the first player before playing again, so only one plays at a time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // the first one no longer plays

        String gone = new File(new File(audio).getParent(), "gone.amr").getPath();
        // Setting the gone file as the data source throws FileNotFoundException, which play turns
        // into the missing-file toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
        loginShared().edit().putString("my_car_park_audio", gone).commit();
        toastIs("未录音或者录音文件已被删除", () -> click(park, R.id.iv_play));
    }

    // ---- likes and the two content pages

    @Test
    public void drawerShowsLikesWithToastForNewOnesAndOpensAboutPages() {
        login(1);
        NewMapMainActivity a = openMap();
        // User 1's 72 likes appear in the drawer, a toast reports them, and the count is stored
        // under zannum.
        assertEquals("72", text(a, R.id.tv_zannum));
        assertEquals("最近您获得了72个赞！再接再厉哦！", toast());
        assertEquals(72, loginShared().getInt("zannum", 0));
        click(a, R.id.tv_zannum);
        Activity zan = next(a);
        // Both pages load into a WebView with the same id; only the end of each URL is checked.
        String url = shadowOf((android.webkit.WebView) zan.findViewById(R.id.wv_naiyo)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/jizan.html"));
        click(a, R.id.ll_aboutus);
        Activity about = next(a);
        url = shadowOf((android.webkit.WebView) about.findViewById(R.id.wv_naiyo)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/ahoutus.html"));
    }

    // ---- update

    @Test
    public void updateCheckSaysNewestOrDownloadsANewerVersionWhoseFileItsChecksRefuse() {
        NewMapMainActivity a = openMap();
        click(a, R.id.ll_checkupdate);
        // No seeded version is newer than the app's, so the check only toasts that the app is up
        // to date.
        assertEquals("当前版本是最新版本！", toast());

        // A row with version 12 and an apk URL is added, which makes a newer version available.
        JsonObject v = new JsonObject();
        v.addProperty("version", 12);
        v.addProperty("appVersionNumber", "2.2.0");
        v.addProperty("appVersionUrl", "/files/seed-carmanager-2.2.0.apk");
        v.addProperty("content", "修复问题。");
        server.db.insert("versions", v);
        click(a, R.id.ll_checkupdate);
        android.app.Dialog up = dialog();
        assertTrue(up instanceof com.solnevan.carmanager.util.UpdateDialog);
        assertEquals("新版本 2.2.0", ((TextView) up.findViewById(R.id.code_name)).getText().toString());
        click(up.findViewById(R.id.quit_ok));
        if (dialog() instanceof android.app.AlertDialog) { // not on wifi: confirm first
            ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The download of the seeded file fails with a toast, and notification 88888 is not left
        // behind.
        waitUntil("download ends", () -> "下载失败".equals(toast()));
        assertEquals(null, shadowOf(nm).getNotification(88888));
        // A ClientUpdate is built directly for the same apk URL to check that it can be confirmed
        // more than once.
        com.solnevan.carmanager.util.ClientUpdate update = new com.solnevan.carmanager.util.ClientUpdate(a,
                server.base() + "/files/seed-carmanager-2.2.0.apk", "修复问题。", "2.2.0");
        for (int i = 0; i < 2; i++) { // the same update confirmed again downloads again
            update.check();
            toastIs("下载失败", () -> {
                click(dialog().findViewById(R.id.quit_ok));
                if (dialog() instanceof android.app.AlertDialog) {
                    ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
                }
            });
        }

        // CancleUpdate, started with the quxiao extra, finishes at once.
        Intent cancel = new Intent(a, CancleUpdate.class).putExtra("quxiao", "Cancle");
        assertTrue(start(CancleUpdate.class, cancel).isFinishing());
    }

    @Test
    public void storageAllowedAfterTheUpdateAskedForItStartsTheUpdate() {
        // Storage writing is denied and version row 2 is made newer, so opening the map asks for
        // storage with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set(server.db.byId("versions", 2), "version", 12);
        NewMapMainActivity a = openMap();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // Granting both permissions through the result callback goes on to show the update dialog.
        a.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dialog() instanceof com.solnevan.carmanager.util.UpdateDialog);

        // A .zip URL is refused with the bad-address toast.
        server.db.byId("versions", 2).addProperty("appVersionUrl", "/files/seed-carmanager.zip");
        click(a, R.id.ll_checkupdate);
        assertEquals("app下载地址不正确！", toast());
    }

    // ---- free-car dialog, reservation, feedback, drawer

    @Test
    public void drawerAndButtonsFollowTheLoginState() {
        NewMapMainActivity a = openMap();
        assertEquals("登录/注册", text(a, R.id.tv_username));
        assertEquals(View.GONE, a.findViewById(R.id.ll_exit).getVisibility());
        // While logged out, each of these views opens the login screen.
        for (int id : new int[]{R.id.ll_carcare, R.id.iv_feedback, R.id.ll_duringfix, R.id.tv_username}) {
            click(a, id);
            started(a, NewLoginActivity.class);
        }
        click(a, R.id.iv_freecar);
        // In the free-car dialog this choice switches to the valet page, whose dial button calls
        // the service number.
        click(dialog().findViewById(R.id.tv_daike));
        assertEquals("代客服务", dialogText(R.id.tv_title));
        click(dialog().findViewById(R.id.tv_dial));
        assertEquals("tel:400-000-0000", shadowOf(a).getNextStartedActivity().getData().toString());
        click(dialog().findViewById(R.id.tv_carevaluate));
        started(a, NewLoginActivity.class);
        click(a, R.id.tv_refueling);
        click(a, R.id.tv_reservation);
        started(a, NewLoginActivity.class);
        // The replacement-car entry opens its own screen even while logged out.
        click(a, R.id.ll_replacecar);
        started(a, NewReplaceCarActivity.class);
        click(a, R.id.tv_repair);
        waitUntil("points", () -> shown(a, "points").contains(4));
        // Point 4 takes reservations, so its button is shown, and while logged out it leads to
        // login.
        open(a, server.db.byId("points", 4)); // 代步: it takes reservations
        click(pop(R.id.tv_fixreservation));
        started(a, NewLoginActivity.class);

        login(2); // no car
        // A new map is opened so that it reads user 2's login.
        NewMapMainActivity b = openMap();
        assertEquals("李四", text(b, R.id.tv_username));
        click(b, R.id.tv_refueling);
        click(b, R.id.tv_reservation);
        started(b, NewReservationCardActivity.class);
        // Logging out empties the user preference, clears Config.userBean, opens login and
        // finishes the map.
        click(b, R.id.ll_exit);
        started(b, NewLoginActivity.class);
        assertEquals("", loginShared().getString("user", null));
        assertEquals(null, com.solnevan.carmanager.common.Config.userBean);
        assertTrue(b.isFinishing());
    }
}
