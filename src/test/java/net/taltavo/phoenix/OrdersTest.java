/*
 * Drives the order screens against the test server, end to end. Each test places orders through
 * order(...) and pay(...), builds Home, opens a drawer row and then reads the list or details page
 * that the app fills from the server's answers. The lists load ten rows per page. That is why the
 * tests place eleven or twelve orders to reach a second page, then scroll past its end so that the
 * empty third page ends the loading. The push and server-stop tests cover lists opened from a
 * notification and loads that fail.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Fragments.home_Frag;
import net.taltavo.phoenix.Fragments.notification_List;
import net.taltavo.phoenix.Fragments.order_Details;
import net.taltavo.phoenix.Fragments.order_List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** Orders, their details, transactions and push, for the demo user. */
public class OrdersTest extends ShopTest {

    /** Orders one of each product, to Salmiya (area 104, fee 1 KD): the order id. */
    private String order(String token, String pay, String coupon, int... products) throws Exception {
        // Each product id gets its own addtocart call with quantity 1, so passing 3 and 4 makes
        // the two-line order whose details count 2 rows below.
        for (int p : products) call("addtocart", token, "temp_uniqueid", "7", "product_id", p, "quantity", 1);
        // The returned id is read from data.order_id in the confirm answer; an empty coupon string
        // is passed when no coupon is wanted.
        return call("orderConfirm", token, "temp_uniqueid", "7", "name", "Demo User", "mobile", "55500001",
                "state", 4, "area", 104, "block", "5", "street", "12", "avenue", "3", "house", "7", "floor", "1",
                "payment_method", pay, "coupon_code", coupon).getJSONObject("data").getString("order_id");
    }

    /** Visits the order's KNET page, as the Payment screen does. */
    private void pay(String orderId) throws Exception {
        // Opening and closing the stream is enough to send the request; the body is never read.
        // Whether the order then shows as paid follows server.gatewayPays.
        new URL(server.hostUrl() + "/gateway/pay?order=" + orderId).openStream().close();
    }

    /** Scrolls to the last row and waits for the next page to bring the list to n rows. */
    static void nextPage(RecyclerView rv, int n) {
        // The list asks for its next page when it is scrolled to its last row. n is the count
        // expected afterwards: for example, 10 rows plus a page of 2 gives 12.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitUntil("a list of " + n, () -> rv.getAdapter().getItemCount() == n);
    }

    @Test
    public void ordersPageByPageAndTheirDetailsPaidOrNot() throws Exception {
        String token = logIn();
        // Ten cash orders fill the first page. Only the tenth carries FREESHIP, and it is the
        // order 100010 opened at row 2 below.
        for (int i = 0; i < 10; i++) order(token, "COD", i == 9 ? "FREESHIP" : "", 1);
        // This is set before the card order so that its pay call succeeds, which makes row 1 read
        // Paid.
        server.gatewayPays = true;
        String paid = order(token, "MF", "", 2);
        pay(paid);
        String unpaid = order(token, "COD", "FREE2", 3, 4);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View screen = home.getWindow().getDecorView();

        drawerRow(home, R.id.ly_orders);
        // The list is newest first: the unpaid order, placed last, is row 0 and the paid one is
        // row 1.
        RecyclerView list = rows(home, R.id.orders_recycler, 10);
        assertEquals("My Orders", Home.title.getText().toString());
        assertEquals("Order No. : " + unpaid, text(row(list, 0), R.id.txt_id));
        assertEquals("Unpaid", text(row(list, 0), R.id.txt_paid));
        assertEquals("Paid", text(row(list, 1), R.id.txt_paid));
        // Twelve orders in all, so the second page brings only 2 more rows.
        nextPage(list, 12);
        // the empty third page closes the loading dialog
        list.smoothScrollToPosition(11);
        waitUntil("no loading dialog", () -> !ShadowDialog.getLatestDialog().isShowing());

        tap(list, 0);
        waitUntil("the unpaid order", () -> text(screen, R.id.orderno).equals(unpaid));
        // Two cart lines, one for product 3 and one for product 4. The total of 41.9 is 43.9 minus
        // the 2.0 discount with no fee added, because this order's shipping reads Free delivery.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.cart_recycler)).getAdapter().getItemCount());
        assertEquals("43.9 KD", text(screen, R.id.subtotal));
        assertEquals("2.0 KD", text(screen, R.id.discount));
        assertEquals("Free delivery", text(screen, R.id.shipping));
        assertEquals("41.9 KD", text(screen, R.id.total));
        assertEquals("Not Paid", text(screen, R.id.payment));
        // The payment label is coloured red2 when unpaid and green when paid, as checked below.
        assertEquals(home.getColor(R.color.red2), ((TextView) home.findViewById(R.id.payment)).getCurrentTextColor());
        assertEquals("Cash on delivery", text(screen, R.id.payment_details));
        assertEquals("Hawalli , Salmiya , 5 , 12 , 3 , 7 , 1", text(screen, R.id.address));

        // Back returns to the order list, whose first 10 rows are waited for again before the next
        // tap.
        home.onBackPressed();
        tap(rows(home, R.id.orders_recycler, 10), 1);
        waitUntil("the paid order", () -> text(screen, R.id.orderno).equals(paid));
        assertEquals("1 KD", text(screen, R.id.shipping));
        assertEquals("Paid", text(screen, R.id.payment));
        assertEquals(home.getColor(R.color.green), ((TextView) home.findViewById(R.id.payment)).getCurrentTextColor());
        // For a paid order, the details line holds two lines from the gateway's answer in place of
        // the payment method's name.
        assertEquals("500000001\nCAPTURED", text(screen, R.id.payment_details));

        // FREESHIP has no amount: only the delivery fee is waived.
        home.onBackPressed();
        tap(rows(home, R.id.orders_recycler, 10), 2);
        waitUntil("the free-delivery order", () -> text(screen, R.id.orderno).equals("100010"));
        assertEquals("Free delivery", text(screen, R.id.shipping));
        // The total is 13.5 KD with no 1 KD fee added, because FREESHIP waives only the delivery
        // fee.
        assertEquals("13.5 KD", text(screen, R.id.total));
    }

