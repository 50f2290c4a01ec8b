/*
 * Exercises product pages, adding to the cart and wish-list hearts against the test server. Tests
 * start from home(), which returns once the popular section has a row. They tap rows, images and
 * hearts, wait on dialogs, badges and heart drawables, and compare these with the server's wish
 * list read through call(...). heart(...) reads which drawable resource an ImageView's image was
 * created from, and wishIds(...) turns the server's list into a short string for equality checks.
 * Several tests tap twice before any answer, to check that each late reply lands on its own row.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.taltavo.phoenix.Activities.Cart;
import net.taltavo.phoenix.Activities.Get_More_Product;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Product_Details;
import net.taltavo.phoenix.Activities.Show_Photos;
import net.taltavo.phoenix.Data.dataHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Product details and photos, add to cart, the heart and the wish list (issue 6). */
public class ProductTest extends ShopTest {

    /**
     * These are the dialog texts the tests wait for: one after a successful add, and one shown
     * when the server treats the session as a guest.
     */
    private static final String ADDED = "Added to cart successfully", NOT_LOGIN = "Please log in first";

    @Test
    public void productImageOpensItsDetailsPhotosCartAndHeart() throws Exception {
        String token = logIn();
        Home home = home();
        RecyclerView popular = home.findViewById(R.id.popular_game_recycler);
        // This first add puts one line in the cart, so the add from the details page below brings
        // the badge to 2.
        row(popular, 1).findViewById(R.id.img_add).performClick();  // Goal Master 25, one photo
        waitUntil("the added dialog", () -> ADDED.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        row(popular, 2).findViewById(R.id.img).performClick();
        // The controller kept here is paused, stopped and restarted by hand around the cart visit
        // below.
        ActivityController<Product_Details> page = open(home, Product_Details.class);
        Product_Details details = page.get();
        waitUntil("the product", () -> text(details, R.id.txt_title).equals("PlayStation 5 Slim"));
        assertEquals("Game Zone", text(details, R.id.txt_shop_name));
        assertEquals("159.0 KD", text(details, R.id.txt_price));
        assertEquals("175.0 KD", text(details, R.id.txt_old_price));
        assertEquals("Best seller", text(details, R.id.tag));
        assertEquals("Slim console with a 1 TB drive and one controller.", text(details, R.id.txt_details).trim());
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.dots_recycler)).getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        // Turning the pager to photo 2 also sets dataHelper.selected_image to 1, and the viewer
        // below opens at that same index.
        assertEquals(1, dataHelper.selected_image);

        // a tap on photo 2 opens the viewer at photo 2; its strip moves it
        waitUntil("photo 2", () -> onScreen(pager) != null);
        // onScreen is polled until the pager has a laid-out page at its scroll position, and then
        // that page is clicked.
        onScreen(pager).performClick();
        Show_Photos photos = next(details, Show_Photos.class);
        ViewPager viewer = photos.findViewById(R.id.pager);
        RecyclerView strip = photos.findViewById(R.id.photos);
        assertEquals(3, viewer.getAdapter().getCount());
        assertEquals(3, strip.getAdapter().getItemCount());
        // idle lets the viewer settle on its starting page before its current item is read.
        idle();
        assertEquals(1, viewer.getCurrentItem());
        tap(strip, 2);
        assertEquals(2, viewer.getCurrentItem());

        details.findViewById(R.id.btn_add).performClick();
        waitUntil("the added dialog", () -> ADDED.equals(dialogText()));
        // The badge reaches 2: the row's add earlier plus this one.
        waitUntil("the badge", () -> text(details, R.id.cart_badge).equals("2"));

        details.findViewById(R.id.img_like).performClick();
        waitUntil("the filled heart", () -> heart(details.findViewById(R.id.img_like)) == R.drawable.like);
        // [14] is the product shown on this page; the second tap removes it, leaving [].
        assertEquals("[14]", wishIds(token));
        details.findViewById(R.id.img_like).performClick();
        waitUntil("the empty heart", () -> heart(details.findViewById(R.id.img_like)) == R.drawable.unlike);
        assertEquals("[]", wishIds(token));

