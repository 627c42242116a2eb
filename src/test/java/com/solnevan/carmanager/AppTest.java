package com.solnevan.carmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.solnevan.carmanager.bean.UserBean;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.view.myspinner.WheelView;
import com.solnevan.carmanager.view.myspinner.comomData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the backend stand-in runs in the test JVM and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String START = "39.9087,116.3975,北京市东城区东长安街";
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        serverBack();
        System.setProperty("baidu.location", START);
        Config.userBean = null;
        grantAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void grantAll(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Requests go to the stand-in's API. */
    protected void serverBack() {
        System.setProperty("carmanager.server", server.base());
    }

    /** From now on each request is answered with a web page of the stand-in instead of JSON. */
    protected void answerWithAPage() {
        System.setProperty("carmanager.server", server.base() + "/jizan.html?");
    }

    /** From now on no server answers, as when the network is down. */
    protected static void networkDown() {
        System.setProperty("carmanager.server", "http://127.0.0.1:1");
    }

    /** Runs the main looper until the condition holds, or fails after twenty seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            looper.idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            looper.poll(100);
        }
    }

    /** Lets the requests under way answer and the main looper settle. */
    public static void settle() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 10; i++) {
            looper.idle();
            looper.poll(50);
        }
        looper.idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static SharedPreferences loginShared() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginShared", Context.MODE_PRIVATE);
    }

    /** Logs the seed user in the way the login screen leaves it: saved in loginShared and in Config. */
    protected UserBean login(int userId) {
        JsonObject row = server.db.byId("users", userId);
        loginShared().edit().putString("user", row.toString()).commit();
        Config.userBean = new Gson().fromJson(row, UserBean.class);
        return Config.userBean;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity the given one started last, built and set up. */
    protected static Activity next(Activity from) {
        Intent it = shadowOf(from).getNextStartedActivity();
        if (it == null) throw new AssertionError("no activity started from " + from);
        try {
            return start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the given screen started next, once it has started something, which must be of that type. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        waitUntil("a screen started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Turns the open picker's wheel to the entry of that name (null: leaves it) and confirms. */
    protected static void pick(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView w = (WheelView) ((LinearLayout) d.findViewById(R.id.ll_content)).getChildAt(0);
        for (int i = 0; name != null && !name.equals(((comomData) w.getSeletedItem()).getMyName()); i++) {
            if (i > 50) throw new AssertionError("no " + name + " in the picker");
            w.setSeletion(i);
        }
        d.findViewById(R.id.btn_confirm).performClick();
        settle();
    }

    protected static View row(Activity a, int listId, int pos) {
        AdapterView<?> lv = a.findViewById(listId);
        return lv.getAdapter().getView(pos, null, lv);
    }

    protected static void tapRow(Activity a, int listId, int pos) {
        AdapterView<?> lv = a.findViewById(listId);
        lv.performItemClick(row(a, listId, pos), pos, pos);
        settle();
    }

    protected static String rowText(Activity a, int listId, int pos, int id) {
        return ((TextView) row(a, listId, pos).findViewById(id)).getText().toString();
    }

    protected static int count(Activity a, int listId) {
        return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
    }

    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        settle();
    }

    /** The markers on the map stand-in (read through its package-private overlay list). */
    public static List<Marker> markers(BaiduMap map) {
        try {
            Method m = BaiduMap.class.getDeclaredMethod("overlays");
            m.setAccessible(true);
            List<Marker> out = new ArrayList<>();
            for (Object o : (List<?>) m.invoke(map)) {
                if (o instanceof Marker) out.add((Marker) o);
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the action and waits for its toast, which must be the expected one. */
    protected static void toastIs(String expected, Runnable action) {
        ShadowToast.reset();
        action.run();
        try {
            waitUntil(expected, () -> expected.equals(toast()));
        } catch (AssertionError e) {
            assertEquals(expected, toast());
        }
    }
}
