/*
 * Robolectric tests for buying against the shop server that ShopTest runs. Items are added from
 * Home's popular list, then Cart, Checkout, Payment and Order_Status are driven by clicks,
 * checking the totals each shows. The three items cost 13.5, 19.9 and 159 from two shops. The
 * subtotal therefore starts at 192.4, and each delivery fee, coupon and quantity change is checked
 * as a sum against it. Each activity is built from the intent the previous one started. Cart is
 * kept as a controller so a test can resume it or return to it after Checkout. Swipe-to-delete is
 * reached through ItemTouchHelper's private mCallback, and some tests stop the server partway to
 * reach the error paths.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Cart;
import net.taltavo.phoenix.Activities.Checkout;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Order_Status;
import net.taltavo.phoenix.Activities.Payment;
import net.taltavo.phoenix.Data.dataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** Cart, checkout, payment and the order status, against the shop-server stand-in. */
public class CartTest extends ShopTest {

    /**
     * On Home, adds the first three popular items (Speed Legends 13.5, Game Zone; Goal Master 19.9,
     * Pixel Store; PlayStation 5 Slim 159, Game Zone) and takes "view cart" in the last dialog.
     */
    private ActivityController<Cart> cartFromHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView popular = home.findViewById(R.id.popular_game_recycler);
        // Each add shows a dialog. The first two are closed with continue; the third takes
        // btn_cart, which starts Cart.
        for (int i = 0; i < 3; i++) {
            row(popular, i).findViewById(R.id.img_add).performClick();
            waitUntil("the added dialog", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.btn_cart) != null;
            });
            ShadowDialog.getLatestDialog().findViewById(i < 2 ? R.id.btn_continue : R.id.btn_cart).performClick();
        }
        // Cart is built from the exact intent Home started, so whatever Home put into it reaches
        // the new Cart.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Cart.class.getName(), intent.getComponent().getClassName());
        ActivityController<Cart> cart = Robolectric.buildActivity(Cart.class, intent).setup();
        // 13.5 + 19.9 + 159 = 192.4, so this subtotal means all three lines came back from the
        // server.
        waitUntil("three cart lines", () -> text(cart.get(), R.id.subtotal).equals("192.4 KD"));
        return cart;
    }

    @Test
    public void cartChangesAQuantityDeletesALineAndOpensCheckout() throws Exception {
        ActivityController<Cart> controller = cartFromHome();
        Cart cart = controller.get();
        // Before any delivery choice is clicked, shipping shows 0.0 and the total equals the
        // subtotal.
        assertEquals("0.0 KD", text(cart, R.id.shipping));
        assertEquals("192.4 KD", text(cart, R.id.total));

        cart.findViewById(R.id.btn_cart).performClick();
        Checkout checkout = next(cart, Checkout.class);
        // Checkout starts from the same 192.4 total.
        assertEquals("192.4 KD", text(checkout, R.id.total));

        // Back from Checkout, + on the first line sends quantity 2 and the cart refreshes.
        controller.pause().resume();
        // Row 0 is Speed Legends; one more makes 192.4 + 13.5 = 205.9.
        RecyclerView lines = cart.findViewById(R.id.cart_recycler);
        row(lines, 0).findViewById(R.id.img_increase).performClick();
        waitUntil("the new quantity", () -> text(cart, R.id.subtotal).equals("205.9 KD"));
        assertEquals("2", text(row(lines, 0), R.id.txt_quantity));

        // A swipe deletes the second line (Goal Master).
        RecyclerView.ItemDecoration helper = lines.getItemDecorationAt(0);
        // The helper is the list's first item decoration. Calling onSwiped on its callback runs
        // the app's delete without a touch gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(lines.getChildViewHolder(row(lines, 1)), ItemTouchHelper.LEFT);
        // 205.9 − 19.9 = 186.0, with two lines left.
        waitUntil("the line deleted", () -> text(cart, R.id.subtotal).equals("186.0 KD"));
        assertEquals(2, lines.getAdapter().getItemCount());
    }

    @Test
    public void deliveryToggleAndCouponsSetTheTotals() {
        Cart cart = cartFromHome().get();
        // Game Zone delivers at 1 (standard) or 3 (express), Pixel Store at 1.5 or 2.5.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_deliveryType).getVisibility());
        cart.findViewById(R.id.tv_express).performClick();
        // Express charges one fee per shop, though Game Zone has two lines: 3 + 2.5 = 5.5, and
        // 192.4 + 5.5 = 197.9.
        waitUntil("express delivery", () -> text(cart, R.id.shipping).equals("5.5 KD"));
        assertEquals("197.9 KD", text(cart, R.id.total));
        cart.findViewById(R.id.tv_standard).performClick();
        // Standard charges 1 + 1.5 = 2.5, and 192.4 + 2.5 = 194.9.
        waitUntil("standard delivery", () -> text(cart, R.id.shipping).equals("2.5 KD"));
        assertEquals("194.9 KD", text(cart, R.id.total));

        EditText coupon = cart.findViewById(R.id.edt_coupon);
        coupon.setText("OLD20");
        cart.findViewById(R.id.coupon).performClick();
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // OLD20 is refused, and the total keeps its standard-delivery value.
        assertEquals("The coupon code is invalid or has expired.", dialogText());
        assertEquals("194.9 KD", text(cart, R.id.total));

        coupon.setText("SAVE5");
        cart.findViewById(R.id.coupon).performClick();
        // SAVE5 takes 5 off: 194.9 − 5 = 189.9. Cart shows the discount as "-5 KD" and the total
        // without the currency.
        waitUntil("the discount", () -> text(cart, R.id.discount).equals("-5 KD"));
        assertEquals(cart.getString(R.string.after_discount), text(cart, R.id.txt_total));
        assertEquals("189.9", text(cart, R.id.total));

        // Checkout takes the coupon off the total once, on every visit.
        for (int visit = 0; visit < 2; visit++) {
            cart.findViewById(R.id.btn_cart).performClick();
            Checkout checkout = next(cart, Checkout.class);
            // Checkout shows the discount with one decimal, where Cart showed "-5 KD": 192.4 + 2.5
            // − 5 = 189.9.
            assertEquals("-5.0 KD", text(checkout, R.id.discount));
            assertEquals("189.9 KD", text(checkout, R.id.total));
        }

        // FREESHIP has no amount: the delivery fee is what it takes off.
        coupon.setText("FREESHIP");
        cart.findViewById(R.id.coupon).performClick();
        // FREESHIP shows "-0 KD", yet drops the 2.5 fee: 194.9 − 2.5 = 192.4.
        waitUntil("no amount off", () -> text(cart, R.id.discount).equals("-0 KD"));
        assertEquals("Free delivery", text(cart, R.id.shipping));
        assertEquals("192.4", text(cart, R.id.total));
    }

    /** Pays cash for the order in Checkout's form, then goes from Order_Status back to Home. */
    private static Home cashOrder(Checkout checkout, String orderId) {
        checkout.findViewById(R.id.radio_cash).performClick();
        checkout.findViewById(R.id.btn_save).performClick();
        // Payment starts only after the order request is answered, so the wait is on the next
        // started activity.
        waitUntil("the order", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        Payment payment = next(checkout, Payment.class);
        WebView web = payment.findViewById(R.id.webview);
        assertEquals(dataHelper.InvoiceURL, shadowOf(web).getLastLoadedUrl());
        // Payment loads dataHelper.InvoiceURL. For cash, calling onPageFinished with that URL is
        // what moves on to Order_Status.
        shadowOf(web).getWebViewClient().onPageFinished(web, dataHelper.InvoiceURL);

        Order_Status status = next(payment, Order_Status.class);
        assertEquals(status.getString(R.string.order_received_cod), text(status, R.id.txt1));
        // txt2 joins the order label, a colon, a line break and the order id.
        assertEquals(status.getString(R.string.your_order_num) + ":\n" + orderId, text(status, R.id.txt2));
        status.findViewById(R.id.btn_backhome).performClick();
        return next(status, Home.class);
    }

    /** Home's orders (the newest shows the given price) and address book (the given number of rows). */
    private static void ordersAndAddresses(Home home, String price, int addresses) {
        drawerRow(home, R.id.ly_orders);
        assertEquals(price, text(row(rows(home, R.id.orders_recycler, 1), 0), R.id.txt_price));
        drawerRow(home, R.id.ly_address);
        // address_list exists only once the address-book fragment is shown, hence the null check
        // before the cast.
        waitUntil("the address book", () -> home.findViewById(R.id.address_list) != null
                && ((LinearLayout) home.findViewById(R.id.address_list)).getChildCount() > 0);
        assertEquals(addresses, ((LinearLayout) home.findViewById(R.id.address_list)).getChildCount());
    }

    @Test
    public void loggedInUserOrdersToASavedAddressAndPaysCash() throws Exception {
        logIn();
        Cart cart = cartFromHome().get();
        // A changed cart drops the coupon: its amount, its free delivery and its code.
        type(cart, R.id.edt_coupon, "FREE2");
        cart.findViewById(R.id.coupon).performClick();
        // FREE2 takes 2 off. The quantity change after it hides layer_discount, so Checkout later
        // charges no coupon.
        waitUntil("the discount", () -> text(cart, R.id.discount).equals("-2 KD"));
        row(cart.findViewById(R.id.cart_recycler), 0).findViewById(R.id.img_increase).performClick();
        waitUntil("the new quantity", () -> text(cart, R.id.subtotal).equals("205.9 KD"));
        assertEquals(View.GONE, cart.findViewById(R.id.layer_discount).getVisibility());
        cart.findViewById(R.id.btn_cart).performClick();
        Checkout checkout = next(cart, Checkout.class);
        // Checkout prefills the logged-in user's name.
        assertEquals("Demo User", text(checkout, R.id.edt_fullname));

        // The saved address (Hawalli, Salmiya) fills the form; Salmiya's fee joins the totals.
        ListView addresses = checkout.findViewById(R.id.address_list);
        // The saved address is listed unchosen until its row is clicked.
        waitUntil("the saved address", () -> addresses.getChildCount() == 1
                && !((RadioButton) addresses.getChildAt(0).findViewById(R.id.radio)).isChecked());
        addresses.getChildAt(0).findViewById(R.id.rly).performClick();
        // Salmiya's fee is 1.0, with no coupon left: 205.9 + 1.0 = 206.9.
        waitUntil("Salmiya's delivery fee", () -> text(checkout, R.id.shipping).equals("1.0 KD"));
        assertEquals("206.9 KD", text(checkout, R.id.total));
        assertEquals("12", text(checkout, R.id.edt_street));

        // Editing the avenue after choosing the saved address still adds no second address, as the
        // count at the end shows.
        type(checkout, R.id.edt_avenue, "3");
        Home home = cashOrder(checkout, "100001");

        // The order emptied the cart, and the badge shows it.
        waitUntil("no badge", () -> home.findViewById(R.id.cart_badge).getVisibility() == View.INVISIBLE);
        home.findViewById(R.id.img_cart).performClick();
        Cart empty = next(home, Cart.class);
        waitUntil("the empty cart", () -> empty.findViewById(R.id.img_empty).getVisibility() == View.VISIBLE);
        // An empty cart's button reads back_home and just finishes Cart.
        assertEquals(empty.getString(R.string.back_home), text(empty, R.id.btn_cart));
        empty.findViewById(R.id.btn_cart).performClick();
        assertTrue(empty.isFinishing());
        // Charged as shown; the saved address was not saved again.
        ordersAndAddresses(home, "206.9 : KD", 1);
    }

    @Test
    public void loggedInUserOrdersWithFreeDeliveryToANewAddress() throws Exception {
        logIn();
        Cart cart = cartFromHome().get();
        cart.findViewById(R.id.tv_express).performClick();
        waitUntil("express delivery", () -> text(cart, R.id.shipping).equals("5.5 KD"));
        type(cart, R.id.edt_coupon, "FREE2");
        cart.findViewById(R.id.coupon).performClick();
        // With express, FREE2 removes the 5.5 fee and takes 2 off: 192.4 − 2 = 190.4.
        waitUntil("the free delivery", () -> text(cart, R.id.shipping).equals("Free delivery"));
        assertEquals("190.4", text(cart, R.id.total));
        cart.findViewById(R.id.btn_cart).performClick();
        Checkout checkout = next(cart, Checkout.class);
        assertEquals("Free delivery", text(checkout, R.id.shipping));
        assertEquals("190.4 KD", text(checkout, R.id.total));

        // The new-address choice, taken from the start.
        ListView addresses = checkout.findViewById(R.id.address_list);
        waitUntil("the saved address", () -> addresses.getChildCount() == 1);
        // No saved row is clicked, so the typed fields make a new address. The order saves it,
        // which leaves 2 rows in the book.
        for (int id : new int[]{R.id.edt_block, R.id.edt_street, R.id.edt_avenue, R.id.edt_house}) type(checkout, id, "9");
        ordersAndAddresses(cashOrder(checkout, "100001"), "190.4 : KD", 2);
    }

    @Test
    public void guestKnetOrderNeedsItsAddressAndIsAnsweredUnpaid() throws Exception {
        Cart cart = cartFromHome().get();
        cart.findViewById(R.id.btn_cart).performClick();
        Checkout checkout = next(cart, Checkout.class);
        // The answer for the areas closes the loading dialog (an area chosen after the states
        // came shows it again while the cart is priced for that area, then closes it).
        waitUntil("the areas, the dialog closed", () -> checkout.findViewById(R.id.edt_area).getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());
        // Every field except block is filled, so the refusal below is for the block alone.
        int[] fields = {R.id.edt_fullname, R.id.edt_phone, R.id.edt_street, R.id.edt_avenue, R.id.edt_house};
        for (int id : fields) type(checkout, id, "7");
        checkout.findViewById(R.id.radio_knet).performClick();
        checkout.findViewById(R.id.btn_save).performClick();
        // Idling suffices because the refusal is shown at once and no activity is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checkout.getString(R.string.pleae_enter_address), dialogText());
        // The empty block field is marked with the enter_value hint.
        assertEquals(checkout.getString(R.string.enter_value), ((EditText) checkout.findViewById(R.id.edt_block)).getHint().toString());
        assertNull(shadowOf(checkout).peekNextStartedActivity());

        type(checkout, R.id.edt_block, "5");
        checkout.findViewById(R.id.btn_save).performClick();
        waitUntil("the order", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        Payment payment = next(checkout, Payment.class);
        WebView web = payment.findViewById(R.id.webview);
        assertEquals(dataHelper.InvoiceURL, shadowOf(web).getLastLoadedUrl());
        // The gateway's page sends the browser on to the result: the stand-in answers unpaid.
        HttpURLConnection gateway = (HttpURLConnection) new URL(dataHelper.InvoiceURL).openConnection();
        gateway.setInstanceFollowRedirects(false);
        assertEquals(302, gateway.getResponseCode());
        // True means the app took over that URL; it then opens Order_Status.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, gateway.getHeaderField("Location")));

        Order_Status status = next(payment, Order_Status.class);
        // An unpaid result shows payment_failed, yet still shows the order number.
        assertEquals(status.getString(R.string.payment_failed), text(status, R.id.txt1));
        assertTrue(text(status, R.id.txt2).endsWith("100001"));
        status.onBackPressed();
        next(status, Home.class);
    }

    @Test
    public void withoutServerCheckoutShowsTheErrorAndCartClosesItsDialog() throws Exception {
        Cart cart = cartFromHome().get();
        cart.findViewById(R.id.btn_cart).performClick();
        Checkout checkout = next(cart, Checkout.class);
        waitUntil("the states and areas", () -> ((Spinner) checkout.findViewById(R.id.edt_state)).getCount() > 1
                && checkout.findViewById(R.id.edt_area).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        // The server stops only after the dropdowns have loaded, so every later request fails.
        server.stop();
        // A state (its areas), then an area (the cart's price for it): the loading dialog gives way to the error.
        for (int id : new int[]{R.id.edt_state, R.id.edt_area}) {
            ((Spinner) checkout.findViewById(id)).setSelection(1);
            // Each selection sends a request. The wait is for the connectionError alert to replace
            // the loading dialog, which btn then closes.
            waitUntil("the connection error", () -> dialogText().equals(checkout.getString(R.string.connectionError)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        }
        // The failed order leaves the pay button to try again.
        for (int id : new int[]{R.id.edt_fullname, R.id.edt_phone, R.id.edt_block, R.id.edt_street, R.id.edt_avenue, R.id.edt_house}) type(checkout, id, "7");
        checkout.findViewById(R.id.radio_cash).performClick();
        checkout.findViewById(R.id.btn_save).performClick();
        // Any alert text counts here; the assertion that matters is the clickable button.
        waitUntil("the failure's alert", () -> !dialogText().isEmpty());
        assertTrue(checkout.findViewById(R.id.btn_save).isClickable());

        // A swipe whose delete fails closes the Cart's loading dialog and keeps the line.
        RecyclerView lines = cart.findViewById(R.id.cart_recycler);
        // Cart is still alive behind Checkout, and with the server stopped its delete fails too.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(lines.getItemDecorationAt(0))).onSwiped(lines.getChildViewHolder(row(lines, 1)), ItemTouchHelper.LEFT);
        // Cart.pDialog is read as a static field of Cart.
        waitUntil("the loading dialog closed", () -> !Cart.pDialog.isShowing());
        // All three lines are kept after the failed delete.
        assertEquals(3, lines.getAdapter().getItemCount());
    }
}