        // the cart's other line opens that product's page; back on this one, it shows its own photos
        details.findViewById(R.id.img_cart).performClick();
        // The test runtime does not move the details page through its lifecycle when Cart starts,
        // so it is paused and stopped here and restarted later.
        page.pause().stop();
        ActivityController<Cart> cart = open(details, Cart.class);
        // Row 0 is the line added from the popular row, so it opens a different product's page.
        tap(rows(cart.get(), R.id.cart_recycler, 2), 0);
        ActivityController<Product_Details> other = open(cart.get(), Product_Details.class);
        waitUntil("the other product", () -> text(other.get(), R.id.txt_title).equals("Goal Master 25 (PS5)"));
        back(other);
        back(cart);
        page.restart().resume();
        idle();
        // After another Product_Details has run, this page still shows its own 3 photos and 3
        // dots, not the single photo of the other product.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.dots_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void favouritesRowShowsTheWishList() throws Exception {
        String token = logIn();
        // Three products are saved in this order, and the wish screen lists them in the same
        // order, as the titles below check.
        for (int id : new int[]{14, 1, 9}) call("saveWishItem", token, "product_id", id);
        Home home = home();
        home.findViewById(R.id.ly_favorites).performClick();
        RecyclerView wish = rows(home, R.id.wish_recycler, 3);
        assertEquals("My Favorites", Home.title.getText().toString());
        assertEquals("PlayStation 5 Slim", text(row(wish, 0), R.id.txt_title));
        assertEquals("159.0 KD", text(row(wish, 0), R.id.txt_price));
        assertEquals("Speed Legends (PS5)", text(row(wish, 1), R.id.txt_title));
        assertEquals("Iron Siege (Xbox)", text(row(wish, 2), R.id.txt_title));

