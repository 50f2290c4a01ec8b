package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.stub.ShopServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the shop-server stand-in, started on a free port for each
 * test and reached the way the app reaches its server: through dataHelper.base_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    /** dataHelper's first values: its static state outlives a test, the preferences do not. */
    private static final Map<Field, Object> FIRST = new HashMap<>();

    protected ShopServer server;

    @Before
    public void startShop() throws Exception {
        for (Field f : dataHelper.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            Object value = f.get(null);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (FIRST.containsKey(f)) f.set(null, FIRST.get(f));
            else FIRST.put(f, value);
        }
        server = ShopServer.start(0);
        dataHelper.base_url = server.baseUrl();
    }

    @After
    public void stopShop() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds (network answers come on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Like next(), for a screen the test then pauses, resumes or leaves. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Leaves a screen as the back key does. */
    protected static void back(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The message of the alert on top (dialog_view), or "" when none shows. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.txt);
        return t == null ? "" : t.getText().toString();
    }

    /** Types into the field of the given id on an Activity, a Dialog or a Fragment. */
    protected static void type(Object on, int id, String s) {
        View field = on instanceof Activity ? ((Activity) on).findViewById(id)
                : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((Fragment) on).getView().findViewById(id);
        ((EditText) field).setText(s);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Row i of a list, scrolled into view once the list has laid it out. */
    protected static View row(RecyclerView list, int i) {
        waitUntil("row " + i, () -> {
            list.scrollToPosition(i);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits for the list of the given id to hold n rows and show the first: the list. */
    protected static RecyclerView rows(Activity screen, int id, int n) {
        waitUntil(n + " rows", () -> {
            RecyclerView list = screen.findViewById(id);
            return list != null && list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(0) != null;
        });
        return screen.findViewById(id);
    }

    /** A finger's tap on a row, as RecyclerItemClickListener reads it. */
    protected static void tap(RecyclerView list, int i) {
        View row = row(list, i);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Steps the drawer's slide as frames would (Robolectric draws none) until it is open or shut. */
    protected static void slide(DrawerLayout drawer, boolean open) {
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Opens Home's drawer and taps one of its rows, which closes it. */
    protected static void drawerRow(Home home, int row) {
        DrawerLayout drawer = home.findViewById(R.id.dl);
        home.findViewById(R.id.imagemenu).performClick();
        slide(drawer, true);
        home.findViewById(row).performClick();
        slide(drawer, false);
    }

    /** The preferences where Login keeps the session. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Phoenix", 0);
    }

    /** Calls the stand-in as another client would; key/value pairs make the JSON body. The whole answer. */
    protected JSONObject call(String name, String token, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Logs the demo user in and stores the session as Login does: the token. */
    protected String logIn() throws Exception {
        JSONObject user = call("loginAccount", "", "login_username", "demo@phoenix.example", "login_password", "demo1234").getJSONObject("data");
        prefs().edit().putBoolean("islogin", true).putString("user_token", user.getString("api_token"))
                .putString("user_name", user.getString("name")).putString("user_phone", user.getString("mobile")).commit();
        return user.getString("api_token");
    }
}
