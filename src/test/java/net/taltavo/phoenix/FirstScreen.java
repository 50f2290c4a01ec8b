package net.taltavo.phoenix;

import android.view.View;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README), not a test: the shop-server stand-in plus the app from its
 * launcher Splash, as on a first start; taps English and prints what Home shows.
 */
public class FirstScreen extends ShopTest {

    @Test
    public void show() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View languages = splash.findViewById(R.id.ll_lang);
        System.out.println("Splash: " + text(languages, R.id.btn_english) + " | " + text(languages, R.id.btn_arabic));
        splash.findViewById(R.id.btn_english).performClick();
        Home home = next(splash, Home.class);
        System.out.println("Home (stand-in at " + server.baseUrl() + "):");
        for (String line : HomeTest.shown(home)) System.out.println("  " + line);
    }
}
