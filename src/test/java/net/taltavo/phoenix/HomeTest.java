/*
 * Checks Home as Splash leads to it, against the server's seed file. The cases are a first start
 * with a language choice, a start with a saved login, starts with the server stopped or failing,
 * and a catalogue with one section removed. shown reads Home's slide, stores row and the four
 * SECTIONS into text lines in a fixed order, and the tests compare those lines as whole lists.
 * FirstScreen uses shown for printing as well.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Splash;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.stub.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTest extends ShopTest {

    /**
     * Title view and list of each home section, in the order popular, deals, new and pre-order.
     * The seed's first four sections must come in that same order for the first-start comparison
     * to hold.
     */
    private static final int[][] SECTIONS = {{R.id.txt_popular_game, R.id.popular_game_recycler},
            {R.id.txt_deals, R.id.deals_recycler}, {R.id.txt_new, R.id.new_recycler}, {R.id.txt_pre, R.id.pre_recycler}};

    @Test
    public void firstStartInEnglishShowsHomeFromTheSeedTheCartBadgeAndTheDrawer() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View english = splash.findViewById(R.id.btn_english);
        assertEquals(View.VISIBLE, english.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_arabic).getVisibility());
        // A cart line is put on the server under the app's temporary unique id before English is
        // tapped, so that Home's cart request finds it.
        call("addtocart", "", "temp_uniqueid", String.valueOf(dataHelper.unique_id), "product_id", 14, "quantity", 2);
        english.performClick();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LANG", null));
        Home home = next(splash, Home.class);

        // The expected lines are built from the seed file itself. Product ids map to titles, and
        // each section lists at most its first 10 ids, so a section with 12 ids gives 10 titles.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(ShopServer.SEED)), StandardCharsets.UTF_8));
        JSONArray products = seed.getJSONArray("products"), vendors = seed.getJSONArray("vendors"), slides = seed.getJSONArray("slideshow");
        Map<Integer, String> titles = new HashMap<>();
        for (int i = 0; i < products.length(); i++) titles.put(products.getJSONObject(i).getInt("id"), products.getJSONObject(i).getString("title"));
        List<String> stores = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < vendors.length(); i++) stores.add(vendors.getJSONObject(i).getString("name"));
        expected.add("Slide 1 of " + slides.length() + ": " + slides.getJSONObject(0).getString("title"));
        expected.add("Stores: " + String.join(", ", stores));
        for (int s = 0; s < 4; s++) {  // popular, deals, new, pre-order; getHome gives 10 items at most
            JSONObject section = seed.getJSONArray("sections").getJSONObject(s);
            List<String> items = new ArrayList<>();
            for (int i = 0; i < section.getJSONArray("products").length() && i < 10; i++) items.add(titles.get(section.getJSONArray("products").getInt(i)));
            expected.add(section.getString("title") + ": " + String.join(", ", items));
        }
        assertEquals(expected, shown(home));
        home.findViewById(R.id.imageButtonhome).performClick();  // Home again, from the lists loaded
        idle();
        assertEquals(expected, shown(home));

        waitUntil("the cart badge", () -> Home.cart_badge.getVisibility() == View.VISIBLE);
        assertEquals("1", Home.cart_badge.getText().toString());  // one line, of two pieces

        DrawerLayout drawer = home.findViewById(R.id.dl);
        home.findViewById(R.id.imagemenu).performClick();
        slide(drawer, true);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void loggedInStartRefreshesTheUserAndAddressesThenShowsHome() throws Exception {
        logIn();
        prefs().edit().putBoolean("select_language", true).putString("user_name", "Old Name").commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("LANG", "en").commit();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitUntil("Home to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("Demo User", prefs().getString("user_name", null));
        assertEquals("demo@phoenix.example", prefs().getString("user_email", null));
        assertEquals(1, dataHelper.address_array.size());
        dataHelper.address_model address = dataHelper.address_array.get(0);
        assertEquals(Arrays.asList("Hawalli", "Salmiya", "12", 1), Arrays.asList(address.state_name, address.area_name, address.street, address.is_default));

        Home home = next(splash, Home.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_editprofile).getVisibility());
        // shown waits for the sections, so the search history checked next comes from getHome's
        // answer.
        shown(home);
        assertEquals(Arrays.asList("racer", "controller"), dataHelper.search_history);  // getHome asked as this user
    }

    @Test
    public void homeWithoutServerShowsConnectionErrorWhoseButtonTriesAgain() throws Exception {
        // The port is kept so the server can be started again where the app's requests already
        // point.
        int port = server.port();
        server.stop();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.btn_english).performClick();
        Home home = next(splash, Home.class);

        waitUntil("the connection error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.connectionError), dialogText());
        server = ShopServer.start(port);
        // The error button retries the home request. Entry 2 of shown is the first section,
        // Popular, once it has loaded.
        error.findViewById(R.id.btn).performClick();
        assertTrue(shown(home).get(2).startsWith("Popular: "));
        assertFalse(error.isShowing());
    }

    /** What Home shows once loaded: the slide, the stores row, and each section's title and items. */
    static List<String> shown(Home home) {
        // Waits on pre_recycler, the last of SECTIONS, until it has both adapter items and
        // laid-out rows. It then reads the first slide with the slide count, the stores row and
        // each section, six lines in all.
        View v = home.findViewById(R.id.relative_home);
        RecyclerView last = v.findViewById(R.id.pre_recycler);
        waitUntil("Home's sections", () -> last.getAdapter().getItemCount() > 0 && last.getChildCount() > 0);
        List<String> lines = new ArrayList<>();
        lines.add("Slide 1 of " + dataHelper.slide_Array.size() + ": " + text(v, R.id.txt_slide));
        lines.add("Stores: " + texts(v.findViewById(R.id.latest_store_recycler), R.id.txt_store_cat));
        for (int[] s : SECTIONS) lines.add(text(v, s[0]) + ": " + texts(v.findViewById(s[1]), R.id.txt_name));
        return lines;
    }

    /** The text of view id in each row, each row scrolled into view in turn. */
    private static String texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i), id));
        return String.join(", ", texts);
    }

    @Test
    public void loggedInStartGoesHomeWhenItsAddressRequestFails() throws Exception {
        // Splash is built while the server runs, and the server is stopped before the address
        // request is made by hand, so only that step fails. Home must still be the next screen.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        server.stop();
        splash.getHttpResponse();  // the address step of a logged-in start, after userDetails
        waitUntil("Home to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeWithThreeSectionsIgnoresATapOnTheFourthHeader() throws Exception {
        // The server's private catalog and its sections list are reached by reflection; removing
        // index 3 takes away the pre-order section.
        Field catalog = ShopServer.class.getDeclaredField("catalog");
        catalog.setAccessible(true);
        Object c = catalog.get(server);
        Field sections = c.getClass().getDeclaredField("sections");
        sections.setAccessible(true);
        ((List<?>) sections.get(c)).remove(3);  // getHome answers popular, deals and new only
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitUntil("the new products", () -> dataHelper.new_products_Array.size() > 0);
        // Activities started during loading are cleared, so a non-null next activity could only
        // come from the two taps.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.image_pre).performClick();
        home.findViewById(R.id.rly_pre).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