    @Test
    public void transactionsPageByPage() throws Exception {
        String token = logIn();
        // Twelve card orders are each visited on the gateway, and server.gatewayPays is never set
        // in this test. That is why the newest row, track id 100012, reads NOT CAPTURED.
        for (int i = 0; i < 12; i++) pay(order(token, "MF", "", 1));
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        drawerRow(home, R.id.ly_trans);
        RecyclerView list = rows(home, R.id.orders_recycler, 10);
        assertEquals("Track ID : 100012", text(row(list, 0), R.id.txt_type));
        assertEquals("Result\nNOT CAPTURED", text(row(list, 0), R.id.txt_days));
        nextPage(list, 12);
        // the empty third page closes the loading dialog
        list.smoothScrollToPosition(11);
        waitUntil("no loading dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sends Pushy's broadcast and opens what its notification opens. */
    private Home push(String type) {
        // The broadcast is sent through the application so that the app's receiver builds the
        // notification; idle() lets it run before the notification manager is read.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("pushy.me").putExtra("title", "Phoenix").putExtra("message", "Hi " + type).putExtra("type", type));
        idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Hi " + type, n.extras.getString(Notification.EXTRA_TEXT));
        try {
            // send() can throw a checked exception. It is rethrown as an AssertionError so that
            // push needs no throws clause and the test still fails on it.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        // Under the test runtime, firing the content intent only records the activity start. Home
        // is therefore built from that recorded intent, so that it acts on the intent's extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    @Test
    public void pushOfEachTypeOpensItsList() throws Exception {
        String token = logIn();
        order(token, "COD", "", 1);
        order(token, "COD", "", 2);

        // The order push opens order_List, which holds both orders placed above.
        Home home = push("order");
        rows(home, R.id.orders_recycler, 2);
        assertTrue(dataHelper.mCurrentFrag instanceof order_List);

        home = push("regular");
        // The regular push opens notification_List; its first row names 100002, the later of the
        // two orders.
        RecyclerView list = rows(home, R.id.orders_recycler, 5);
        assertTrue(dataHelper.mCurrentFrag instanceof notification_List);
        assertEquals("Order 100002", text(row(list, 0), R.id.txt_title));
    }

    /** Waits for the connection error with no loading dialog left open, then closes it. */
    private static void connectionError(Home home) {
        // Once the dialog shows the app's connectionError text, every shown ProgressDialog must
        // already be closed. Clicking btn then dismisses the error so that the next check starts
        // clean.
        waitUntil("the connection error", () -> dialogText().equals(home.getString(R.string.connectionError)));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
    }

    @Test
    public void listsWithoutServerShowTheConnectionError() throws Exception {
        String token = logIn();
        // Eleven transactions make one full page plus one more, so scrolling to row 9 below starts
        // a real next-page request, and that request fails.
        for (int i = 0; i < 11; i++) pay(order(token, "MF", "", 1));
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        drawerRow(home, R.id.ly_trans);
        RecyclerView list = rows(home, R.id.orders_recycler, 10);
        server.stop();
        list.smoothScrollToPosition(9);  // the next page's loading dialog closes
        connectionError(home);
        // Each drawer row reloads from the stopped server and must show the same error.
        drawerRow(home, R.id.ly_orders);
        connectionError(home);
        drawerRow(home, R.id.ly_notifications);
        connectionError(home);
    }

    @Test
    public void orderDetailsCloseTheirLoadingDialogWhenLeftOrRefused() throws Exception {
        String token = logIn();
        order(token, "COD", "FREE2", 3, 4);
        ActivityController<Home> screen = Robolectric.buildActivity(Home.class).setup();
        Home home = screen.get();
        drawerRow(home, R.id.ly_orders);

        // The user taps the order and turns the device before its details come: Home shows home_Frag.
        RecyclerView list = rows(home, R.id.orders_recycler, 1);
        View row = row(list, 0);
        // The tap is built from raw DOWN and UP events at the row's centre, and pending fragment
        // transactions are run at once. This opens the details fragment with its loading dialog up
        // while the answer is still unread.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(order_Details.pDialog.isShowing());
        // recreate() rebuilds Home before the reply arrives; the new activity has to be read back
        // from the controller.
        screen.recreate();
        home = screen.get();
        // One wall-clock second gives the late reply time to arrive. After it, the dialog must be
        // closed and the current fragment must be home_Frag.
        long late = System.currentTimeMillis() + 1000;
        waitUntil("the late reply", () -> System.currentTimeMillis() > late);
        assertFalse(order_Details.pDialog.isShowing());
        assertTrue(dataHelper.mCurrentFrag instanceof home_Frag);

        // The session ended on the server: the details are refused.
        drawerRow(home, R.id.ly_orders);
        list = rows(home, R.id.orders_recycler, 1);
        // logout ends the token on the server while the app still holds it, so the details request
        // is refused. order_Details still opens and must close its dialog anyway.
        call("logout", token);
        tap(list, 0);
        assertTrue(dataHelper.mCurrentFrag instanceof order_Details);
        waitUntil("no loading dialog", () -> !order_Details.pDialog.isShowing());
    }
}
