/*
 * Drives Home's drawer pages and other screens as a guest, with no login. The cases are
 * notifications, contact with its links and ticket form, privacy and terms, about us and the FAQ,
 * and a store's special-order form. They also cover switching the language both ways, leaving by
 * two back presses, and connection errors from the ticket and terms. Drawer pages appear inside
 * Home, whose relative_home container holds the contact fragment, so most checks read the Home
 * window's decor view rather than a new activity.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.PostSpecialOrder;
import net.taltavo.phoenix.Activities.Store;
import net.taltavo.phoenix.Data.dataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Notifications, contact and information pages, special order, language and leaving, as a guest. */
public class InfoTest extends ShopTest {

    /**
     * Notifications open inside Home, which sets its title to Notifications, and list 3 rows, each
     * with a title and description.
     */
    @Test
    public void notificationsFromTheDrawer() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        drawerRow(home, R.id.ly_notifications);
        RecyclerView list = rows(home, R.id.orders_recycler, 3);
        assertEquals("Notifications", Home.title.getText().toString());
        assertEquals("New stores", text(row(list, 0), R.id.txt_title));
        assertEquals("Card Hub joined Phoenix.", text(row(list, 0), R.id.txt_description));
        assertEquals("Welcome to Phoenix", text(row(list, 2), R.id.txt_title));
    }

    @Test
    public void contactDetailsLinksTicketAndPages() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View screen = home.getWindow().getDecorView();
        drawerRow(home, R.id.ly_contact);
        waitUntil("contact details", () -> text(screen, R.id.txt_address).equals("Salmiya, Block 10, Kuwait"));
        assertEquals("support@phoenix.example", text(screen, R.id.txt_email));
        // The links come in a second answer (getSocialLinks) that shows nothing on screen: nothing
        // visible tells that it has landed, so the test waits for the field it fills, insta_url.
        Fragment contact = home.getSupportFragmentManager().findFragmentById(R.id.relative_home);
        waitUntil("social links", () -> {
            try {
                // The field is looked up on the fragment's own class, so a renamed field fails as
                // an AssertionError rather than as a wait that never ends.
                Field insta = contact.getClass().getDeclaredField("insta_url");
                insta.setAccessible(true);
                return insta.get(contact) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        screen.findViewById(R.id.imginsta).performClick();
        // With the links loaded, the Instagram icon opens its URL, and the WhatsApp icon targets
        // the WhatsApp package with the number as the jid extra.
        assertEquals("https://instagram.example/phoenix", shadowOf(home).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.imgwhats).performClick();
        Intent whatsapp = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getComponent().getPackageName());
        assertEquals("96555500000@s.whatsapp.net", whatsapp.getStringExtra("jid"));

        Dialog form = ticketForm(screen);
        View send = form.findViewById(R.id.btn_edit);
        send.performClick();
        assertEquals("Please fill in all fields", dialogText());  // no subject chosen
        Spinner subject = form.findViewById(R.id.edt_subject);
        assertEquals(5, subject.getCount());
        // Selecting entry 1 and then idling lets the spinner deliver the subject before the next
        // send.
        subject.setSelection(1);
        idle();
        // With a subject chosen, a blank phone alone must still block the send.
        type(form, R.id.edt_phone, "");
        send.performClick();
        assertEquals("Please fill in all fields", dialogText());
        type(form, R.id.edt_phone, "55512345");
        send.performClick();
        waitUntil("the answer", () -> dialogText().equals("Thank you, we received your message and will reply soon."));
        // A sent ticket closes the form and clears its message field.
        assertFalse(form.isShowing());
        assertEquals("", text(form.getWindow().getDecorView(), R.id.edt_message));

        screen.findViewById(R.id.txt_privacy).performClick();
        waitUntil("privacy", () -> text(screen, R.id.txt_about).contains("We keep your details only to deliver your orders."));
        // Contact is opened again from the drawer before the terms link is tapped, since the
        // privacy page took its place.
        drawerRow(home, R.id.ly_contact);
        screen.findViewById(R.id.txt_terms).performClick();
        waitUntil("terms", () -> text(screen, R.id.txt_about).startsWith("Terms and conditions"));
    }

    /**
     * About us and the FAQ open from drawer rows. The FAQ's 4 question rows must be laid out
     * before one is clicked.
     */
    @Test
    public void aboutUsAndFaq() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View screen = home.getWindow().getDecorView();
        drawerRow(home, R.id.ly_about);
        waitUntil("about us", () -> text(screen, R.id.txt_about).contains("Phoenix brings Kuwait's game stores into one app."));

        drawerRow(home, R.id.ly_faq);
        ExpandableListView faq = screen.findViewById(R.id.recycler);
        waitUntil("4 questions", () -> faq.getExpandableListAdapter().getGroupCount() == 4 && faq.getChildCount() == 4);
        assertEquals("Can I pay cash?", text(faq.getChildAt(1), R.id.txt_title));
        // Clicking group 1 expands it; after idling, its answer row is read from the list.
        faq.performItemClick(faq.getChildAt(1), 1, faq.getItemIdAtPosition(1));
        idle();
        assertEquals("Yes, choose cash on delivery at checkout.", text(faq, R.id.txt_message).trim());
    }

    /**
     * Game Zone, row 0 of the 4 stores, shows the special-order card. The form needs name, phone
     * and message, and its thanks message names the store.
     */
    @Test
    public void specialOrderFromTheStoreCard() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        tap(rows(home, R.id.latest_store_recycler, 4), 0);
        Store store = next(home, Store.class);
        View card = store.findViewById(R.id.cv_post_special_order);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        PostSpecialOrder post = next(store, PostSpecialOrder.class);
        assertEquals("Special order to Game Zone", text(post, R.id.txt_title));

        View send = post.findViewById(R.id.btn_send);
        send.performClick();
        assertEquals("Please fill in all fields", dialogText());
        type(post, R.id.edt_fullname, "Sara");
        type(post, R.id.edt_phone, "55512345");
        type(post, R.id.edt_message, "A signed copy of Pixel Racer");
        send.performClick();
        waitUntil("the answer", () -> dialogText().equals("Thank you, your request was sent to Game Zone."));
    }

    /**
     * The language is switched twice on a recreated Home. The English lines after switching back
     * must equal those read before recreation.
     */
    @Test
    public void languageRowSwitchesToArabicRightToLeftAndBack() {
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        List<String> english = HomeTest.shown(home.get());
        home.recreate();  // the device turned: Home and its home_Frag are built again, from the lists
        drawerRow(home.get(), R.id.ly_language);
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LANG", null));
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.get().getWindow().getDecorView().getLayoutDirection());
        assertEquals("الرئيسية", Home.title.getText().toString());
        List<String> arabic = HomeTest.shown(home.get());  // the server's content too, asked again
        // The slide count stays 3, and the slide, store and section names come back in Arabic from
        // the server.
        assertEquals("Slide 1 of 3: أسبوع بلايستيشن في جيم زون", arabic.get(0));
        assertTrue(arabic.get(1).startsWith("Stores: جيم زون, "));
        assertTrue(arabic.get(2).startsWith("الأكثر طلباً: "));

        drawerRow(home.get(), R.id.ly_language);
        assertEquals(View.LAYOUT_DIRECTION_LTR, home.get().getWindow().getDecorView().getLayoutDirection());
        assertEquals("Home", Home.title.getText().toString());
        assertEquals(english, HomeTest.shown(home.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));  // a turn of the slider on screen, of no other
        assertEquals("Switch family deals", text(home.get(), R.id.txt_slide));
    }

    /**
     * One back press only shows the exit toast. After 2.1 s a press counts as a first one again,
     * and two presses close together finish Home.
     */
    @Test
    public void doubleBackOnHomeLeaves() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());  // too late: a first press again
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * The ticket form fails twice, first on a non-JSON answer and then with no server, and the
     * terms page fails afterwards. Each failure must bring the connection error alert.
     */
    @Test
    public void ticketAndTermsShowTheConnectionErrorWhenTheServerFails() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View screen = home.getWindow().getDecorView();
        String error = home.getString(R.string.connectionError);
        drawerRow(home, R.id.ly_contact);
        waitUntil("contact details", () -> text(screen, R.id.txt_address).equals("Salmiya, Block 10, Kuwait"));
        Dialog form = ticketForm(screen);
        ((Spinner) form.findViewById(R.id.edt_subject)).setSelection(1);
        idle();
        View send = form.findViewById(R.id.btn_edit);

        String base = dataHelper.base_url;
        dataHelper.base_url = server.hostUrl() + "/none/";  // an error page (HTML) for an answer
        send.performClick();
        waitUntil("the connection error", () -> dialogText().equals(error));
        // On the bad answer the form stays open with its fields, and the alert's button closes
        // only the alert.
        assertTrue(form.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();

        // The real base URL is restored before the server is stopped, so the second failure is a
        // refused connection rather than the error page.
        dataHelper.base_url = base;
        server.stop();
        send.performClick();
        waitUntil("the connection error", () -> dialogText().equals(error));
        assertTrue(send.isClickable());  // the ticket can be sent again
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        form.dismiss();

        screen.findViewById(R.id.txt_terms).performClick();
        waitUntil("the connection error", () -> dialogText().equals(error));
    }

    /** Opens the ticket form from the contact screen and fills its four text fields. */
    private static Dialog ticketForm(View screen) {
        screen.findViewById(R.id.btn_ticket).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.edt_fullname, "Sara");
        type(form, R.id.edt_email, "sara@example.com");
        type(form, R.id.edt_phone, "55512345");
        type(form, R.id.edt_message, "Where is my order?");
        return form;
    }
}
