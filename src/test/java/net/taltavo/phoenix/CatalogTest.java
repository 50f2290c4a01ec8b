/*
 * Drives the shop's browsing screens under Robolectric against the shop server that ShopTest
 * provides. Each test builds Home or a list screen, taps through to the next screen and checks the
 * rows its adapters hold. Paged lists are pushed with scrollToEnd and checked by item count. A
 * page added twice, lost on resume or requested after an empty page therefore shows up as a wrong
 * number. Screens read what to load from static fields of dataHelper and Store, so tests that
 * build a screen directly set those fields first. Each asynchronous answer is awaited with
 * waitUntil before the views are read.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Bio;
import net.taltavo.phoenix.Activities.Category1;
import net.taltavo.phoenix.Activities.Games_Category;
import net.taltavo.phoenix.Activities.Get_More_Product;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.News_List;
import net.taltavo.phoenix.Activities.Product_List;
import net.taltavo.phoenix.Activities.Store;
import net.taltavo.phoenix.Activities.Vendors_List;
import net.taltavo.phoenix.Data.dataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Browsing the catalogue: home sections, stores with their bio, news and products, all stores, categories. */
public class CatalogTest extends ShopTest {

    /**
     * The popular header opens Get_More_Product, which holds 10 items after the first page and 12
     * after the second (10 + 2). A third request is still made. Once it comes back empty, a
     * further scroll must not ask again, so the count stays at 12.
     */
    @Test
    public void sectionHeaderListsItsProductsPageByPage() {
        Home home = home().get();
        home.findViewById(R.id.rly_popular_game).performClick();
        Get_More_Product more = next(home, Get_More_Product.class);
        RecyclerView grid = more.findViewById(R.id.products_recycler);
        waitUntil("the first page", () -> count(grid) == 10);
        assertEquals("Popular", text(more, R.id.txt_titlep));
        assertEquals("Goal Master 25 (PS5)", text(row(grid, 1), R.id.txt_name));

        scrollToEnd(grid);
        waitUntil("the second page", () -> count(grid) == 12);
        assertEquals("Street Racer X (PS5)", text(row(grid, 11), R.id.txt_name));
        scrollToEnd(grid);
        // The loading dialog being up right after the scroll is what shows that the third page was
        // requested.
        assertTrue("the third page is asked for", ShadowDialog.getLatestDialog().isShowing());
        waitUntil("the empty third page", () -> !ShadowDialog.getLatestDialog().isShowing());
        scrollToEnd(grid);
        assertFalse("no page after an empty one", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, count(grid));
    }

    /**
     * Game Zone is row 0 of Home's stores list. Its screen shows 6 latest items, 5 category rows
     * and all three tabs, and each tab opens a screen of its own.
     */
    @Test
    public void storesRowOpensTheStoreWithItsBioNewsAndOffers() {
        Home home = home().get();
        tap(home.findViewById(R.id.latest_store_recycler), 0);
        Store store = next(home, Store.class);
        assertEquals("Game Zone", text(store, R.id.txt_title));
        assertEquals("Hawalli, Salmiya, 10, Salem Al Mubarak St, 2", text(store, R.id.txt_address));
        assertEquals(store.getString(R.string.open), text(store, R.id.txt_status));
        RecyclerView latest = store.findViewById(R.id.recycler1), categories = store.findViewById(R.id.recycler2);
        assertEquals(6, count(latest));
        assertEquals("Dragon Saga (PS5)", text(row(latest, 0), R.id.txt_name));
        assertEquals(5, count(categories));
        assertEquals("Xbox Games", text(row(categories, 1), R.id.txt_title));
        for (int tab : new int[]{R.id.bio, R.id.news, R.id.offer}) assertEquals(View.VISIBLE, store.findViewById(tab).getVisibility());

        // Here txt_latest is the control that opens Bio. The bio text is trimmed because only its
        // words are compared.
        store.findViewById(R.id.txt_latest).performClick();
        assertEquals("New releases and consoles since 2010.", text(next(store, Bio.class), R.id.bio).trim());

        store.findViewById(R.id.txt_news).performClick();
        ActivityController<News_List> news = open(store, News_List.class);
        RecyclerView list = news.get().findViewById(R.id.products_recycler);
        waitUntil("the first news", () -> count(list) == 10);
        assertEquals("Dragon Saga pre-orders open", text(row(list, 0), R.id.txt_title));
        scrollToEnd(list);
        waitUntil("the next news", () -> count(list) == 12);
        // Pausing and resuming News_List loads it again: after holding 12 items it must come back
        // with the 10 of the first page, neither keeping 12 nor appending to 22.
        news.pause().resume();
        waitUntil("the news again", () -> count(list) > 0);
        assertEquals("each news once, from the start", 10, count(list));
        back(news);

        store.findViewById(R.id.txt_offers).performClick();
        // Offers reuse the News_List screen; its title, not the class, tells it apart from the
        // news list.
        News_List offers = next(store, News_List.class);
        RecyclerView offerList = offers.findViewById(R.id.products_recycler);
        waitUntil("the offers", () -> count(offerList) == 3);
        assertEquals(offers.getString(R.string.offers_item), text(offers, R.id.txt_titlep));
    }

