/*
 * Drives the Search and Filter screens from Home against the test server. Results are read from
 * dataHelper.discover_game_Array, which results(n) polls until it holds exactly n items. login()
 * goes through the real Login screen so that the demo user's search history is loaded from the
 * server. The Filter test drags the range slider with raw touch events, idling the main looper
 * after each one. It then checks that the next search keeps to the range and the ticked categories
 * until Filter's refresh resets them.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Filter;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Login;
import net.taltavo.phoenix.Activities.Search;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Fragments.about_us;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 32 and 33: Search with its history and suggestions, and the Filter's range and categories. */
public class SearchTest extends ShopTest {

    @Test
    public void searchFromHomesBottomBarWithHistoryAndSuggestions() {
        Search search = openSearch(login());
        RecyclerView history = search.findViewById(R.id.search_history);
        RecyclerView grid = search.findViewById(R.id.discover);
        // home's Discover items fill the grid until the first search
        row(grid, 0);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("controller", text(row(history, 1), R.id.txt));

        // Tapping history row 1 runs that entry as a search, which brings back three titles.
        tap(history, 1);
        assertEquals(Arrays.asList("DualSense Controller", "DualSense Controller Red", "Xbox Wireless Controller"), results(3));
        assertEquals("DualSense Controller", text(row(grid, 0), R.id.txt_name));

        AutoCompleteTextView field = search.findViewById(R.id.edt_search);
        field.setText("shadow");
        // Typing opens the suggestions popup, and the wait holds until it shows.
        waitUntil("suggestions", field::isPopupShowing);
        assertEquals(2, field.getAdapter().getCount());
        // Picking suggestion 1 and completing runs a search for it, which gives one result.
        field.setListSelection(1);
        field.performCompletion();
        assertEquals(Arrays.asList("Shadow Blade Deluxe (PS5)"), results(1));
    }

    @Test
    public void filterFromHomeNarrowsTheNextSearchToTheRangeAndTickedCategories() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitUntil("home", () -> dataHelper.popular_game_Array.size() > 0);
        home.findViewById(R.id.img_filter).performClick();
        Filter filter = next(home, Filter.class);
        RecyclerView categories = filter.findViewById(R.id.filter_recycler);
        row(categories, 0);

        // drag the upper thumb left until its label reads 18 KD or less (across the slider at most)
        RangeSeekBar<?> slider = filter.findViewById(R.id.rangeSeekBar);
        // Starting at the slider's right edge and stepping left one pixel at a time, the first
        // loop goes until the slider becomes pressed, which means the upper thumb is caught. The
        // second loop drags it until dataHelper.max is 18 or less. The x > 0 check keeps both
        // loops within the slider's width.
        float x = slider.getWidth();
        while (!slider.isPressed() && x > 0) touch(slider, MotionEvent.ACTION_DOWN, --x, slider.getHeight() / 2f);
        while (dataHelper.max > 18 && x > 0) touch(slider, MotionEvent.ACTION_MOVE, --x, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f);
        assertEquals(dataHelper.max + " KD", text(filter, R.id.txt_max));
        // The last step can land just under 18, so anything from 17 to 18 is accepted; the label
        // must match dataHelper.max either way.
        assertTrue(dataHelper.max >= 17 && dataHelper.max <= 18);

        assertEquals("PlayStation Games", text(row(categories, 0), R.id.txt_title));
        tap(categories, 0);
        // A ticked category shows as its img_logo turning visible.
        assertEquals(View.VISIBLE, row(categories, 0).findViewById(R.id.img_logo).getVisibility());
        filter.findViewById(R.id.btn_apply).performClick();
        assertTrue(filter.isFinishing());

        Search search = openSearch(home);
        type(search, R.id.edt_search, "a");
        search.findViewById(R.id.img_search).performClick();
        // "a" matches 21 items; the range drops Goal Master (19.9), Shadow Blade Deluxe (24) and
        // Dragon Saga (21), the category the Xbox, Switch, console, accessory and card items
        assertEquals(Arrays.asList("Shadow Blade (PS5)", "Street Racer X (PS5)"), results(2));

