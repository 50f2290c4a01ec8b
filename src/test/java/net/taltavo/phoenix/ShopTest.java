package net.taltavo.phoenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.stub.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
