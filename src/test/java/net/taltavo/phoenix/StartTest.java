package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends ShopTest {

    @Test
    public void firstStartChoosesEnglishThenHomeOpensItsDrawer() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View english = splash.findViewById(R.id.btn_english);
        assertEquals(View.VISIBLE, english.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_arabic).getVisibility());

        english.performClick();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LANG", null));

        Home home = next(splash, Home.class);
        DrawerLayout drawer = home.findViewById(R.id.dl);
        home.findViewById(R.id.imagemenu).performClick();
        // Robolectric draws no frames: step the drawer's slide as frames would.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