    /**
     * Row 2 of the all-stores list is the closed Retro Corner. Its Store screen carries the closed
     * status, 3 latest items, 3 category rows and only the bio tab, with news and offers gone.
     */
    @Test
    public void allStoresListOpensTheTappedStoreWithOnlyTheTabsItsFlagsAllow() {
        Home home = home().get();
        home.findViewById(R.id.image_more_store).performClick();
        Vendors_List all = next(home, Vendors_List.class);
        RecyclerView list = all.findViewById(R.id.store_recycler);
        waitUntil("the stores", () -> count(list) == 4);
        assertEquals("Pixel Store", text(row(list, 1), R.id.txt_storename));
        assertEquals(all.getString(R.string.close), text(row(list, 2), R.id.txt_status));

        tap(list, 2);
        Store store = next(all, Store.class);
        assertEquals("Retro Corner", text(store, R.id.txt_title));
        assertEquals(store.getString(R.string.close), text(store, R.id.txt_status));
        RecyclerView latest = store.findViewById(R.id.recycler1);
        assertEquals(3, count(latest));
        assertEquals("Charging Dock", text(row(latest, 0), R.id.txt_name));
        assertEquals(3, count(store.findViewById(R.id.recycler2)));
        assertEquals(View.VISIBLE, store.findViewById(R.id.bio).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.news).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.offer).getVisibility());
    }

    @Test
    public void allStoresKeepTheirListOnReturnAndSlidesStillOpenTheirOwnStore() {
        ActivityController<Home> homeScreen = home();
        Home home = homeScreen.get();
        home.findViewById(R.id.rly_more_store).performClick();
        // Home is paused while Vendors_List is in front and resumed after it is left, so the
        // slider check below runs on a Home that went through that cycle.
        homeScreen.pause();
        ActivityController<Vendors_List> all = open(home, Vendors_List.class);
        RecyclerView list = all.get().findViewById(R.id.store_recycler);
        waitUntil("the stores", () -> count(list) == 4);
        scrollToEnd(list);
        // With 4 stores the second page is empty; the loading dialog closing marks its answer.
        waitUntil("the empty second page", () -> !ShadowDialog.getLatestDialog().isShowing());
        // After the empty page, a pause and resume must still leave exactly 4 stores, neither
        // cleared nor doubled to 8.
        all.pause().resume();
        waitUntil("the stores again", () -> count(list) == 4);
        back(all);

        homeScreen.resume();
        // After 4.1 s of main-looper time, the slider's first child page must hold the Switch
        // family deals slide. A tap on it must open that slide's store, Pixel Store, with Space
        // Pets as its first latest item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        ViewGroup page = (ViewGroup) ((ViewGroup) home.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals("Switch family deals", text(page, R.id.txt_slide));
        page.getChildAt(0).performClick();
        Store store = next(home, Store.class);
        assertEquals("Pixel Store", text(store, R.id.txt_title));
        assertEquals("Space Pets (Switch)", text(row(store.findViewById(R.id.recycler1), 0), R.id.txt_name));
    }

    /**
     * Row 1 of Home's stores is Pixel Store. Its first category row lists 2 PlayStation products,
     * and its view-all link lists all its products in pages, 10 then 12.
     */
    @Test
    public void storeCategoryAndViewAllListTheStoresProductsPageByPage() {
        Home home = home().get();
        tap(home.findViewById(R.id.latest_store_recycler), 1);
        Store store = next(home, Store.class);
        tap(store.findViewById(R.id.recycler2), 0);
        ActivityController<Product_List> category = open(store, Product_List.class);
        RecyclerView grid = category.get().findViewById(R.id.products_recycler);
        waitUntil("the category's products", () -> count(grid) == 2);
        assertEquals("PlayStation Games", text(category.get(), R.id.txt_titlep));
        assertEquals("Street Racer X (PS5)", text(row(grid, 1), R.id.txt_name));
        back(category);

        store.findViewById(R.id.txt_view_all).performClick();
        ActivityController<Product_List> all = open(store, Product_List.class);
        RecyclerView allGrid = all.get().findViewById(R.id.products_recycler);
        waitUntil("the first page of all its products", () -> count(allGrid) == 10);
        assertEquals("Pixel Store", text(all.get(), R.id.txt_titlep));
        scrollToEnd(allGrid);
        waitUntil("the second page", () -> count(allGrid) == 12);
        // On resume the list starts again from its first page: 10 rows, not the 12 it held before.
        all.pause().resume();
        waitUntil("the list again", () -> count(allGrid) > 0);
        assertEquals("from the first page again", 10, count(allGrid));
    }

    /**
     * The menu button opens the categories. Xbox Games, row 1, opens Category1, whose stores and
     * ads cards each open a list under the category title.
     */
    @Test
    public void menuOpensCategoriesAndACategorysCardsListItsStoresAndProducts() {
        Home home = home().get();
        home.findViewById(R.id.imageButtonmenu).performClick();
        Games_Category categories = next(home, Games_Category.class);
        RecyclerView grid = categories.findViewById(R.id.games_category);
        waitUntil("the categories", () -> count(grid) == 6);
        assertEquals("PlayStation Games", text(row(grid, 0), R.id.txt_cat));

        tap(grid, 1);
        Category1 category = next(categories, Category1.class);
        assertEquals("Xbox Games", text(category, R.id.tv_cat_title));
        // the stores card lists every store under its title, again after a store's category row
        // (PlayStation Games) there
        ActivityController<Vendors_List> stores = categoryStores(category);
        storesCategoryRow(stores.get());
        back(stores);
        storesCategoryRow(categoryStores(category).get());

        // the ads card lists its products, after a store's category row too
        category.findViewById(R.id.ads).performClick();
        Product_List products = next(category, Product_List.class);
        RecyclerView list = products.findViewById(R.id.products_recycler);
        waitUntil("the category's products", () -> count(list) == 5);
        assertEquals("Xbox Games", text(products, R.id.txt_titlep));
        assertEquals("Galaxy Troopers (Xbox)", text(row(list, 0), R.id.txt_name));

        // back on Home its Stores row still holds every store; its more stores lists them under "Stores"
        assertEquals(4, count(home.findViewById(R.id.latest_store_recycler)));
        home.findViewById(R.id.image_more_store).performClick();
        Vendors_List all = next(home, Vendors_List.class);
        waitUntil("all stores", () -> count(all.findViewById(R.id.store_recycler)) == 4);
        // The title must read Stores, not the Xbox Games title the category path showed just
        // before.
        assertEquals("Stores", text(all, R.id.txt_title));
    }

    @Test
    public void optionFilterNarrowsTheListAndASearchMayFindNothing() {
        // Product_List reads which request and which category to load from dataHelper when it is
        // built, so both are set before buildActivity.
        dataHelper.selected_product_url = "getProducts";
        dataHelper.cat_id = 1;
        Product_List products = Robolectric.buildActivity(Product_List.class).setup().get();
        RecyclerView grid = products.findViewById(R.id.products_recycler);
        View filter = products.findViewById(R.id.img_filter);
        // The filter icon must be visible as well as the 6 products having arrived, since the
        // filter is tapped next.
        waitUntil("the products and their options", () -> count(grid) == 6 && filter.getVisibility() == View.VISIBLE);

        filter.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.listview);
        waitUntil("the option rows", () -> options.getChildCount() == 2);
        assertEquals("Genre", text(options.getChildAt(0), R.id.txt_title));
        ((Spinner) options.getChildAt(0).findViewById(R.id.checkbox)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn).performClick();
        waitUntil("the racing games", () -> count(grid) == 2);
        // The search bar echoes the applied filter as option name, value and a trailing separator.
        assertEquals("Genre Racing , ", text(products, R.id.txt_search));
        assertEquals("Speed Legends (PS5)", text(row(grid, 0), R.id.txt_name));

        // A text search keeps the genre filter: of the 2 racing games, only Street Racer X matches
        // street.
        type(products, R.id.edt_search, "street");
        products.findViewById(R.id.img_search).performClick();
        waitUntil("the search within the filter", () -> count(grid) == 1);
        assertEquals("Street Racer X (PS5)", text(row(grid, 0), R.id.txt_name));

        type(products, R.id.edt_search, "zzz");
        // The current first options entry is kept. A newly fetched options list, which is a
        // different object, then marks the answer to the zzz search.
        Object keys = dataHelper.searchkey_array.get(0);
        products.findViewById(R.id.img_search).performClick();
        // The options are fetched again once the products have been answered.
        waitUntil("the answer", () -> !dataHelper.searchkey_array.isEmpty() && dataHelper.searchkey_array.get(0) != keys);
        assertEquals(0, count(grid));
        assertFalse("no alert for an empty result", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Home with its home page loaded. */
    private static ActivityController<Home> home() {
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        // Home's data arrive in static dataHelper lists; a non-empty popular list is taken as the
        // home page having been answered.
        waitUntil("the home page", () -> !dataHelper.popular_game_Array.isEmpty());
        return home;
    }

    /** Category1's stores card (Xbox Games): every store, under its title. */
    private static ActivityController<Vendors_List> categoryStores(Category1 category) {
        category.findViewById(R.id.store).performClick();
        ActivityController<Vendors_List> stores = open(category, Vendors_List.class);
        RecyclerView list = stores.get().findViewById(R.id.store_recycler);
        waitUntil("its stores", () -> count(list) == 4);
        assertEquals("Xbox Games", text(stores.get(), R.id.txt_title));
        return stores;
    }

    /** Opens a list's first store and that store's first category row, then leaves both. */
    private static void storesCategoryRow(Vendors_List stores) {
        tap(stores.findViewById(R.id.store_recycler), 0);
        ActivityController<Store> store = open(stores, Store.class);
        tap(store.get().findViewById(R.id.recycler2), 0);
        // The product list opened from the category row is left at once, without waiting for its
        // rows.
        back(open(store.get(), Product_List.class));
        back(store);
    }

    private static int count(RecyclerView list) {
        // Counts the adapter's items, including rows not laid out on screen, which is why the
        // tests compare it with page sizes.
        return list.getAdapter().getItemCount();
    }

    /** Scrolls a list to its end and flings on, where the screens ask for their next page. */
    private static void scrollToEnd(RecyclerView list) {
        // Any running scroll is stopped first. A far scrollBy then lands on the last row, since
        // RecyclerView clamps it at the end. A one-pixel smooth scroll then sets the list
        // settling, which calls its scroll listeners again at the end.
        list.stopScroll();
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);
    }

    /**
     * Three paged screens are built directly, each after setting the static fields it reads. All
     * three first pages are awaited before the server is stopped, so every later request fails.
     */
    @Test
    public void aFailedRequestAfterALoadedPageShowsTheConnectionErrorAndAddsNothing() {
        dataHelper.selected_sec_id = 1;
        Get_More_Product more = Robolectric.buildActivity(Get_More_Product.class).setup().get();
        RecyclerView grid = more.findViewById(R.id.products_recycler);
        // News_List is pointed at the news of store 1 through Store.type and selected_vendor_id.
        Store.type = "news";
        dataHelper.selected_vendor_id = 1;
        News_List news = Robolectric.buildActivity(News_List.class).setup().get();
        RecyclerView list = news.findViewById(R.id.products_recycler);
        ActivityController<Vendors_List> stores = Robolectric.buildActivity(Vendors_List.class).setup();
        waitUntil("the first pages", () -> count(grid) == 10 && count(list) == 10
                && count(stores.get().findViewById(R.id.store_recycler)) == 4);

        server.stop();
        scrollToEnd(grid);
        // The failed second-page request must bring the connection error and leave the 10 rows as
        // they were.
        connectionError(more);
        assertEquals(10, count(grid));
        scrollToEnd(list);
        connectionError(news);
        assertEquals(10, count(list));
        // A resume makes Vendors_List ask again, and that failure must bring the error alert too.
        stores.pause().resume();
        connectionError(stores.get());
    }

    /**
     * Search is tapped twice before the first answer. The grid must end with the 1 match for
     * street, not 2 from both answers, and with no alert.
     */
    @Test
    public void aSearchWhileAPageIsLoadingListsOnlyItsOwnResults() {
        dataHelper.selected_product_url = "getProducts";
        dataHelper.cat_id = 1;
        Product_List products = Robolectric.buildActivity(Product_List.class).setup().get();
        RecyclerView grid = products.findViewById(R.id.products_recycler);
        waitUntil("the products and their options", () -> count(grid) == 6 && !dataHelper.searchkey_array.isEmpty());

        type(products, R.id.edt_search, "street");
        Object keys = dataHelper.searchkey_array.get(0);
        products.findViewById(R.id.img_search).performClick();
        // tapped again before the first search is answered
        products.findViewById(R.id.img_search).performClick();
        waitUntil("the options again", () -> !dataHelper.searchkey_array.isEmpty() && dataHelper.searchkey_array.get(0) != keys);
        assertEquals(1, count(grid));
        assertEquals("", dialogText());
    }

    /** Waits for the connection error alert and closes it. */
    private static void connectionError(Activity screen) {
        waitUntil("the connection error", () -> screen.getString(R.string.connectionError).equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** A store's latest items: hearts on two rows tapped before the first answer both fill, as the server saved them. */
    @Test
    public void heartsOnTwoLatestItemsTappedBeforeTheAnswersBothFill() throws Exception {
        // logIn gives the token used afterwards to read the wish list straight from the server.
        String token = logIn();
        RecyclerView latest = firstStoresLatest();
        View first = row(latest, 0).findViewById(R.id.img_like), second = row(latest, 1).findViewById(R.id.img_like);
        first.performClick();
        second.performClick();
        waitUntil("two filled hearts", () -> heart(row(latest, 0)) == R.drawable.like && heart(row(latest, 1)) == R.drawable.like);
        assertEquals(2, call("getWishList", token).getJSONArray("data").length());
    }

    /** A guest's heart on a store's latest item: the not-logged-in message, and the heart stays empty. */
    @Test
    public void guestsHeartOnALatestItemStaysEmpty() {
        RecyclerView latest = firstStoresLatest();
        row(latest, 0).findViewById(R.id.img_like).performClick();
        waitUntil("the alert", () -> "Please log in first".equals(dialogText()));
        // The main looper is run until empty before the heart is read, so a late change to it
        // would be seen.
        idle();
        assertEquals(R.drawable.unlike, heart(row(latest, 0)));
    }

    /**
     * Opens the first store of Home's stores row and returns that store's latest-items list.
     */
    private static RecyclerView firstStoresLatest() {
        Home home = home().get();
        tap(home.findViewById(R.id.latest_store_recycler), 0);
        return next(home, Store.class).findViewById(R.id.recycler1);
    }

    private static int heart(View row) {
        // Gives the resource id the heart's drawable was created from, read through the
        // Robolectric shadow, for comparison with R.drawable.like and R.drawable.unlike.
        return shadowOf(((ImageView) row.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
    }
}
