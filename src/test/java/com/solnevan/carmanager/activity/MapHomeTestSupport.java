package com.solnevan.carmanager.activity;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.solnevan.carmanager.AppTest;
import com.solnevan.carmanager.R;

import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Helpers of the map home tests: the map stand-in's markers, a finger on the map, the open popup. */
public abstract class MapHomeTestSupport extends AppTest {

    // ---- helpers: the map stand-in's markers, a finger on the map, the open popup

    static BaiduMap baidu(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    static List<Marker> markers(Activity a) {
        return markers(baidu(a));
    }

    /** The marker drawn at a place, or null. */
    static Marker markerAt(Activity a, JsonObject place) {
        for (Marker m : markers(a)) {
            if (Math.abs(m.getPosition().latitude - place.get("lat").getAsDouble()) < 1e-7
                    && Math.abs(m.getPosition().longitude - place.get("lng").getAsDouble()) < 1e-7) {
                return m;
            }
        }
        return null;
    }

    /** Ids of the places of a table that have a marker of their own on the map. */
    Set<Integer> shown(Activity a, String table) {
        Set<Integer> ids = new TreeSet<>();
        for (JsonObject row : server.db.table(table)) {
            if (markerAt(a, row) != null) ids.add(row.get("id").getAsInt());
        }
        return ids;
    }

    /** The icon resource of a place's marker (0: a picture the app made, e.g. the enlarged one; -1: none). */
    static int icon(Activity a, JsonObject place) {
        Marker m = markerAt(a, place);
        if (m == null) return -1;
        try {
            Field f = Marker.class.getDeclaredField("icon");
            f.setAccessible(true);
            Object d = f.get(m);
            Field r = d.getClass().getDeclaredField("resId");
            r.setAccessible(true);
            return r.getInt(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        a.findViewById(R.id.bmapView).dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(Activity a, LatLng at) {
        Point p = baidu(a).getProjection().toScreenLocation(at);
        touch(a, MotionEvent.ACTION_DOWN, p.x, p.y - 2);
        touch(a, MotionEvent.ACTION_UP, p.x, p.y - 2);
        settle();
    }

    static NewMapMainActivity shownMap;

    static PopupWindow popup() {
        try {
            Field f = NewMapMainActivity.class.getDeclaredField("menuWindow");
            f.setAccessible(true);
            return (PopupWindow) f.get(shownMap);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static View pop(int id) {
        return popup().getContentView().findViewById(id);
    }

    /** Every place with a marker of its own has the value asked for, and there is at least one. */
    boolean onlyShown(Activity a, String table, java.util.function.Predicate<JsonObject> rule) {
        Set<Integer> ids = shown(a, table);
        return !ids.isEmpty() && ids.stream().allMatch(id -> rule.test(server.db.byId(table, id)));
    }

    static boolean hasType(JsonObject point, int type) {
        return point.getAsJsonArray("types").toString().matches(".*\\b" + type + "\\b.*");
    }

    /** A station with a price below the usual one. */
    static boolean cheap(JsonObject station) {
        return station.toString().contains("\"changePrice\":-");
    }

    NewMapMainActivity openMap() {
        NewMapMainActivity a = start(NewMapMainActivity.class, null);
        shownMap = a;
        waitUntil("markers", () -> !markers(a).isEmpty());
        settle();
        return a;
    }

    /** Opens the popup of a place: its own marker is tapped (the map zooms in on a cluster first). */
    void open(Activity a, JsonObject place) {
        LatLng at = new LatLng(place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
        for (int i = 0; i < 6 && markerAt(a, place) == null; i++) {
            tap(a, at);
        }
        tap(a, at);
        waitUntil("popup", () -> popup() != null && popup().isShowing());
    }

    static void click(View v) {
        v.performClick();
        settle();
    }

    static JsonObject set(JsonObject row, String key, Number value) {
        row.addProperty(key, value);
        return row;
    }

    static int count(View listView) {
        return ((android.widget.AdapterView<?>) listView).getAdapter().getCount();
    }

    static android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    NewMapMainActivity openTab(int tab, String table, int id) {
        NewMapMainActivity a = openMap();
        click(a.findViewById(tab));
        waitUntil("tab", () -> shown(a, table).contains(id));
        return a;
    }

}