        // Filter opens again at the range in use; its refresh resets the range the search uses
        String max = text(filter, R.id.txt_max);
        home.findViewById(R.id.img_filter).performClick();
        Filter again = next(home, Filter.class);
        RangeSeekBar<?> range = again.findViewById(R.id.rangeSeekBar);
        assertEquals(max, text(again, R.id.txt_max));
        assertEquals(max, range.getSelectedMaxValue() + " KD");
        // imagesearch resets the range so that the label reads 300 KD. After apply, "deluxe" finds
        // the 24 KD item that the earlier range dropped.
        again.findViewById(R.id.imagesearch).performClick();
        assertEquals("300 KD", text(again, R.id.txt_max));
        again.findViewById(R.id.btn_apply).performClick();
        search = openSearch(home);
        type(search, R.id.edt_search, "deluxe");
        search.findViewById(R.id.img_search).performClick();
        assertEquals(Arrays.asList("Shadow Blade Deluxe (PS5)"), results(1));  // 24 KD
    }

    @Test
    public void newQueriesStartAtTheFirstPageAndAQueryCanFindNothing() {
        Search search = openSearch(Robolectric.buildActivity(Home.class).setup().get());
        RecyclerView grid = search.findViewById(R.id.discover);
        type(search, R.id.edt_search, "x");
        search.findViewById(R.id.img_search).performClick();
        assertEquals(10, results(10).size());
        // scrolled to its end, the grid asks for the next page: "x" matches 11 items
        row(grid, 0);
        // row(grid, 0) makes sure the grid is laid out, and the large scroll then reaches its end
        // and asks for page two.
        grid.smoothScrollBy(0, 100000);
        assertEquals("Cyber Run (Xbox)", results(11).get(10));

        // The new query replaces the 11 results instead of adding to them, because results(2)
        // waits for exactly 2.
        type(search, R.id.edt_search, "shadow");
        search.findViewById(R.id.img_search).performClick();
        assertEquals(Arrays.asList("Shadow Blade (PS5)", "Shadow Blade Deluxe (PS5)"), results(2));

        type(search, R.id.edt_search, "zzz");
        search.findViewById(R.id.img_search).performClick();
        // With no matches, the wait is on the loading dialog closing, since a count of 0 could be
        // read before the search has run.
        waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void clearingTheHistoryEmptiesItHereAndOnTheServer() {
        Search search = openSearch(login());
        RecyclerView history = search.findViewById(R.id.search_history);
        // Waits for the server's history to show before clearing it.
        row(history, 1);
        search.findViewById(R.id.txt_clear).performClick();
        waitUntil("history cleared", () -> history.getAdapter().getItemCount() == 0);
        // signing in again brings back no history
        login();
        assertEquals(new ArrayList<String>(), dataHelper.search_history);
    }

    @Test
    public void searchsDrawerRowsAndCartBadgeWork() {
        Search search = openSearch(Robolectric.buildActivity(Home.class).setup().get());
        RecyclerView grid = search.findViewById(R.id.discover);
        row(grid, 0).findViewById(R.id.txt_add).performClick();
        // Adding from a result row makes Search's own badge visible with a count of 1.
        waitUntil("cart badge", () -> search.findViewById(R.id.cart_badge).getVisibility() == View.VISIBLE);
        assertEquals("1", text(search, R.id.cart_badge));

        DrawerLayout drawer = search.findViewById(R.id.dl);
        // The drawer works in Search too: ly_about puts about_us into relative_home.
        drawer.openDrawer(Gravity.START);
        search.findViewById(R.id.ly_about).performClick();
        waitUntil("about us", () -> search.getSupportFragmentManager().findFragmentById(R.id.relative_home) instanceof about_us);
    }

    /** Signs the demo user in through the Login screen and returns the Home it opens. */
    private Home login() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // drops the permission requests of the screens opened before
        }
        type(login, R.id.edt_email, "demo@phoenix.example");
        type(login, R.id.edt_pass, "demo1234");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for Login to start its next activity, then next(...) returns it as Home.
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, Home.class);
    }

    private static Search openSearch(Home home) {
        // Waits for Home's popular data before opening Search, since Search's grid starts out with
        // Home's items.
        waitUntil("home", () -> dataHelper.popular_game_Array.size() > 0);
        home.findViewById(R.id.imageButtonsearch).performClick();
        return next(home, Search.class);
    }

    /** The titles in the results grid once it holds n items. */
    private static List<String> results(int n) {
        // The size must match exactly rather than at least, so a longer list left over from an
        // earlier query doesn't pass.
        waitUntil(n + " results", () -> dataHelper.discover_game_Array.size() == n);
        List<String> titles = new ArrayList<>();
        for (dataHelper.product_model p : dataHelper.discover_game_Array) titles.add(p.title);
        return titles;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event's down time and event time are both t. The main looper is idled so that the
        // slider's handlers and label updates run before the next step.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSearchThatFailsShowsTheConnectionError() {
        Search search = openSearch(Robolectric.buildActivity(Home.class).setup().get());
        // The server stops only after Search is open, so it is the search request that fails.
        server.stop();
        type(search, R.id.edt_search, "shadow");
        search.findViewById(R.id.img_search).performClick();
        waitUntil("the connection error", () -> search.getString(R.string.connectionError).equals(dialogText()));
    }

    /** Hearts on two results tapped before the first answer: both fill, as the server saved them. */
    @Test
    public void heartsOnTwoResultsTappedBeforeTheAnswersBothFill() throws Exception {
        RecyclerView grid = openSearch(login()).findViewById(R.id.discover);
        View first = row(grid, 0).findViewById(R.id.img_like), second = row(grid, 1).findViewById(R.id.img_like);
        first.performClick();
        second.performClick();
        waitUntil("two filled hearts", () -> heart(row(grid, 0)) == R.drawable.like && heart(row(grid, 1)) == R.drawable.like);
        // Two entries on the server show that both saves arrived there, not just the two icons.
        assertEquals(2, call("getWishList", dataHelper.user_token).getJSONArray("data").length());
    }

    private static int heart(View row) {
        // Unlike ProductTest's heart, this one takes the whole row and finds img_like itself.
        return shadowOf(((ImageView) row.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
    }
}