        row(wish, 1).performClick();
        Product_Details details = next(home, Product_Details.class);
        waitUntil("the product", () -> text(details, R.id.txt_title).equals("Speed Legends (PS5)"));
        // A product reached from the wish list shows its heart already filled.
        assertEquals(R.drawable.like, heart(details.findViewById(R.id.img_like)));
    }

    @Test
    public void sameProductTwiceKeepsOneLineAndOutOfStockShowsTheServersAnswer() throws Exception {
        Home home = home();
        TextView badge = home.findViewById(R.id.cart_badge);
        for (int i = 0; i < 2; i++) {
            badge.setText("");  // so that only the count read after this add shows
            row(home.findViewById(R.id.popular_game_recycler), 0).findViewById(R.id.img_add).performClick();
            waitUntil("the added dialog", () -> ADDED.equals(dialogText()));
            // The wait needs both the fresh count and a visible badge. After the second add, the
            // badge still reads 1 because the same product stays on one cart line.
            waitUntil("the badge", () -> badge.getText().toString().equals("1") && badge.isShown());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        }

        // For an out-of-stock item, the server's message is shown as given and the badge keeps its
        // earlier count of 1.
        row(home.findViewById(R.id.new_recycler), 4).findViewById(R.id.txt_add).performClick();  // Iron Siege, none left
        waitUntil("the stock answer", () -> "Sorry, this item is out of stock.".equals(dialogText()));
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void heartOnAProductRowIsSavedAndRemoved() throws Exception {
        String token = logIn();
        Home home = home();
        home.findViewById(R.id.image_popular_game).performClick();
        RecyclerView list = next(home, Get_More_Product.class).findViewById(R.id.products_recycler);
        row(list, 1).findViewById(R.id.img_like).performClick();
        // Row 1 here is product 3, as the saved list [3] shows. The server's list is checked first
        // and then the row's heart.
        waitUntil("saved", () -> wishIds(token).equals("[3]"));
        waitUntil("the filled heart", () -> heart(row(list, 1).findViewById(R.id.img_like)) == R.drawable.like);
        row(list, 1).findViewById(R.id.img_like).performClick();
        waitUntil("removed", () -> wishIds(token).equals("[]"));
        waitUntil("the empty heart", () -> heart(row(list, 1).findViewById(R.id.img_like)) == R.drawable.unlike);
    }

    /** A session the server no longer knows is a guest to it: hearts and the wish list say so. */
    @Test
    public void guestGetsTheNotLoggedInMessage() {
        // The prefs claim a login with a token the server does not know, so every request goes out
        // under that session and comes back treated as a guest's.
        prefs().edit().putBoolean("islogin", true).putString("user_token", "expired").commit();
        Home home = home();
        home.findViewById(R.id.image_popular_game).performClick();
        Get_More_Product more = next(home, Get_More_Product.class);
        RecyclerView list = more.findViewById(R.id.products_recycler);
        row(list, 0).findViewById(R.id.img_like).performClick();
        waitUntil("the alert", () -> NOT_LOGIN.equals(dialogText()));
        // After the refusal, the row's heart falls back to the empty drawable.
        waitUntil("the empty heart", () -> heart(row(list, 0).findViewById(R.id.img_like)) == R.drawable.unlike);
        ShadowDialog.getLatestDialog().dismiss();

        row(list, 0).findViewById(R.id.img).performClick();
        Product_Details details = next(more, Product_Details.class);
        waitUntil("the product", () -> text(details, R.id.txt_title).equals("Speed Legends (PS5)"));
        details.findViewById(R.id.img_like).performClick();
        waitUntil("the alert", () -> NOT_LOGIN.equals(dialogText()));
        assertEquals(R.drawable.unlike, heart(details.findViewById(R.id.img_like)));
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.ly_favorites).performClick();
        waitUntil("the alert", () -> NOT_LOGIN.equals(dialogText()));
        // The wish-list request is refused, so dataHelper.wish_array stays empty.
        assertTrue(dataHelper.wish_array.isEmpty());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // row(...) is called only to wait for the popular section's first row, so callers get a
        // Home whose lists are filled.
        row(home.findViewById(R.id.popular_game_recycler), 0);
        return home;
    }

    /** The page a pager shows. */
    private static View onScreen(ViewPager pager) {
        // The page whose left edge equals the pager's scrollX is the one on screen. The width
        // check skips a pager that is not laid out yet; it returns null then, so callers poll it.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getWidth() > 0) return pager.getChildAt(i);
        return null;
    }

    private static int heart(View like) {
        // getCreatedFromResId gives the resource id the drawable came from, which is compared with
        // R.drawable.like or unlike. The view must be an ImageView.
        return shadowOf(((ImageView) like).getDrawable()).getCreatedFromResId();
    }

    /** The product ids on the server's wish list, e.g. "[14]". */
    private String wishIds(String token) {
        // Ids are joined with commas in the server's order, so "[3]" matches only a one-item list.
        // Checked exceptions become RuntimeException so that this can run inside waitUntil
        // conditions.
        try {
            JSONArray a = call("getWishList", token).getJSONArray("data");
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < a.length(); i++) ids.append(i > 0 ? "," : "").append(a.getJSONObject(i).getInt("id"));
            return "[" + ids + "]";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Hearts on two rows of each Home section, tapped before any answer: every row fills, as the server saved it. */
    @Test
    public void heartsTappedOnTwoRowsBeforeTheAnswersAllFill() throws Exception {
        String token = logIn();
        Home home = home();
        // Two rows in each of four sections give 8 hearts, all tapped one after another with no
        // idling in between.
        int[] sections = {R.id.popular_game_recycler, R.id.deals_recycler, R.id.new_recycler, R.id.pre_recycler};
        List<View> hearts = new ArrayList<>();
        for (int id : sections) for (int i = 0; i < 2; i++) hearts.add(row(home.findViewById(id), i).findViewById(R.id.img_like));
        for (View heart : hearts) heart.performClick();  // the answers wait on the main looper
        waitUntil("8 filled hearts", () -> {
            // Every heart is looked up again from its row on each pass, and the wait ends only
            // when all 8 show the like drawable.
            for (int id : sections) for (int i = 0; i < 2; i++) if (heart(row(home.findViewById(id), i).findViewById(R.id.img_like)) != R.drawable.like) return false;
            return true;
        });
        // Eight taps leave six entries on the server: a product saved from two sections appears in
        // the list once.
        assertEquals(6, call("getWishList", token).getJSONArray("data").length());  // 1 and 3 are in two sections
    }

    /** A guest's hearts on two product rows, tapped before the first answer: both fall back to empty. */
    @Test
    public void guestsHeartsOnTwoRowsTappedBeforeTheAnswersBothEmpty() {
        Home home = home();
        home.findViewById(R.id.image_popular_game).performClick();
        RecyclerView list = next(home, Get_More_Product.class).findViewById(R.id.products_recycler);
        View first = row(list, 0).findViewById(R.id.img_like), second = row(list, 1).findViewById(R.id.img_like);
        first.performClick();
        second.performClick();
        // Both product_array entries must drop back to like 0 after the refusals. idle then lets
        // the rows redraw before the first heart is read.
        waitUntil("both answers", () -> dataHelper.product_array.get(0).like + dataHelper.product_array.get(1).like == 0);
        idle();
        assertEquals(R.drawable.unlike, heart(row(list, 0).findViewById(R.id.img_like)));
    }
}
